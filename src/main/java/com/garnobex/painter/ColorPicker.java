/*
 * Holds the colour being edited, as an ARGB int plus its hue, saturation and lightness, and draws
 * a picker screen that shows one of three sub-pickers chosen by mode, numeric readouts, an old and
 * a new colour swatch, and three mode tabs. Each touch is first hit-tested here against the tabs
 * and swatches, then forwarded to the active sub-picker. Switching tabs runs applyMode, which
 * converts color to HSL and rebuilds the strip and square bitmaps kept in resources, using
 * stripColors and pixelBuffer as scratch arrays. All layout is scaled by the value setSize derives
 * from the view size.
 */
package com.garnobex.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class ColorPicker
{
	/**
	 * Degrees; rgbToHsl leaves it in 0 up to but not including 360.
	 */
	public double hue;

	/**
	 * Between 0 and 1 as set by rgbToHsl.
	 */
	public double saturation;

	public double lightness;

	/**
	 * Colour shown in the new swatch and the RGB readouts; releasing on that swatch copies it into
	 * the palette and the paint canvas.
	 */
	public int color;

	public PaintCanvas paintCanvas;

	public PaintResources resources;

	public int width;

	public int height;

	public float scale;

	/**
	 * 0, 1 or 2, matching the tab index; the tabs are labelled HSL, HBL and RGB in that order.
	 */
	public byte mode;

	/**
	 * Copied back into view.mode when a touch is released on either swatch.
	 */
	public byte savedMode;

	public float density;

	public HsvWheelPicker wheelPicker;

	public HsvRingPicker ringPicker;

	public RgbSquarePicker squarePicker;

	public PaintView view;

	/**
	 * Tab under the finger, or -1; cleared on every ACTION_UP.
	 */
	public byte hoverIndex = -1;

	/**
	 * 0 for the old swatch, 1 for the new one, -1 for none; the chosen swatch is drawn with a dark
	 * border.
	 */
	public byte selectedSwatch = -1;

	/**
	 * One 1x129 column: 64 blended entries, the middle entry, then 64 more.
	 */
	public int[] stripColors = new int[129];

	/**
	 * 129 x 129 = 16641 pixels, reused by both square rebuilds.
	 */
	public int[] pixelBuffer = new int[16641];

	public ColorPicker( PaintResources p, PaintView view, PaintCanvas paintCanvas )
	{
		resources = p;
		this.view = view;
		this.paintCanvas = paintCanvas;

		density = view.density;

		// Mode 0 makes the wheel picker the active one from the start.
		mode = 0;

		wheelPicker = new HsvWheelPicker( view, this, p );
		ringPicker = new HsvRingPicker( view, this, p );
		squarePicker = new RgbSquarePicker( view, this, p );
	}

	public int hueColor( double h )
	{
		// Expects 0 <= h < 360. x runs 0..255 across each 60-degree sextant; for example, 30
		// gives 128, so the colour is ff8000.
		int x = (int) ( ( h % 60 ) * 256 / 60 );
		int r = 0;
		int g = 0;
		int bb = 0;

		if( h < 60 )
		{
			r = 255;
			g = x;
			bb = 0;
		}
		else if( h < 120 )
		{
			r = 255 - x;
			g = 255;
			bb = 0;
		}
		else if( h < 180 )
		{
			r = 0;
			g = 255;
			bb = x;
		}
		else if( h < 240 )
		{
			r = 0;
			g = 255 - x;
			bb = 255;
		}
		else if( h < 300 )
		{
			r = x;
			g = 0;
			bb = 255;
		}
		else
		{
			r = 255;
			g = 0;
			bb = 255 - x;
		}

		return 0xff000000 | ( r << 16 ) | ( g << 8 ) | bb;
	}

	/**
	 * Mixes the pure hue colour toward grey 127 by s. For example h = 0 and s = 0.5 give red 127.5
	 * + 63.5 = 191 and green and blue 63, so bf3f3f; s = 0 returns the grey at once.
	 */
	public int hueSaturationColor( double h, double s )
	{
		if( s == 0 )
			return 0xff7f7f7f;

		int i = (int) ( ( h % 60 ) * 256 / 60 );
		int r = 0;
		int g = 0;
		int bb = 0;

		if( h < 60 )
		{
			r = 255;
			g = i;
			bb = 0;
		}
		else if( h < 120 )
		{
			r = 255 - i;
			g = 255;
			bb = 0;
		}
		else if( h < 180 )
		{
			r = 0;
			g = 255;
			bb = i;
		}
		else if( h < 240 )
		{
			r = 0;
			g = 255 - i;
			bb = 255;
		}
		else if( h < 300 )
		{
			r = i;
			g = 0;
			bb = 255;
		}
		else
		{
			r = 255;
			g = 0;
			bb = 255 - i;
		}

		return 0xff000000 | ( (int) ( r * s + 127 * ( 1 - s ) ) << 16 ) | ( (int) ( g * s + 127 * ( 1 - s ) ) << 8 ) | (int) ( bb * s + 127 * ( 1 - s ) );
	}

	public int hslToRgb( double h, double s, double l )
	{
		int i = 0;
		int r = 0;
		int g = 0;
		int bb = 0;

		// Adding 360 before the modulo maps negative hues down to -360 into range, so -30 becomes
		// 330.
		h += 360.0D;
		h %= 360.0D;

		if( l <= 0 )
			return 0xff000000;
		else if( l >= 1 )
			return 0xffffffff;

		if( s < 0 )
			s = 0;
		if( s > 1 )
			s = 1;

		i = (int) ( ( h % 60 ) * 256 / 60 );
		r = 0;
		g = 0;
		bb = 0;

		if( h < 60 )
		{
			r = 255;
			g = i;
			bb = 0;
		}
		else if( h < 120 )
		{
			r = 255 - i;
			g = 255;
			bb = 0;
		}
		else if( h < 180 )
		{
			r = 0;
			g = 255;
			bb = i;
		}
		else if( h < 240 )
		{
			r = 0;
			g = 255 - i;
			bb = 255;
		}
		else if( h < 300 )
		{
			r = i;
			g = 0;
			bb = 255;
		}
		else
		{
			r = 255;
			g = 0;
			bb = 255 - i;
		}

		int r2 = (int) ( r * s + 127 * ( 1 - s ) );
		int g2 = (int) ( g * s + 127 * ( 1 - s ) );
		int b2 = (int) ( bb * s + 127 * ( 1 - s ) );

		// Lightness then works from the saturated colour: below 0.5 it is scaled toward black by
		// 2l, above 0.5 it is mixed toward white by 2l - 1. Pure red at l = 0.75 gives x = 0.5, so
		// green is 127 and the result is ff7f7f.
		if( l == 0.5d )
			return 0xff000000 | ( r2 << 16 ) | ( g2 << 8 ) | b2;

		if( l * 2 < 1 )
			return 0xff000000 | ( (int) ( r2 * l * 2 ) << 16 ) | ( (int) ( g2 * l * 2 ) << 8 ) | (int) ( b2 * l * 2 );
		else
		{
			double x = l * 2 - 1;

			return 0xff000000 | ( (int) ( r2 * ( 1 - x ) + 255 * x ) << 16 ) | ( (int) ( g2 * ( 1 - x ) + 255 * x ) << 8 ) | (int) ( b2 * ( 1 - x ) + 255 * x );
		}
	}

	/**
	 * Bilinear blend with c1 at (0,0), c2 at (1,0), c3 at (0,1) and c4 at (1,1); an exact corner
	 * returns that input unchanged, alpha included, while any other point forces alpha to ff.
	 */
	public int blendCorners( double x, double y, int c1, int c2, int c3, int c4 )
	{
		int r = 0, g = 0, b = 0;

		if( x == 0 && y == 0 )
			return c1;
		else if( x == 1 && y == 0 )
			return c2;
		else if( x == 0 && y == 1 )
			return c3;
		else if( x == 1 && y == 1 )
			return c4;

		int c1r = ( c1 & 0xff0000 ) >> 16;
		int c1g = ( c1 & 0xff00 ) >> 8;
		int c1b = ( c1 & 0xff );

		int c2r = ( c2 & 0xff0000 ) >> 16;
		int c2g = ( c2 & 0xff00 ) >> 8;
		int c2b = ( c2 & 0xff );

		int c3r = ( c3 & 0xff0000 ) >> 16;
		int c3g = ( c3 & 0xff00 ) >> 8;
		int c3b = ( c3 & 0xff );

		int c4r = ( c4 & 0xff0000 ) >> 16;
		int c4g = ( c4 & 0xff00 ) >> 8;
		int c4b = ( c4 & 0xff );

		r = (int) ( x * ( y * c4r + ( 1 - y ) * c2r ) + ( 1 - x ) * ( y * c3r + ( 1 - y ) * c1r ) );
		g = (int) ( x * ( y * c4g + ( 1 - y ) * c2g ) + ( 1 - x ) * ( y * c3g + ( 1 - y ) * c1g ) );
		b = (int) ( x * ( y * c4b + ( 1 - y ) * c2b ) + ( 1 - x ) * ( y * c3b + ( 1 - y ) * c1b ) );

		return 0xff000000 | ( r << 16 ) | ( g << 8 ) | b;
	}

	public void invalidateView()
	{
		view.invalidate();
	}

	/**
	 * Recycles the previous square before replacing it. The buffer is row-major with width 129, so
	 * x picks the row: red falls from 255 on the top row to 0 on the bottom (row 64 gives 127),
	 * green rises left to right, and t is ORed in as blue, so it should be 0 to 255.
	 */
	public void rebuildSquare( int t )
	{
		if( resources.squareBitmap != null )
			resources.squareBitmap.recycle();

		for( int x = 0; x <= 128; x++ )
		{
			int r = 255 * ( 128 - x ) / 128;

			for( int y = 0; y <= 128; y++ )
			{
				int g = 255 * y / 128;

				pixelBuffer[x * 129 + y] = 0xff000000 | ( r << 16 ) | ( g << 8 ) | t;
			}
		}

		resources.squareBitmap = Bitmap.createBitmap( pixelBuffer, 129, 129, Bitmap.Config.ARGB_8888 );
	}

	public void setSize( int w, int h )
	{
		width = w;
		height = h;
		// Scale is 0.7% of the diagonal; a 1080 x 1920 view gives about 2202.9 x 0.007, roughly
		// 15.4.
		scale = (float) Math.sqrt( w * w + h * h ) * 0.007f;

		wheelPicker.setSize( w, h, scale );
		ringPicker.setSize( w, h, scale );
		squarePicker.setSize( w, h, scale );
	}

	public void rebuildStrip( int brightest, int middle, int darkest )
	{
		if( resources.stripBitmap != null )
			resources.stripBitmap.recycle();

		// Channels are taken from the low byte upward here and written back with the same shifts,
		// so each colour keeps its own byte layout; only the alpha of the inputs is dropped.
		int r1 = ( brightest & 0xff );
		int g1 = ( brightest & 0xff00 ) >> 8;
		int b1 = ( brightest & 0xff0000 ) >> 16;
		int r2 = ( middle & 0xff );
		int g2 = ( middle & 0xff00 ) >> 8;
		int b2 = ( middle & 0xff0000 ) >> 16;

		// Entries 0 to 63 run from brightest toward middle, e.g. entry 32 lies halfway after
		// integer division.
		for( int x = 0; x < 64; ++x )
		{
			int r = ( r2 * x + r1 * ( 64 - x ) ) / 64;
			int g = ( g2 * x + g1 * ( 64 - x ) ) / 64;
			int b = ( b2 * x + b1 * ( 64 - x ) ) / 64;

			stripColors[x] = ( 0xff000000 | r | ( g << 8 ) | ( b << 16 ) );
		}

		stripColors[64] = 0xff000000 | middle;

		r1 = ( darkest & 0xff );
		g1 = ( darkest & 0xff00 ) >> 8;
		b1 = ( darkest & 0xff0000 ) >> 16;

		// Fills 128 down to 65, so the bottom entry is darkest and colours approach middle near
		// the centre.
		for( int x = 0; x < 64; ++x )
		{
			int r = ( r2 * x + r1 * ( 64 - x ) ) / 64;
			int g = ( g2 * x + g1 * ( 64 - x ) ) / 64;
			int b = ( b2 * x + b1 * ( 64 - x ) ) / 64;

			stripColors[128 - x] = ( 0xff000000 | r | ( g << 8 ) | ( b << 16 ) );
		}

		resources.stripBitmap = Bitmap.createBitmap( stripColors, 1, 129, Bitmap.Config.ARGB_8888 );
	}

	public void rebuildSquareBitmap( int tl, int tr, int bl, int br )
	{
		int r1 = ( tl & 0xff0000 ) >> 16;
		int g1 = ( tl & 0xff00 ) >> 8;
		int b1 = ( tl & 0xff );
		int r2 = ( tr & 0xff0000 ) >> 16;
		int g2 = ( tr & 0xff00 ) >> 8;
		int b2 = ( tr & 0xff );
		int r3 = ( bl & 0xff0000 ) >> 16;
		int g3 = ( bl & 0xff00 ) >> 8;
		int b3 = ( bl & 0xff );
		int r4 = ( br & 0xff0000 ) >> 16;
		int g4 = ( br & 0xff00 ) >> 8;
		int b4 = ( br & 0xff );

		if( resources.squareBitmap != null )
			resources.squareBitmap.recycle();

		// For each row x the left end runs from tl to bl and the right end from tr to br; each row
		// is then blended across from left to right, so pixel (0,0) is tl and (128,128) is br.
		for( int x = 0; x <= 128; x++ )
		{
			int a1r = ( r3 * x + r1 * ( 128 - x ) ) / 128;
			int a1g = ( g3 * x + g1 * ( 128 - x ) ) / 128;
			int a1b = ( b3 * x + b1 * ( 128 - x ) ) / 128;
			int a2r = ( r4 * x + r2 * ( 128 - x ) ) / 128;
			int a2g = ( g4 * x + g2 * ( 128 - x ) ) / 128;
			int a2b = ( b4 * x + b2 * ( 128 - x ) ) / 128;

			for( int y = 0; y <= 128; y++ )
			{
				int r = ( a2r * y + a1r * ( 128 - y ) ) / 128;
				int g = ( a2g * y + a1g * ( 128 - y ) ) / 128;
				int b = ( a2b * y + a1b * ( 128 - y ) ) / 128;

				pixelBuffer[x * 129 + y] = 0xff000000 | ( r << 16 ) | ( g << 8 ) | b;
			}
		}

		resources.squareBitmap = Bitmap.createBitmap( pixelBuffer, 129, 129, Bitmap.Config.ARGB_8888 );
	}

	// Narrows a 3x3 grid search over the bilinear square to find the position whose colour is nearest to c
	public void searchNearestColor( int c, int tl, int tr, int bl, int br )
	{
		int r0 = ( c & 0xff0000 ) >> 16;
		int g0 = ( c & 0xff00 ) >> 8;
		int b0 = ( c & 0xff );
		int r1 = ( tl & 0xff0000 ) >> 16;
		int g1 = ( tl & 0xff00 ) >> 8;
		int b1 = ( tl & 0xff );
		int r2 = ( tr & 0xff0000 ) >> 16;
		int g2 = ( tr & 0xff00 ) >> 8;
		int b2 = ( tr & 0xff );
		int r3 = ( bl & 0xff0000 ) >> 16;
		int g3 = ( bl & 0xff00 ) >> 8;
		int b3 = ( bl & 0xff );
		int r4 = ( br & 0xff0000 ) >> 16;
		int g4 = ( br & 0xff00 ) >> 8;
		int b4 = ( br & 0xff );

		double v = 0.5d;
		double s = 0.5d;

		// Step size: each round tests the 3x3 grid v and s plus or minus dv. The steps shrink by
		// about two thirds and add up to roughly 0.75, enough to reach either edge from 0.5; after
		// 16 rounds the step is near 0.0004.
		double dv = 0.25d;

		for( int i = 0; i < 16; ++i )
		{
			// Above any possible distance, which is at most 255, so the first candidate always
			// becomes best.
			int best = 99999;
			int bestDir = 0;
			int dir = 0;

			for( double sx = -1; sx <= 1; ++sx )
			{
				// v moves from the tl/tr edge to the bl/br edge; r5 and r6 are the left and right
				// ends of that row.
				double vv = sx * dv + v;

				if( vv < 0 )
					vv = 0;
				else if( vv > 1 )
					vv = 1;

				double r5 = r3 * vv + ( 1 - vv ) * r1;
				double g5 = g3 * vv + ( 1 - vv ) * g1;
				double b5 = b3 * vv + ( 1 - vv ) * b1;

				double r6 = r4 * vv + ( 1 - vv ) * r2;
				double g6 = g4 * vv + ( 1 - vv ) * g2;
				double b6 = b4 * vv + ( 1 - vv ) * b2;

				// dir counts 0 to 8 with v outermost, so dir / 3 gives the v step and dir % 3 the
				// s step; dir 4 means stay put.
				for( double sy = -1; sy <= 1; ++sy, ++dir )
				{
					double ss = sy * dv + s;

					if( ss < 0 )
						ss = 0;
					else if( ss > 1 )
						ss = 1;

					int r = (int) ( r6 * ss + ( 1 - ss ) * r5 );
					int g = (int) ( g6 * ss + ( 1 - ss ) * g5 );
					int b = (int) ( b6 * ss + ( 1 - ss ) * b5 );
					
					int dr = Math.abs( r - r0 );
					int dg = Math.abs( g - g0 );
					int db = Math.abs( b - b0 );

					// Distance is the largest single-channel difference; the strict comparison
					// keeps the earliest candidate on ties.
					int delta = Math.max( dr, Math.max( dg, db ) );

					if( best > delta )
					{
						best = delta;
						bestDir = dir;
					}
				}
			}

			v += ( bestDir / 3 - 1 ) * dv;
			s += ( bestDir % 3 - 1 ) * dv;

			if( v < 0 )
				v = 0;
			else if( v > 1 )
				v = 1;

			if( s < 0 )
				s = 0;
			else if( s > 1 )
				s = 1;

			dv *= 0.6667d;
		}

		// The search's s runs from the tl/bl edge to the tr/br edge and v runs from the tl/tr edge
		// to the bl/br edge. They are handed to the ring picker as its saturation and value.
		ringPicker.saturation = (float) s;
		ringPicker.value = (float) v;
	}

	public void drawPicker( Canvas canvas )
	{
		canvas.drawColor( resources.backgroundColor );

		// The background is cleared first and the sub-picker drawn next, so the readouts, swatches
		// and tabs land on top of it.
		if( mode == 0 )
			wheelPicker.draw( canvas );
		else if( mode == 1 )
			ringPicker.draw( canvas );
		else if( mode == 2 )
			squarePicker.draw( canvas );

		float colorW = scale * 17;
		float colorH = scale * 6;

		float cx = width * 0.2f;
		float cy = height * 0.79f;

		float d = 2 * scale;

		float x = width * 0.06f;
		float y = height * 0.28f;

		// Language 0 picks the English labels; any other value picks the alternate labels.
		boolean english = view.state.language == 0;

		resources.blackPaint.setTextSize( 3.5f * scale );

		canvas.drawText( ( english ? "Hue: " : "Оттенок: " ) + String.format( "%.1f", hue ), x, y, resources.blackPaint );
		canvas.drawText( ( english ? "Saturation: " : "Насыщенность: " ) + String.format( "%.3f", saturation ), x, y + 4.5f * scale, resources.blackPaint );
		canvas.drawText( ( english ? "Lightness: " : "Яркость: " ) + String.format( "%.3f", lightness ), x, y + 9.0f * scale, resources.blackPaint );
		canvas.drawText( ( english ? "Red: " : "Красный: " ) + ( ( color & 0xff0000 ) >> 16 ), x, y + 15.0f * scale, resources.blackPaint );
		canvas.drawText( ( english ? "Green: " : "Зелёный: " ) + ( ( color & 0xff00 ) >> 8 ), x, y + 19.5f * scale, resources.blackPaint );
		canvas.drawText( ( english ? "Blue: " : "Синий: " ) + ( ( color & 0xff ) ), x, y + 24.0f * scale, resources.blackPaint );

		// Old swatch sits left of cx with a gap of d and shows the paint canvas colour; tempRect1
		// is reused for every shape below, so each rectangle is drawn before it is set again.
		resources.tempRect1.set( (int) ( cx - d - colorW ), (int) ( cy - colorH ), (int) ( cx - d ), (int) ( cy + colorH ) );
		resources.fillPaint.setColor( paintCanvas.color );
		resources.blackPaint.setTextSize( 2.5f * scale );
		canvas.drawText( english ? "Old Color" : "Старый цвет", resources.tempRect1.left, resources.tempRect1.bottom + 4 * scale, resources.blackPaint );

		if( selectedSwatch == 0 )
		{
			// Highlight is a dark rectangle one scale unit larger on each side, drawn beneath the
			// swatch so only a border shows.
			resources.tempRect2.set( resources.tempRect1.left - (int) scale, resources.tempRect1.top - (int) scale, resources.tempRect1.right + (int) scale, resources.tempRect1.bottom + (int) scale );
			canvas.drawRect( resources.tempRect2, resources.darkFillPaint );
		}

		canvas.drawRect( resources.tempRect1, resources.fillPaint );
		canvas.drawRect( resources.tempRect1, resources.blackStrokePaint );

		resources.tempRect1.set( (int) ( cx + d ), (int) ( cy - colorH ), (int) ( cx + d + colorW ), (int) ( cy + colorH ) );
		resources.fillPaint.setColor( color );

		canvas.drawText( english ? "New Color (Click to Apply)" : "Новый (Нажмите для применения)", resources.tempRect1.left, resources.tempRect1.bottom + 4 * scale, resources.blackPaint );

		if( selectedSwatch == 1 )
		{
			resources.tempRect2.set( resources.tempRect1.left - (int) scale, resources.tempRect1.top - (int) scale, resources.tempRect1.right + (int) scale, resources.tempRect1.bottom + (int) scale );
			canvas.drawRect( resources.tempRect2, resources.darkFillPaint );
		}

		canvas.drawRect( resources.tempRect1, resources.fillPaint );
		canvas.drawRect( resources.tempRect1, resources.blackStrokePaint );

		resources.blackPaint.setTextSize( 3.5f * scale );

		// Tabs are 16 scale units wide at an 18-unit pitch, starting at the old swatch's left
		// edge; a tab is filled when hovered or active.
		for( int i = 0; i < 3; ++i )
		{
			float x2 = cx - d - colorW + i * 18 * scale;
			float y2 = 4 * scale;
			float x3 = cx - d - colorW + i * 18 * scale + 16 * scale;
			float y3 = 4 * scale + 8 * scale;

			resources.tempRect1.set( (int) x2, (int) y2, (int) x3, (int) y3 );

			if( i == hoverIndex )
				canvas.drawRect( resources.tempRect1, resources.darkFillPaint );
			else if( i == mode )
				canvas.drawRect( resources.tempRect1, resources.darkFillPaint );

			canvas.drawRect( resources.tempRect1, resources.blackStrokePaint );

			// After the border is drawn tempRect1 becomes the source rectangle, the i-th
			// 50-pixel-wide cell of the icon bitmap.
			resources.tempRect1.set( i * 50, 0, i * 50 + 50, 60 );

			x2 += scale;
			y2 += scale;

			resources.tempRect2.set( (int) x2, (int) y2, (int) ( x2 + 5 * scale ), (int) ( y2 + 6 * scale ) );
			canvas.drawBitmap( resources.paletteIconsBitmap, resources.tempRect1, resources.tempRect2, resources.bitmapPaint );

			x2 += 6 * scale;
			y2 += 4.333f * scale;

			if( i == 0 )
				canvas.drawText( "HSL", x2, y2, resources.blackPaint );
			else if( i == 1 )
				canvas.drawText( "HBL", x2, y2, resources.blackPaint );
			else
				canvas.drawText( "RGB", x2, y2, resources.blackPaint );
		}
	}

	public void onTouchEvent( MotionEvent me )
	{
		float x = me.getX();
		float y = me.getY();

		int action = me.getAction();

		// Same geometry as drawPicker but truncated to ints, so hit boxes can differ from the
		// drawn ones by a pixel.
		int colorW = (int) ( scale * 17 );
		int colorH = (int) ( scale * 6 );

		int cx = (int) ( width * 0.2f );
		int cy = (int) ( height * 0.79f );

		int d = (int) ( 2 * scale );

		// && binds tighter than ||: a press always hit-tests the tabs, while a move does so only
		// if the touch is already on a tab and the ring is not being dragged, so sliding across
		// the tabs switches mode.
		if( action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE && !ringPicker.ringDragging && hoverIndex > -1 )
		{
			for( int i = 0; i < 3; ++i )
			{
				int x1 = cx - d - colorW + (int) ( scale * 18 ) * i;
				int y1 = (int) ( scale * 4 );
				int x2 = cx - d - colorW + (int) ( scale * 18 ) * i + (int) ( scale * 16 );
				int y2 = (int) ( scale * 4 + scale * 8 );

				if( x >= x1 && x <= x2 && y >= y1 && y <= y2 )
				{
					hoverIndex = (byte) i;

					if( mode != i )
					{
						mode = (byte) i;
						applyMode();
					}
					else
					{
						invalidateView();
					}
				}
			}
		}

		if( y >= cy - colorH && y <= cy + colorH )
		{
			// Swatches react only to a press or to a touch that began on a swatch, so a drag
			// starting in a sub-picker cannot select one.
			if( x >= cx - d - colorW && x <= cx - d && ( selectedSwatch > -1 || action == MotionEvent.ACTION_DOWN ) )
			{
				// Releasing on the old colour restores view.mode from savedMode and leaves the
				// palette unchanged.
				if( action == MotionEvent.ACTION_UP )
				{
					view.mode = savedMode;

					invalidateView();

					view.toolBar.invalidate();
				}
				else if( selectedSwatch != 0 || action == MotionEvent.ACTION_DOWN )
				{
					selectedSwatch = 0;
					invalidateView();
				}
			}
			else if( x >= cx + d && x <= cx + d + colorW && ( selectedSwatch > -1 || action == MotionEvent.ACTION_DOWN ) )
			{
				if( action == MotionEvent.ACTION_UP )
				{
					// Releasing on the new colour stores it in the selected palette slot and the
					// paint canvas before restoring view.mode.
					view.palette.colors[view.palette.selected] = color;
					view.paintCanvas.setColor( color );

					view.mode = savedMode;

					view.palette.invalidate();

					view.toolBar.invalidate();

					invalidateView();
					view.palette.invalidate();

					view.toolBar.invalidate();
				}
				else if( selectedSwatch != 1 || action == MotionEvent.ACTION_DOWN )
				{
					selectedSwatch = 1;
					view.palette.invalidate();

					invalidateView();
				}
			}
		}

		// Clearing happens after the swatch checks, so a release still sees the selected swatch
		// before it is reset.
		if( action == MotionEvent.ACTION_UP )
		{
			hoverIndex = -1;
			selectedSwatch = -1;
			invalidateView();
		}

		// Every event is also passed on, including ones that hit a tab or swatch; after a tab
		// switch the newly chosen picker receives it.
		if( mode == 0 )
		{
			wheelPicker.onTouch( me );
		}
		else if( mode == 1 )
		{
			ringPicker.onTouch( me );
		}
		else if( mode == 2 )
		{
			squarePicker.onTouch( me );
		}
	}

	protected void applyMode()
	{
		view.mode = 1;

		// Wheel mode: strip runs white to the hue and saturation colour to black.
		if( mode == 0 )
		{
			rgbToHsl( color );

			rebuildStrip( 0xffffffff, hueSaturationColor( hue, saturation ), 0xff000000 );
		}
		else if( mode == 1 )
		{
			// Ring mode: the square has corners white, pure hue, grey and black. The search finds
			// the point nearest color for the ring's saturation and value, and the bitmap is
			// rebuilt with the same corners so that point matches.
			rgbToHsl( color );

			ringPicker.hue = hue;

			searchNearestColor( color, 0xffffffff, hueColor( ringPicker.hue ), 0xff7f7f7f, 0xff000000 );

			rebuildSquareBitmap( 0xffffffff, hueColor( ringPicker.hue ), 0xff7f7f7f, 0xff000000 );
		}
		else if( mode == 2 )
		{
			rebuildBrightnessStrip();

			rgbToHsl( color );

			// Square mode: the square is rebuilt with color's low byte as its fixed blue.
			rebuildSquare( color & 0xff );
		}

		invalidateView();
		view.toolBar.invalidate();
	}

	public void rgbToHsl( int c )
	{
		double r = 1.0d * ( ( c & 0xff0000 ) >> 16 ) / 255;
		double g = 1.0d * ( ( c & 0xff00 ) >> 8 ) / 255;
		double b = 1.0d * ( ( c & 0xff ) ) / 255;

		double max = Math.max( r, Math.max( g, b ) );
		double min = Math.min( r, Math.min( g, b ) );

		double h = 0.0d;

		// Hue comes from the 60-degree sextant of the largest channel. When red is largest and
		// blue exceeds green, 360 is added to keep hue non-negative: r 1, g 0, b 0.502 gives about
		// 329.9.
		if( max == min )
			h = 0.0d;
		else if( max == r && g >= b )
			h = 60.0d * ( g - b ) / ( max - min );
		else if( max == r )
			h = 60.0d * ( g - b ) / ( max - min ) + 360.0d;
		else if( max == g )
			h = 60.0d * ( b - r ) / ( max - min ) + 120.0d;
		else if( max == b )
			h = 60.0d * ( r - g ) / ( max - min ) + 240.0d;

		double s = 0.0d;

		// Grey inputs, where max equals min, get saturation 0, which avoids dividing by zero for
		// white (1 - |1 - 2| = 0). ff8000 gives hue about 30.1, saturation 1 and lightness 0.5.
		if( max == 0 && min == 0 )
			s = 0;
		else if( max == min )
			s = 0;
		else
			s = ( max - min ) / ( 1.0d - Math.abs( 1.0d - ( max + min ) ) );

		double l = 0.5d * ( max + min );

		hue = h;
		saturation = s;
		lightness = l;
	}

	public void rebuildBrightnessStrip()
	{
		if( resources.stripBitmap != null )
			resources.stripBitmap.recycle();

		// Only the low byte varies: 255 at the top down to 0 at the bottom, with entry 64 at 127.
		for( int x = 0; x <= 128; x++ )
		{
			stripColors[x] = 0xff000000 | ( 255 * ( 128 - x ) / 128 );
		}

		resources.stripBitmap = Bitmap.createBitmap( stripColors, 1, 129, Bitmap.Config.ARGB_8888 );
	}
}
