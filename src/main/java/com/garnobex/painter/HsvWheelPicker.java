/*
 * Draws an HSL wheel, whose angle is hue and whose radius is saturation, beside a vertical
 * lightness slider, and writes touches straight into the shared ColorPicker's hue, saturation,
 * lightness and color. draw and onTouch recompute the same centre, radius r and slider position
 * from the values given to setSize, which must be called first. A wheel touch also rebuilds the
 * slider strip for the new hue and saturation, while a slider touch changes only lightness. Drags
 * begin on ACTION_DOWN and end on ACTION_UP.
 */
package com.garnobex.painter;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class HsvWheelPicker {
	private PaintView view;
	private PaintResources resources;
	private ColorPicker picker;
	
	private int width, height;
	private float scale;
	
	public HsvWheelPicker(PaintView v, ColorPicker p, PaintResources res) {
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
	
	private boolean wheelDragging = false, sliderDragging = false;
	
	public void draw(Canvas canvas) {
		int cx = (int)(width * 0.63f), cy = (int)(height * 0.52f);
		int r = (int)(23*scale);
		// sx is the slider's centre x, 1.45 radii right of the wheel centre, and sl is its
		// half-width.
		int sx = cx+(int)(r*1.45f), sl = (int)(4*scale);
		
		resources.smoothStrokePaint.setColor(0xff000000);
		resources.smoothStrokePaint.setStrokeWidth(0.5f*scale);
		float tickInner = r*0.95f, tickOuter = r*1.1f;
		// six tick marks around the wheel
		for(int i=0;i<6;i++) {
			float t = (float)(i*Math.PI/3.0);
			canvas.drawLine((float)(cx+Math.sin(t)*tickInner), (float)(cy+Math.cos(t)*tickInner),
					(float)(cx+Math.sin(t)*tickOuter), (float)(cy+Math.cos(t)*tickOuter), resources.smoothStrokePaint);
		}
		resources.tempRect1.set(0,0,129,129);
		resources.tempRect2.set(cx-r,cy-r,cx+r,cy+r);
		canvas.drawBitmap(resources.hslSpaceBitmap,resources.tempRect1,resources.tempRect2,resources.smoothStrokePaint);
		canvas.drawCircle(cx, cy, r, resources.smoothStrokePaint);
		resources.tempRect1.set(0,0,1,129);
		resources.tempRect2.set(sx-sl,cy-r,sx+sl,cy+r);
		// This short line across the slider marks its midpoint, lightness 0.5.
		canvas.drawLine(sx-sl-2*scale, cy, sx+sl+2*scale, cy, resources.smoothStrokePaint);
		canvas.drawBitmap(resources.stripBitmap,resources.tempRect1,resources.tempRect2,resources.smoothStrokePaint);
		canvas.drawRect(resources.tempRect2, resources.blackStrokePaint);
		if (picker.hue>30&&picker.hue<210)
			resources.markerPaint.setColor(0xff000000);
		else 
			resources.markerPaint.setColor(0xffffffff);
		float t = (float)(picker.hue*Math.PI/180.0);
		// The marker's distance from the centre is saturation times r, so saturation 0 sits at the
		// centre, and its angle is hue clockwise from the top.
		float tr = (float)(picker.saturation*r);
		canvas.drawCircle((float)(cx+Math.sin(t)*tr), (float)(cy-tr*Math.cos(t)), 2*scale, resources.markerPaint);
		// ty maps lightness 0..1 onto -r..r, so lightness 1 puts the marker at the top of the
		// slider and 0 at the bottom.
		float ty = (float)((picker.lightness*2-1)*r);
		if (picker.hue>30&&picker.hue<210) {
			if (picker.lightness<0.333f)
				resources.markerPaint.setColor(0xffffffff);
			else
				resources.markerPaint.setColor(0xff000000);
		} else if (picker.lightness<0.5)
			resources.markerPaint.setColor(0xffffffff);
		else
			resources.markerPaint.setColor(0xff000000);
		canvas.drawCircle(sx, cy-ty, 2*scale, resources.markerPaint);
	}
	
	public void onTouch(MotionEvent event) {
		final int action = event.getAction();
		if (action==MotionEvent.ACTION_UP) {
			sliderDragging = wheelDragging = false;
		} else {
			int cx = (int)(width * 0.63f), cy = (int)(height * 0.52f);
			int r = (int)(23*scale);
			int sx = cx+(int)(r*1.45f), sl = (int)(4*scale);
			float px = event.getX();
			float py = event.getY();
			float dx = px-cx, dy = py-cy;
			float d = (float)Math.sqrt(dx*dx+dy*dy);
			// A press counts up to 2*scale beyond the rim. With scale 1 that reaches 25 pixels
			// from the centre while the slider area starts about 28 pixels out, so a press starts
			// at most one drag.
			if (d<=r+2*scale||wheelDragging) {
				if (action==MotionEvent.ACTION_DOWN)
					wheelDragging = true;
				if (wheelDragging) {
					// Saturation is distance over radius, capped at 1 for drags outside the rim,
					// so with r at 46 a touch 23 pixels out gives 0.5.
					picker.saturation = d/r;
					if (picker.saturation>1)
						picker.saturation = 1;
					// Hue is 0..360 clockwise from the top: straight right gives 90 and straight
					// below gives 180.
					picker.hue = Math.atan2(cx-px, py-cy)*180.0/Math.PI+180.0;
					picker.rebuildStrip(0xffffffff,picker.hueSaturationColor(picker.hue, picker.saturation),0xff000000);
					picker.color = picker.hslToRgb(picker.hue, picker.saturation, picker.lightness);
					invalidateView();
				}
			}
			if ((px>sx-sl*1.2f&&px<sx+sl*1.2f&&py>cy-r-3*scale&&py<cy+r+3*scale)||sliderDragging) {
				if (action==MotionEvent.ACTION_DOWN)
					sliderDragging = true;
				if (sliderDragging) {
					// This inverts the mapping in draw and then clamps, so py at cy gives 0.5 and
					// py at cy-r gives 1.
					picker.lightness = ((cy-py)/r+1.0f)/2.0f;
					if (picker.lightness<0)
						picker.lightness = 0;
					else if (picker.lightness>1f)
						picker.lightness = 1f;
					picker.color = picker.hslToRgb(picker.hue, picker.saturation, picker.lightness);
					invalidateView();
				}
			}
		}
	}
}
