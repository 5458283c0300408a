/*
 * Shows a one-row strip of colour cells over a 384-entry palette, plus a mode button, and draws
 * and hit-tests both in the geometry that updateLayout derives from the view width. Pressing or
 * sliding across the cells selects an entry and sets the editor's paint colour, forced opaque.
 * Holding a cell for 750 ms in mode 0 or 2 passes that colour to the editor's colour picker. The
 * palette is saved and loaded through object streams as a count followed by ARGB ints, either from
 * a file path or from bundled assets. The constructor does not set editor, so it must be assigned
 * before any touch, draw or layout.
 */
package com.garnobex.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

public class PaletteView extends View {
	private Handler handler;
	
	private int padding, margin;
	
	/**
	 * A value of 0 marks an empty slot, which is drawn with emptyColorBitmap, while opaque black
	 * 0xff000000 is a real colour.
	 */
	public int[] colors;
	
	public PaintView editor;
	public PaintResources skin;
	
	/**
	 * selected indexes colors directly and scrollOffset is the index of the first visible cell.
	 * scrollOffset plus visibleCount must stay within 384, or cell access throws.
	 */
	public int selected = 0, scrollOffset = 0;
	public int visibleCount = 8, cellSize, cellWidth, startX = 0;
	private int rowHeight, buttonX = 0;
	public boolean vertical = true;
	
	private int viewWidth;
	
	public PaletteView(PaintResources resources, Context context, float density, int padding) {
		super(context);
		skin = resources;
		handler = new Handler();
		selected = 0;
		
		margin = padding;
		// cellWidth is half the row height, so density 2 gives 24-pixel rows and 12-pixel cells,
		// and padding is half the density, truncated.
		cellSize = (int)(12.0f*density);
		rowHeight = cellSize;
		cellWidth = (int)(cellSize*0.5f);
		this.padding = (int)(density/2f);
		
		colors = new int[384];
		// Only the first 30 slots get defaults, and the rest stay empty.
		Arrays.fill(colors, 0);
		for(int i=0;i<DEFAULT_COLORS.length;i++)
			colors[i] = DEFAULT_COLORS[i];
	}
	
	/**
	 * A press on a cell arms this flag, and sliding to another cell or lifting clears it. A queued
	 * longPressTask does nothing once the flag is cleared.
	 */
	private boolean longPressArmed = false;
	private boolean buttonPressed = false;
	
