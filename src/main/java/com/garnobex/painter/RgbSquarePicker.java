/*
 * Draws a square whose x axis is green and y axis is red, plus a vertical blue slider, and sets
 * the shared ColorPicker's RGB colour directly from touches, calling rgbToHsl after every change.
 * Geometry comes from setSize and is recomputed identically in draw and onTouch. Moving the blue
 * slider rebuilds the square for the new blue value. Drags start on ACTION_DOWN and last until
 * ACTION_UP.
 */
package com.garnobex.painter;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class RgbSquarePicker {
	private PaintView view;
	private PaintResources resources;
	private ColorPicker picker;
	
	private int width, height;
	private float scale;
	
	public RgbSquarePicker(PaintView v, ColorPicker p, PaintResources res) {
		picker = p;
		view = v;
		resources = res;
	}
	
	public void invalidateView() {
		view.invalidate();
	}
	
	public void setSize(int w, int h, float s) {
		width = w;
		height = h;
		scale = s;
	}
	
	private boolean squareDragging = false, sliderDragging = false;
	
	public void draw(Canvas canvas) {
		int cx = (int)(width * 0.63f), cy = (int)(height * 0.55f);
		int r1 = (int)(23*scale);
		int sx = cx+(int)(r1*1.45f), sl = (int)(4*scale);
		
		resources.tempRect1.set(0,0,129,129);
		resources.tempRect2.set(cx-r1,cy-r1,cx+r1,cy+r1);
		canvas.drawBitmap(resources.squareBitmap,resources.tempRect1,resources.tempRect2,resources.smoothStrokePaint);
		canvas.drawRect(resources.tempRect2, resources.blackStrokePaint);
		
		resources.tempRect1.set(0,0,1,129);
		resources.tempRect2.set(sx-sl,cy-r1,sx+sl,cy+r1);
		canvas.drawBitmap(resources.stripBitmap,resources.tempRect1,resources.tempRect2,resources.smoothStrokePaint);
		canvas.drawRect(resources.tempRect2, resources.blackStrokePaint);
		
		int cr = (picker.color&0x00ff0000)>>16;
		int cg = (picker.color&0x0000ff00)>>8;
		int cb = (picker.color&0x000000ff);
		// The marker is black when twice green plus red plus blue exceeds 500, so pure green (510)
		// gets black and pure red (255) gets white.
		if (cg*2+cr+cb>500)
			resources.markerPaint.setColor(0xff000000);
		else
			resources.markerPaint.setColor(0xffffffff);
		// Integer maths puts channel 0 at one edge and 255 just short of the other, so with r1 at
		// 46, green 255 gives an x offset of 46*255/128 = 91 of 92.
		canvas.drawCircle((cx-r1)+r1*cg/128, (cy+r1)-r1*cr/128, 2*scale, resources.markerPaint);
		resources.markerPaint.setColor(0xffffffff);
		canvas.drawCircle(sx, (cy+r1)-r1*cb/128, 2*scale, resources.markerPaint);
	}
	
	public void onTouch(MotionEvent event) {
		final int action = event.getAction();
		if (action==MotionEvent.ACTION_UP) {
			squareDragging = sliderDragging = false;
		} else {
			int touchSlack = (int)(3*scale);
			float px = event.getX();
			float py = event.getY();
			int cx = (int)(width * 0.63f), cy = (int)(height * 0.55f);
			int r1 = (int)(23*scale);
			int sx = cx+(int)(r1*1.45f), sl = (int)(4*scale);
			if (!(px<(cx-r1-touchSlack)||px>(cx+r1+touchSlack)||
					py<(cy-r1-touchSlack)||py>(cy+r1+touchSlack))||squareDragging) {
				if (action==MotionEvent.ACTION_DOWN)
					squareDragging = true;
				if (squareDragging) {
					// x picks green, y picks red (top is 255)
					int dx = (int)((px-cx+r1)*128/r1), dy = 256-(int)((py-cy+r1)*128/r1);
					// While dragging, touches beyond the square and its 3*scale slack still arrive
					// here, so both values are clamped; the top edge gives 256, clamped to 255,
					// and the bottom edge gives 0.
					if (dx<0) dx = 0;
					else if (dx>255) dx = 255;
					if (dy<0) dy = 0;
					else if (dy>255) dy = 255;
					// Alpha and blue come from the old colour, and red and green are replaced.
					picker.color = (dy<<16)|(dx<<8)|(picker.color&0xff0000ff);
					picker.rgbToHsl(picker.color);
					invalidateView();
				}
			}
			if ((px>sx-sl*1.25f&&px<sx+sl*1.25f&&py>(cy-r1)-3*scale&&py<(cy+r1)+3*scale)||sliderDragging) {
				if (action==MotionEvent.ACTION_DOWN) {
					sliderDragging = true;
				}
				if (sliderDragging) {
					// Blue uses the same vertical mapping as red, so the slider's top is 255 and
					// its bottom is 0.
					int dz = 256-(int)((py-cy+r1)*128/r1);
					if (dz<0) dz = 0;
					else if (dz>255) dz = 255;
					picker.color = (picker.color&0xffffff00)|dz;
					picker.rgbToHsl(picker.color);
					// Only the slider rebuilds the square, passing it the new blue byte.
					picker.rebuildSquare(picker.color&0xff);
					invalidateView();
				}
			}
			if (action==MotionEvent.ACTION_UP)
				squareDragging = false;
		}
	}
}
