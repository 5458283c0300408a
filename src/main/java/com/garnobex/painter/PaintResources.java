package com.garnobex.painter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;

/**
 * Shared paints, colors and bitmaps for all drawing classes. tempRect1 and tempRect2 start empty
 * and are overwritten by whoever uses them.
 */
public class PaintResources
{
	public Bitmap hslSpaceBitmap;
	public Bitmap hblSpaceBitmap;
	public Bitmap stripBitmap;
	public Bitmap squareBitmap;
	public Bitmap paletteIconsBitmap;
	public Bitmap buttonIconsBitmap;
	
	public Bitmap backgroundBitmap;
	public Bitmap emptyColorBitmap;
	public Paint shaderPaint;

	public Rect tempRect1;
	public Rect tempRect2;
	
	public Paint fillPaint;
	public Paint fillPaintC;
	public Paint fillPaintD;
	public Paint blackStrokePaint;
	public Paint grayStrokePaint;
	public Paint grayFillPaint;
	public Paint darkFillPaint;
	public Paint blackPaint;
	public Paint strokePaintX;
	public Paint strokePaintM;
	public Paint strokePaintY;
	public Paint fillPaintU;
	public Paint bitmapPaint;
	public Paint strokePaintV;
	
	public Paint strokePaintA;
	public Paint fillPaintB;
	public Paint hintFillPaint;
	
	public float density;
	
	public static int maxSize = 2048;
	
	public int backgroundColor;
	public int grayColor;
	public int listBackground;
	public int textColor;
	
	public PaintResources(float density) {
		// All colors are opaque ARGB.
		backgroundColor = 0xff666666;
		grayColor = 0xff808080;
		listBackground = 0xff333333;
		textColor = 0xffffffff;
		this.density = density;
		tempRect1 = new Rect(0, 0, 0, 0);
		tempRect2 = new Rect(0, 0, 0, 0);
		fillPaint = new Paint();
		fillPaintC = new Paint();
		fillPaintC.setColor(backgroundColor);
		fillPaintC.setStyle(Style.FILL);
		fillPaintD = new Paint();
		fillPaintD.setColor(grayColor);
		fillPaintD.setStyle(Style.FILL);
		blackStrokePaint = new Paint();
		blackStrokePaint.setStyle(Style.STROKE);
		// Half the density, capped at 3 px. Density 2 gives 1 px, and density 8 gives 4, which is
		// capped to 3.
		float dens = density / (float) 2;
		if (dens > 3.0f)
			dens = 3.0f;
		blackStrokePaint.setStrokeWidth(dens);
		blackStrokePaint.setColor(0xff000000);
		grayStrokePaint = new Paint();
		grayStrokePaint.setColor(0xffcccccc);
		grayStrokePaint.setStyle(Style.STROKE);
		grayStrokePaint.setStrokeJoin(Join.ROUND);
		grayStrokePaint.setStrokeCap(Cap.ROUND);
		grayStrokePaint.setAntiAlias(true);
		grayStrokePaint.setDither(true);
		grayFillPaint = new Paint();
		grayFillPaint.setColor(0xffaaaaaa);
		grayFillPaint.setStyle(Style.FILL);
		darkFillPaint = new Paint();
		darkFillPaint.setColor(0xff919191);
		darkFillPaint.setStyle(Style.FILL);
		blackPaint = new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setDither(true);
		blackPaint.setColor(0xff000000);
		
		strokePaintX = new Paint();
		strokePaintX.setStyle(Style.STROKE);
		strokePaintX.setStrokeJoin(Join.ROUND);
		strokePaintX.setStrokeCap(Cap.ROUND);
		strokePaintM = new Paint();
		strokePaintM.setStyle(Style.STROKE);
		strokePaintM.setStrokeJoin(Join.ROUND);
		strokePaintM.setStrokeCap(Cap.ROUND);
		strokePaintM.setAntiAlias(true);
		strokePaintM.setDither(true);
		strokePaintY = new Paint();
		strokePaintY.setAntiAlias(true);
		strokePaintY.setDither(true);
		strokePaintY.setStyle(Style.STROKE);
		strokePaintY.setStrokeJoin(Join.ROUND);
		strokePaintY.setStrokeCap(Cap.ROUND);
		fillPaintU = new Paint();
		fillPaintU.setStyle(Style.FILL);
		fillPaint = new Paint();
		fillPaint.setFilterBitmap(false);
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		strokePaintV = new Paint();
		strokePaintV.setAntiAlias(true);
		strokePaintV.setDither(true);
		strokePaintV.setFilterBitmap(true);
		strokePaintV.setStyle(Style.STROKE);
		strokePaintV.setColor(0xff000000);
		strokePaintA = new Paint();
		strokePaintA.setAntiAlias(true);
		strokePaintA.setDither(true);
		strokePaintA.setStyle(Style.STROKE);
		// This width is not capped. Density 3 gives 1.5 px.
		strokePaintA.setStrokeWidth(density / 2.0f);
		fillPaintB = new Paint();
		fillPaintB.setStyle(Style.FILL);
		fillPaintB.setAntiAlias(true);
		fillPaintB.setDither(true);
		hintFillPaint = new Paint();
		hintFillPaint.setColor(0xffeeeedd);
		hintFillPaint.setStyle(Style.FILL);
	}

	/**
	 * Null checks allow calling this before loadBitmaps. The fields keep their recycled bitmaps,
	 * so loadBitmaps must run again before they are drawn.
	 */
	public void recycleBitmaps() {
		if (hslSpaceBitmap != null)
			hslSpaceBitmap.recycle();
		if (hblSpaceBitmap != null)
			hblSpaceBitmap.recycle();
		if (stripBitmap != null)
			stripBitmap.recycle();
		if (squareBitmap != null)
			squareBitmap.recycle();
		if (paletteIconsBitmap != null)
			paletteIconsBitmap.recycle();
		if (backgroundBitmap != null)
			backgroundBitmap.recycle();
		if (emptyColorBitmap != null)
			emptyColorBitmap.recycle();
		if (buttonIconsBitmap != null)
			buttonIconsBitmap.recycle();
	}

	/**
	 * shaderPaint stays null until this runs. It tiles the background bitmap on both axes.
	 */
	public void loadBitmaps(Context context) {
		hslSpaceBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.hsl_space);
		hblSpaceBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.hbl_space);
		backgroundBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.background);
		emptyColorBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.empty_color);
		paletteIconsBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.palette_icons);
		buttonIconsBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.button_icons);

		shaderPaint = new Paint();
		shaderPaint.setStyle(Style.FILL);
		BitmapShader bs = new BitmapShader(backgroundBitmap,
				TileMode.REPEAT, TileMode.REPEAT);
		shaderPaint.setShader(bs);
	}

	/**
	 * Only the X and Y strokes are toggled, and dither follows anti-aliasing. The M, V and A
	 * paints stay anti-aliased.
	 */
	public void setAntiAliasing(boolean xx, boolean y) {
		strokePaintX.setAntiAlias(xx);
		strokePaintX.setDither(xx);
		strokePaintY.setAntiAlias(y);
		strokePaintY.setDither(y);
	}

}