	private Runnable longPressTask = new Runnable() {
		public void run() {
			if (longPressArmed) {
				editor.paletteGrid.showHint = false;
				editor.colorPicker.savedMode = editor.mode;
				editor.colorPicker.color = editor.paintCanvas.color;
				editor.colorPicker.applyMode();
				editor.invalidate();
				invalidate();
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This runs on every touch event, before any hit testing.
		editor.state.ads.refreshIfDue(editor.context);
		int mx = (int)event.getX();
		// hoverSlot is the visible cell under the finger's x, or -1 outside the cells, so with
		// startX 6 and cellWidth 12, x 42 gives (42-6)/12 = 3.
		int hoverSlot = -1;
		if (mx>=startX&&mx<startX+visibleCount*cellWidth)
			hoverSlot = (mx-startX)/cellWidth;
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (hoverSlot>=0) {
				selected = hoverSlot+scrollOffset;
				// Or-ing in full alpha means an empty 0 entry gives opaque black paint.
				editor.paintCanvas.setColor(0xff000000|colors[selected]);
				if (editor.mode==2||editor.mode==1)
					editor.invalidate();
				longPressArmed = true;
				// The flag is armed in every mode, but the timer is posted only in modes 0 and 2.
				if (editor.mode==0||editor.mode==2)
					handler.postDelayed(longPressTask, 750);
				editor.toolBar.invalidate();
				invalidate();
			} else if (mx>=buttonX&&mx<buttonX+cellWidth*2) {
				buttonPressed = true;
				if (editor.mode==2||editor.mode==1)
					editor.mode = 0;
				else
					editor.mode = 2;
				editor.invalidate();
				editor.toolBar.invalidate();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding onto a different cell selects it and disarms the long press.
			if (hoverSlot>=0&&selected!=hoverSlot+scrollOffset) {
				longPressArmed = false;
				selected = hoverSlot+scrollOffset;
				editor.paintCanvas.setColor(0xff000000|colors[selected]);
				editor.toolBar.invalidate();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			buttonPressed = false;
			longPressArmed = false;
			// Removing the callback stops a pending long press from firing after release.
			handler.removeCallbacks(longPressTask);
			if (hoverSlot>=0&&selected!=hoverSlot+scrollOffset) {
				selected = hoverSlot+scrollOffset;
				editor.paintCanvas.setColor(0xff000000|colors[selected]);
				editor.toolBar.invalidate();
			}
			invalidate();
			break;
		}
		// Returning true for every event keeps the move and up events coming to this view after
		// the down.
		return true;
	}
	
	public static final int[] DEFAULT_COLORS = { 0xffff0000, 0xffaa0000, 0xff660000, 0xffff7f00, 0xffaa5500, 0xff663300, 0xffffdd00, 0xffaa9300, 0xff665800,
		0xff7fff00, 0xff55aa00, 0xff336600, 0xff00ffaa, 0xff00aa71, 0xff006644, 0xff007fff, 0xff0055aa, 0xff003366,
		0xffaa00ff, 0xff7100aa, 0xff440066, 0xffff007f, 0xffaa0055, 0xff660033, 0xff000000, 0xff333333, 0xff666666,
		0xff999999, 0xffcccccc, 0xffffffff };
	
	// file format: a count followed by that many ARGB ints
	public String saveFile(String path) {
		// saveFile returns null on success and otherwise the text of the exception. The count
		// written is always 384, so empty slots are saved as 0.
		FileOutputStream fos;
		try {
			final File f = new File(path);
			try {
				fos = new FileOutputStream(f);
			} catch (Exception e) { 
				return e.toString();
			}
			try {
				final ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeInt(384);
				for(int i=0;i<384;i++)
					oos.writeInt(colors[i]);
				// Closing the object stream also closes fos, and the later close of fos ignores
				// any failure.
				oos.close();
			} catch (Exception e) {
				try {
					fos.close();
				} catch(Exception e2) {
				}
				return e.toString();
			}
		} catch (Exception e) {
			return e.toString();
		}
		try {
			fos.close();
		} catch(Exception e2) {
		}
		return null;
	}
	public String loadFile(String path) {
		// loadFile has the same null-or-error-text result as saveFile. Counts above 384 are
		// capped, and slots past the count keep their old values, so a 30-entry file replaces only
		// slots 0..29. A read failure partway keeps the entries already read and skips the
		// selection reset.
		FileInputStream fis;
		try {
			final File f = new File(path);
			try {
				fis = new FileInputStream(f);
			} catch (Exception e) { 
				return e.toString();
			}
			try {
				final ObjectInputStream ois = new ObjectInputStream(fis);
				int len = ois.readInt();
				if (len>384)
					len = 384;
				for(int i=0;i<len;i++)
					colors[i] = ois.readInt();
				ois.close();
				// After a load the first entry is selected, and the paint colour follows it,
				// opaque.
				selected = 0;
				scrollOffset = 0;
				editor.paintCanvas.setColor(0xff000000|colors[selected]);
			} catch (Exception e) {
				try {
					fis.close();
				} catch(Exception e2) {
				}
				return e.toString();
			}
		} catch (Exception e) {
			return e.toString();
		}
		try {
			fis.close();
		} catch(Exception e2) {
		}
		return null;
	}
	
	public String loadAsset(String name, Context context) {
		InputStream fis;
		try {
			try {
				// The asset format is the same as loadFile's, but unlike loadFile this leaves the
				// selection, scroll and paint colour unchanged.
				fis = context.getAssets().open("palette/"+name+".pal");
			} catch (Exception e) { 
				return e.toString();
			}
			try {
				final ObjectInputStream ois = new ObjectInputStream(fis);
				int len = ois.readInt();
				if (len>384)
					len = 384;
				for(int i=0;i<len;i++)
					colors[i] = ois.readInt();
				ois.close();
			} catch (Exception e) {
				try {
					fis.close();
				} catch(Exception e2) {
				}
				return e.toString();
			}
		} catch (Exception e) {
			return e.toString();
		}
		try {
			fis.close();
		} catch(Exception e2) {
		}
		return null;
	}
	
	public void updateLayout() {
		// Cells fill the width left after a quarter of the density, two cells for the button, and
		// the margin when ads are enabled on the first frame. Width 480 with 12-pixel cells and no
		// ads gives (480-0-24)/12 = 38.
		visibleCount = (viewWidth-(int)(editor.density*0.25f)-(editor.state.ads.enabled&&editor.state.firstFrame?margin:0)-cellWidth*2)/cellWidth;
		// When vertical is true, cells start half a cell in and the button sits 4 pixels past the
		// last one (6+38*12+4 = 466 in the example above). Otherwise the button comes first and
		// the cells start two cells in.
		if (vertical) {
			startX = cellWidth/2;
			buttonX = cellWidth/2+visibleCount*cellWidth+4;
		} else {
			buttonX = cellWidth/2;
			startX = cellWidth*2;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The width is stored before updateLayout, which reads it.
		viewWidth = w;
		updateLayout();
	}
	
	@Override
	protected void onDraw(Canvas c) {
		c.drawColor(skin.backgroundColor);
		
		skin.tempRect1.set(buttonX,padding*3+2,buttonX+cellWidth*3/2-padding-1,rowHeight-padding*3-3);
		int buttonDimen = (int)(cellWidth*1.4f);
		// Sizes strictly between 54 and 81 snap to 54, the side of the icon's source square, so
		// those sizes draw unscaled; cellWidth 42 gives 58, which is drawn as 54.
		if (buttonDimen>54&&buttonDimen<81)
			buttonDimen = 54;
		// A pressed button is filled gray and modes 1 and 2 fill it dark, and the outline on the
		// next line is drawn over it in every case.
		if (buttonPressed)
			c.drawRect(skin.tempRect1, skin.grayFillPaint);
		else if (editor.mode==2||editor.mode==1)
			c.drawRect(skin.tempRect1, skin.darkFillPaint);
		else
			c.drawRect(skin.tempRect1, skin.blackStrokePaint);
		c.drawRect(skin.tempRect1, skin.blackStrokePaint);
		// tempRect2 holds the 32-pixel source square of emptyColorBitmap for both the cells and
		// the selected cell, and is reused for the icon only after both are drawn.
		skin.tempRect2.set(0,0,32,32);
		for(int i=0;i<visibleCount;i++) {
			int x = startX+i*cellWidth;
			skin.tempRect1.set(x,padding*3+2,x+cellWidth,rowHeight-padding*3-3);
			// Cell i shows entry i+scrollOffset.
			if (colors[i+scrollOffset]==0) {
				c.drawBitmap(skin.emptyColorBitmap,skin.tempRect2,skin.tempRect1,skin.smoothStrokePaint);
			} else {
				skin.cellFillPaint.setColor(colors[i+scrollOffset]);
				c.drawRect(skin.tempRect1, skin.cellFillPaint);
			}
			c.drawRect(skin.tempRect1, skin.blackStrokePaint);
		}
		// The selected entry is drawn again on top, wider by padding on each side and taller, at
		// its offset from scrollOffset.
		int x = startX+(selected-scrollOffset)*cellWidth;
		skin.tempRect1.set(x-padding,padding+1,x+cellWidth+padding,rowHeight-padding-2);
		if (colors[selected]==0) {
			c.drawBitmap(skin.emptyColorBitmap,skin.tempRect2,skin.tempRect1,skin.smoothStrokePaint);
		} else {
			skin.cellFillPaint.setColor(colors[selected]);
			c.drawRect(skin.tempRect1, skin.cellFillPaint);
		}
		c.drawRect(skin.tempRect1, skin.blackStrokePaint);
		
		// mode button icon, centred in the button area
		skin.tempRect1.set(378,0,432,54);
		// The icon is centred within the drawn button width cellWidth*3/2-padding and within the
		// row height.
		int tx = buttonX+(cellWidth*3/2-padding-buttonDimen)/2, ty = (rowHeight-buttonDimen)/2;
		skin.tempRect2.set(tx,ty,tx+buttonDimen,ty+buttonDimen);
		c.drawBitmap(skin.buttonIconsBitmap,skin.tempRect1,skin.tempRect2,skin.smoothStrokePaint);
	}
}
