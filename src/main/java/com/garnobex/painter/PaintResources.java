/*
 * Holds the paints, bitmaps and scratch rectangles shared by the painter's drawing code. The
 * constructor configures every paint from the display density. loadBitmaps decodes the drawable
 * resources and builds shaderPaint, and recycleBitmaps frees them. shaderPaint and the bitmaps are
 * null until loadBitmaps runs. Only previewPaint and bitmapStrokePaint change afterwards, through
 * setAntiAliasing.
 */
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

	/**
	 * Scratch rectangles, allocated once so drawing code can reuse them instead of allocating
	 * during draws.
	 */
	public Rect tempRect1;
	public Rect tempRect2;
	
	public Paint fillPaint;
	public Paint backgroundFillPaint;
	public Paint panelFillPaint;
	public Paint blackStrokePaint;
	public Paint grayStrokePaint;
	public Paint grayFillPaint;
	public Paint darkFillPaint;
	public Paint blackPaint;
	public Paint previewPaint;
	public Paint smoothPreviewPaint;
	public Paint bitmapStrokePaint;
	public Paint cellFillPaint;
	public Paint bitmapPaint;
	public Paint smoothStrokePaint;
	
	public Paint markerPaint;
	public Paint brushPaint;
	public Paint hintFillPaint;
	
	public float density;
	
	/**
	 * Static and mutable, so the value is shared by every instance.
	 */
	public static int maxSize = 2048;
	
	public int backgroundColor;
	public int grayColor;
	public int listBackground;
	public int textColor;
	
	public PaintResources(float density) {
		backgroundColor = 0xff666666;
		grayColor = 0xff808080;
		listBackground = 0xff333333;
		textColor = 0xffffffff;
		this.density = density;
		tempRect1 = new Rect(0, 0, 0, 0);
		tempRect2 = new Rect(0, 0, 0, 0);
		backgroundFillPaint = new Paint();
		backgroundFillPaint.setColor(backgroundColor);
		backgroundFillPaint.setStyle(Style.FILL);
		panelFillPaint = new Paint();
		panelFillPaint.setColor(grayColor);
		panelFillPaint.setStyle(Style.FILL);
		blackStrokePaint = new Paint();
		blackStrokePaint.setStyle(Style.STROKE);
		// The black outline is half the density, capped at 3 pixels: density 2 gives 1, and
		// density 8 gives 4, which is capped to 3.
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
		
		previewPaint = new Paint();
		previewPaint.setStyle(Style.STROKE);
		previewPaint.setStrokeJoin(Join.ROUND);
		previewPaint.setStrokeCap(Cap.ROUND);
		smoothPreviewPaint = new Paint();
		smoothPreviewPaint.setStyle(Style.STROKE);
		smoothPreviewPaint.setStrokeJoin(Join.ROUND);
		smoothPreviewPaint.setStrokeCap(Cap.ROUND);
		smoothPreviewPaint.setAntiAlias(true);
		smoothPreviewPaint.setDither(true);
		bitmapStrokePaint = new Paint();
		bitmapStrokePaint.setAntiAlias(true);
		bitmapStrokePaint.setDither(true);
		bitmapStrokePaint.setStyle(Style.STROKE);
		bitmapStrokePaint.setStrokeJoin(Join.ROUND);
		bitmapStrokePaint.setStrokeCap(Cap.ROUND);
		cellFillPaint = new Paint();
		cellFillPaint.setStyle(Style.FILL);
		fillPaint = new Paint();
		// Without filtering, scaled bitmaps drawn with fillPaint keep hard pixel edges;
		// bitmapPaint below turns filtering on for smooth scaling.
		fillPaint.setFilterBitmap(false);
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		smoothStrokePaint = new Paint();
		smoothStrokePaint.setAntiAlias(true);
		smoothStrokePaint.setDither(true);
		smoothStrokePaint.setFilterBitmap(true);
		smoothStrokePaint.setStyle(Style.STROKE);
		smoothStrokePaint.setColor(0xff000000);
		markerPaint = new Paint();
		markerPaint.setAntiAlias(true);
		markerPaint.setDither(true);
		markerPaint.setStyle(Style.STROKE);
		// Unlike the black outline, the marker width is not capped.
		markerPaint.setStrokeWidth(density / 2.0f);
		brushPaint = new Paint();
		brushPaint.setStyle(Style.FILL);
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		hintFillPaint = new Paint();
		hintFillPaint.setColor(0xffeeeedd);
		hintFillPaint.setStyle(Style.FILL);
	}

	/**
	 * Also recycles stripBitmap and squareBitmap, which loadBitmaps does not set. The fields are
	 * not cleared, so recycled bitmaps stay referenced, and loadBitmaps must run again before they
	 * are drawn.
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
		// Tiles the background bitmap in both directions, so shaderPaint can fill an area of any
		// size. Each call creates a new paint and shader.
		BitmapShader bs = new BitmapShader(backgroundBitmap,
				TileMode.REPEAT, TileMode.REPEAT);
		shaderPaint.setShader(bs);
	}

	/**
	 * Only the preview and bitmap strokes are toggled, and dither follows anti-aliasing. The
	 * smooth preview, smooth stroke and marker paints stay anti-aliased.
	 */
	public void setAntiAliasing(boolean smoothPreviewPath, boolean smoothBitmapPath) {
		previewPaint.setAntiAlias(smoothPreviewPath);
		previewPaint.setDither(smoothPreviewPath);
		bitmapStrokePaint.setAntiAlias(smoothBitmapPath);
		bitmapStrokePaint.setDither(smoothBitmapPath);
	}

}
