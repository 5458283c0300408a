package com.garnobex.painter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

/**
 * Root view that routes drawing and touch to one screen at a time, chosen by mode, with the alpha
 * panel optionally layered over it.
 */
public class PaintView extends View {
	/**
	 * 0-paint
	 * 1-hue picker
	 * 2-palette
	 * 4-main menu
	 */
	public byte mode;
	
	public boolean overlayEnabled = false;

	public float density;

	public Context context;

	private Handler handler = new Handler();
	
	public BitmapCache activityHelper;
	
	public ColorPicker hueMode;
	public PaletteGrid brightnessMode;
	public MainMenu storageMode;
	public AlphaPalettePanel overlay;
	public PaletteView palette;
	public ToolbarView layer;
	
	public PaintCanvas drawTool;

	public int width;
	public int height;

	public PainterLayout state;
	
	public PaintView(PainterLayout painterLayout, PaintResources resources, Context context, float density) {
		super(context);
		
		this.density = density;
		this.state = painterLayout;
		this.context = context;
		
		if(painterLayout.activity.hasFlagSupport) setWillNotDraw(false);

		this.activityHelper = new BitmapCache((Activity)context);
	
		this.drawTool = new PaintCanvas(this, resources);
		this.hueMode = new ColorPicker(resources, this, this.drawTool);
		this.brightnessMode = new PaletteGrid(resources, this);
		this.overlay = new AlphaPalettePanel(resources, this);
		this.storageMode = new MainMenu(context, this,resources);
		
	}

    private void loadState()
    {
    	File state = new File(PainterLayout.imagePath);
		if(state.exists())
		{
			// Any nonzero result from loadImage falls back to a blank bitmap sized to the screen,
			// the same as when no saved image exists.
			if(drawTool.loadImage(PainterLayout.imagePath, true, activityHelper) != 0)
			{
				drawTool.createBitmap(this.state.screenWidth, this.state.screenHeight, true, activityHelper);			
			}
		}
		else
		{
			drawTool.createBitmap(this.state.screenWidth, this.state.screenHeight, true, activityHelper);			
		}			
			
			
		File palette = new File(PainterLayout.palettePath);
		if(palette.exists()) this.palette.loadFile(PainterLayout.palettePath);
    }
    
	public void init() {
		// The palette field is never set in the constructor, so it must be assigned before init()
		// runs. The starting color comes from the palette in memory, before loadState() may
		// replace it from file.
		drawTool.setColor(palette.colors[palette.selected]);
		drawTool.opacity = 255;
		activityHelper.initialize();
		drawTool.resetColors();
		loadState();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Paint order matters. The canvas goes first, the overlay on top of it, then any picker,
		// grid or menu on top of both.
		if(mode == 0) drawTool.draw(canvas);
		if(overlayEnabled) overlay.draw(canvas);
		if(mode == 2) brightnessMode.drawGrid(canvas);
		else if(mode == 1) hueMode.drawPicker(canvas);
		else if(mode == 4) { storageMode.drawMenu(canvas); }
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		hueMode.setSize(w, h);
		brightnessMode.updateLayout(w, h);
		storageMode.onSizeChanged(w, h);
		// The visible area changed, so the scroll position is clamped again to stay within bounds.
		drawTool.clampScroll(0, 0, false);
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs only on the first size change after a pause. It clears the flag and saves settings
		// before showing help, so help appears once.
		if (state.paused) {
			state.paused = false;
			state.settings.saveSettings((byte)2);
			storageMode.showHelp((int)state.language);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		state.adBanner.refreshIfDue(context);
		boolean handled = true;
		// If the overlay consumes the event, the current mode never sees it.
		if (overlayEnabled) handled = !overlay.onTouch(event);
		if (handled) {
			
			if (mode == 0) drawTool.handleTouch(event);
			else if (mode == 2) brightnessMode.onTouch(event);
			else if (mode == 1) hueMode.onTouchEvent(event);
			else if(mode == 4) { storageMode.handleTouch(event); }
			
		}
		// Always returns true so the view keeps receiving the rest of each gesture.
		return true;
	}
}
