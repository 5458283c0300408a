/*
 * Draws a hue ring around a saturation/value square and turns touches on either one into a new
 * colour on the shared ColorPicker. setSize must run before draw or onTouch. Both methods derive
 * the centre, the ring radius r1 and the square half-side r2 from width, height and scale with
 * identical formulas, which must stay in step. A ring touch sets hue and rebuilds the picker's
 * square bitmap, while a square touch sets saturation and value. Both then recompute the colour
 * from the same four-corner blend, and a drag started on ACTION_DOWN continues past its area until
 * ACTION_UP.
 */
package com.garnobex.painter;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class HsvRingPicker {
	private PaintView view;
	private PaintResources resources;
	private ColorPicker picker;
	
	private int width, height;
	private float scale;
	
	public HsvRingPicker(PaintView v, ColorPicker p, PaintResources res) {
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
	
	/**
	 * These are this class's own hue (in degrees), saturation and value, and onTouch clamps
	 * saturation and value to 0..1. The ring marker is drawn from picker.hue instead, which
	 * onTouch sets equal to this hue.
	 */
	public double hue, saturation, value;
	public boolean ringDragging = false, squareDragging = false;
	
	public void draw(Canvas canvas) {
		int cx = (int)(width * 0.667f), cy = (int)(height * 0.52f);
		// With scale 2, r1 is 60 pixels and r2 is 31.
		int r1 = (int)(30*scale), r2 = (int)(15.5f*scale);
		
		resources.smoothStrokePaint.setColor(0xff000000);
		resources.smoothStrokePaint.setStrokeWidth(0.5f*scale);
		float tickInner = r1*0.74f, tickOuter = r1*1.05f;
		// six tick marks around the hue ring
		for(int i=0;i<6;i++) {
			float t = (float)(i*Math.PI/3.0);
			canvas.drawLine((float)(cx+Math.sin(t)*tickInner), (float)(cy+Math.cos(t)*tickInner),
					(float)(cx+Math.sin(t)*tickOuter), (float)(cy+Math.cos(t)*tickOuter), resources.smoothStrokePaint);
		}
		resources.smoothStrokePaint.setStrokeWidth(0.6f*scale);
		// Both 129-pixel bitmaps are scaled into their boxes, and the circles at r1 and 0.798*r1
		// outline the ring band.
		resources.tempRect1.set(0,0,129,129);
		resources.tempRect2.set(cx-r1,cy-r1,cx+r1,cy+r1);
		canvas.drawBitmap(resources.hblSpaceBitmap,resources.tempRect1,resources.tempRect2,resources.smoothStrokePaint);
		canvas.drawCircle(cx, cy, r1, resources.smoothStrokePaint);
		canvas.drawCircle(cx, cy, r1*0.798f, resources.smoothStrokePaint);
		
		resources.tempRect1.set(0,0,129,129);
		resources.tempRect2.set(cx-r2,cy-r2,cx+r2,cy+r2);
		canvas.drawBitmap(resources.squareBitmap,resources.tempRect1,resources.tempRect2,resources.smoothStrokePaint);
		resources.tempRect2.set(cx-r2,cy-r2,cx+r2,cy+r2);
		canvas.drawRect(resources.tempRect2, resources.blackStrokePaint);
		
		// Hue runs clockwise from the top because x adds sin and y subtracts cos, so hue 90 puts
		// the marker at 0.9*r1 to the right of the centre.
		float t = (float)(picker.hue*Math.PI/180.0);
		float tr = r1*0.9f;
		// The marker is black for hues strictly between 30 and 210 and white otherwise, so hue 120
		// gets black.
		if (picker.hue>30&&picker.hue<210)
			resources.markerPaint.setColor(0xff000000);
		else 
			resources.markerPaint.setColor(0xffffffff);
		canvas.drawCircle((float)(cx+Math.sin(t)*tr), (float)(cy-tr*Math.cos(t)), 2*scale, resources.markerPaint);
		if (picker.hue>30&&picker.hue<210) {
			if (value<0.5)
				resources.markerPaint.setColor(0xff000000);
			else
				resources.markerPaint.setColor(0xffffffff);
		} else if (saturation<0.5)
			resources.markerPaint.setColor(0xff000000);
		else
			resources.markerPaint.setColor(0xffffffff);
		// Saturation runs left to right and value top to bottom across the 2*r2 square, so value 1
		// sits on the bottom edge.
		canvas.drawCircle((float)(cx-r2)+(float)(saturation*r2*2),
				(float)(cy-r2)+(float)(value*r2*2), 2*scale, resources.markerPaint);
	}
	
	public void onTouch(MotionEvent event) {
		final int action = event.getAction();
		if (action==MotionEvent.ACTION_UP) {
			squareDragging = ringDragging = false;
		} else {
			// The square's hit box is grown by one scale unit on each side, and once
			// squareDragging is set the box is ignored.
			int touchSlack = (int)scale;
			float px = event.getX();
			float py = event.getY();
			int cx = (int)(width * 0.667f), cy = (int)(height * 0.52f);
			int r1 = (int)(30*scale), r2 = (int)(15.5f*scale);
			if (!(px<(cx-r2-touchSlack)||px>(cx+r2+touchSlack)||
					py<(cy-r2-touchSlack)||py>(cy+r2+touchSlack))||squareDragging) {
				// Only ACTION_DOWN starts a drag, so a move that slides into the square without
				// one changes nothing.
				if (action==MotionEvent.ACTION_DOWN)
					squareDragging = true;
				if (squareDragging) {
					// The touch is normalised to 0..1 across the square and clamped, so with r2 at
					// 31 a touch at the centre gives 0.5, 0.5.
					float dx = (px-cx+r2)/(r2*2), dy = (py-cy+r2)/(r2*2);
					if (dx<0) dx = 0;
					else if (dx>1) dx = 1;
					if (dy<0) dy = 0;
					else if (dy>1) dy = 1;
					saturation = dx;
					value = dy;
					picker.color = picker.blendCorners(saturation, value, 0xffffffff,
							picker.hueColor(hue), 0xff7f7f7f, 0xff000000);
					// picker.hue is assigned after rgbToHsl so that it ends equal to this hue,
					// whatever that call computes.
					picker.rgbToHsl(picker.color);
					picker.hue = hue;
					invalidateView();
				}
			}
			float d = (float)Math.sqrt((px-cx)*(px-cx)+(py-cy)*(py-cy));
			// A press counts between 0.75 and 1.08 of r1, and once dragging, the hue follows until
			// the finger comes within 0.375*r1 of the centre.
			if ((d>r1*0.75f&&d<r1*1.08f)||(ringDragging&&d>(r1*0.75f)/2)) {
				if (action==MotionEvent.ACTION_DOWN)
					ringDragging = true;
				if (ringDragging) {
					// This gives 0..360 clockwise from the top, matching draw: straight right is
					// 90, straight below is 180 and straight above is 360.
					hue = Math.atan2(cx-px, py-cy)*180.0/Math.PI+180.0;
					picker.rebuildSquareBitmap(0xffffffff, picker.hueColor(hue), 0xff7f7f7f, 0xff000000);
					picker.color = picker.blendCorners(saturation, value, 0xffffffff,
							picker.hueColor(hue), 0xff7f7f7f, 0xff000000);
					picker.rgbToHsl(picker.color);
					picker.hue = hue;
					invalidateView();
				}
			}
		}
	}
}
