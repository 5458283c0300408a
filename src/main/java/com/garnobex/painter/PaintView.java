/*
 * A single custom view that draws and handles touches for whichever screen the mode selects: the
 * painting canvas, hue picker, palette grid or main menu. An optional overlay is drawn on top and
 * gets the first chance at each touch. The constructor builds the components, but palette is not
 * created here and must be set before init, which reads its colors and then loads the saved image
 * and palette from disk. onSizeChanged passes the new size to every component and shows help on
 * the first start.
 */
package com.garnobex.painter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

public class PaintView extends View {
	/**
	 * 0-paint
	 * 1-hue picker
	 * 2-palette
	 * 4-main menu
	 */
	public byte mode;
	
	/**
	 * When on, the overlay is drawn in every mode and may consume touches before the mode handler
	 * sees them.
	 */
	public boolean overlayEnabled = false;

	public float density;

	public Context context;

	private Handler handler = new Handler();
	
	public BitmapCache bitmapCache;
	
	public ColorPicker colorPicker;
	public PaletteGrid paletteGrid;
	public MainMenu mainMenu;
	public AlphaPalettePanel overlay;
	public PaletteView palette;
	public ToolbarView toolBar;
	
	public PaintCanvas paintCanvas;

	public int width;
	public int height;

	public PainterLayout state;
	
	public PaintView(PainterLayout painterLayout, PaintResources resources, Context context, float density) {
		super(context);
		
		this.density = density;
		this.state = painterLayout;
		this.context = context;
		
		// Makes sure onDraw is called on hardware-accelerated activities.
		if(painterLayout.activity.hardwareAccelerated) setWillNotDraw(false);

		this.bitmapCache = new BitmapCache((Activity)context);
	
		this.paintCanvas = new PaintCanvas(this, resources);
		this.colorPicker = new ColorPicker(resources, this, this.paintCanvas);
		this.paletteGrid = new PaletteGrid(resources, this);
		this.overlay = new AlphaPalettePanel(resources, this);
		this.mainMenu = new MainMenu(context, this,resources);
		
	}

    private void loadState()
    {
    	File state = new File(PainterLayout.imagePath);
		if(state.exists())
		{
			// A nonzero return from loadImage is treated as failure and replaced by a blank
			// screen-sized bitmap, the same as when no image file exists.
			if(paintCanvas.loadImage(PainterLayout.imagePath, true, bitmapCache) != 0)
			{
				paintCanvas.createBitmap(this.state.screenWidth, this.state.screenHeight, true, bitmapCache);			
			}
		}
		else
		{
			paintCanvas.createBitmap(this.state.screenWidth, this.state.screenHeight, true, bitmapCache);			
		}			
			
			
		File palette = new File(PainterLayout.palettePath);
		if(palette.exists()) this.palette.loadFile(PainterLayout.palettePath);
    }
    
	public void init() {
		// Needs palette to be assigned and its selected index to be in range.
		paintCanvas.setColor(palette.colors[palette.selected]);
		paintCanvas.opacity = 255;
		bitmapCache.initialize();
		paintCanvas.resetColors();
		loadState();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Modes other than 0, 1, 2 and 4 draw nothing but the overlay.
		if(mode == 0) paintCanvas.draw(canvas);
		if(overlayEnabled) overlay.draw(canvas);
		if(mode == 2) paletteGrid.drawGrid(canvas);
		else if(mode == 1) colorPicker.drawPicker(canvas);
		else if(mode == 4) { mainMenu.drawMenu(canvas); }
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		colorPicker.setSize(w, h);
		paletteGrid.updateLayout(w, h);
		mainMenu.onSizeChanged(w, h);
		// Re-clamps the scroll so the image stays in bounds at the new size.
		paintCanvas.clampScroll(0, 0, false);
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs only on the first size change of the first start. It clears the flag and saves settings
		// before showing help, so help appears once.
		if (state.firstStart) {
			state.firstStart = false;
			state.settings.saveSettings((byte)2);
			mainMenu.showHelp((int)state.language);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch gives the ads component a chance to refresh.
		state.ads.refreshIfDue(context);
		boolean handled = true;
		if (overlayEnabled) handled = !overlay.onTouch(event);
		if (handled) {
			
			if (mode == 0) paintCanvas.handleTouch(event);
			else if (mode == 2) paletteGrid.onTouch(event);
			else if (mode == 1) colorPicker.onTouchEvent(event);
			else if(mode == 4) { mainMenu.handleTouch(event); }
			
		}
		// Always claims the event, so the view keeps receiving the rest of the gesture even when
		// nothing handled it.
		return true;
	}
}
