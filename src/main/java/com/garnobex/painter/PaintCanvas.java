package com.garnobex.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.view.MotionEvent;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Holds the edited bitmap, its view transform (zoom level and scroll, both in image pixels) and
 * the stroke in progress. Touch points grow a preview path, which is drawn into the bitmap in
 * chunks.
 */
public class PaintCanvas {
    // Zoom levels: factor = 2^((zoomLevel - 6) / 2), index 6 = 1:1
    public static final String[] zoomLabels = new String[] { "1/8", "1/6", "1/4", "1/3", "1/2", "1/\u221A2",
            "", "\u221A2", "2", "3", "4", "6", "8", "11", "16",
            "23", "32", "46", "64" };
    /**
     * zoomLevel indexes both zoomLabels and zoomScales, so the two arrays must keep the same
     * length and order. Each scale is √2 times the previous one: index 0 is 0.125 and index 18 is
     * 64.
     */
    public static final float[] zoomScales = new float[] { 0.125f, 0.177f, 0.250f, 0.354f, 0.500f, 0.707f,
            1.000f, 1.414f, 2.000f, 2.828f, 4.000f, 5.657f, 8.000f, 11.314f, 16.000f,
            22.627f, 32.000f, 45.255f, 64.000f };

    /**
     * Brush sizes also step by √2. They are given in density units, and updateStrokeWidth turns
     * them into image pixels.
     */
    public static final float[] brushSizes = new float[] { 0.707f, 1.000f, 1.414f, 2.000f, 2.828f, 4.000f, 5.657f, 8.000f, 11.314f, 16.000f };
    public PaintView view;
    public Canvas canvas;
    public Bitmap bitmap;

    // Tool state
    public boolean quadraticPath = false; // Add bezier segments instead of lines
    public boolean smoothPreviewPath = false; // Use smooth paint for the path preview
    public boolean smoothBitmapPath = true;
    public byte smoothBitmap = 0;

    public float density;
    public int imageWidth, imageHeight;

    /**
     * scrollX and scrollY are the image pixel shown at the view's top-left corner. scrollOrigin
     * holds the scroll value at the start of a window drag.
     */
    public int zoomLevel, scrollX, scrollY, scrollOriginX, scrollOriginY;
    public int dragTouchX, dragTouchY;
    public boolean fitToView = false;
    private PaintResources paints;
    public float strokeWidth;
    public Path path;

    public boolean modified = false;
    /**
     * Index 5 selects 4.0 from brushSizes.
     */
    public int brushSizeIndex = 5;
    public int color;
    public int pickedColor;
    public int opacity;

    // Dirty area tracking
    public int dirtyLeft, dirtyRight, dirtyTop, dirtyBottom;
    /**
     * Image coordinates of the last point added to the path.
     */
    public int lastX, lastY;

    public PaintCanvas(PaintView view, PaintResources paintSet) {
        this.view = view;
        paints = paintSet;
        density = paintSet.density;
        path = new Path();
    }

    /**
     * Apply opacity and color to paint objects
     */
    private void applyColors() {
        // Clamp opacity to alpha 6-255
        int alpha = 6;
        if (opacity >= 6) {
            alpha = opacity;
            // Opacity 0..5 gives alpha 6, and 251..255 gives alpha 255. For example, 3 becomes 6
            // and 100 stays 100.
            if (alpha > 250) {
                alpha = 255;
            }
        }

        // Keeps the RGB of color and replaces its alpha. All three paints get the same value, so
        // the preview matches the committed stroke.
        paints.previewPaint.setColor((alpha << 24) | (color & 0x00FFFFFF));
        paints.smoothPreviewPaint.setColor((alpha << 24) | (color & 0x00FFFFFF));
        paints.bitmapStrokePaint.setColor((alpha << 24) | (color & 0x00FFFFFF));
    }

    /**
     * Load image from file, return error code (0 = success)
     */
    public byte loadImage(String loadPath, boolean alpha, BitmapCache bitmapCache) {
        byte result;
        // decodeInto sets BitmapFactory.Options.inMutable, which first appears in API 11. The
        // return value is 0 on success; ModernBitmapLoader returns 1 for a file that is too large
        // or out of memory and 2 for an undecodable file.
        if (Build.VERSION.SDK_INT >= 11) {
            result = ModernBitmapLoader.getInstance().decodeInto(loadPath, alpha, bitmapCache, this);
        } else {
            result = BitmapLoader.getInstance().loadBitmap(loadPath, alpha, bitmapCache, this);
        }
        return result;
    }

    /**
     * Save image to file, return error message or null on success
     */
    public String saveImage(String path) {
        OutputStream file = null;
        try {
            // If the stream cannot be opened, file is still null, and the exception from close()
            // is swallowed by the inner catch.
            file = new FileOutputStream(path);
            // PNG is lossless, so the quality argument has no effect for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, file);
        } catch(Exception ex) {
            try {
                file.close();
            } catch(Exception ignored) {}
            return ex.toString();
        }
        try {
            file.close();
        } catch(Exception ignored) {}
        // Only reached when neither opening nor compressing threw.
        modified = false;

        return null;
    }

    /**
     * Reset colors to default
     */
    public void resetColors() {
        color = view.palette.colors[0];
        pickedColor = paints.backgroundColor;
    }

    /**
     * Set current drawing color
     */
    public void setColor(int newColor) {
        color = newColor;

        // Update the color mode view when it's shown
        if (view.mode == 1) {
            view.colorPicker.color = newColor;
            view.colorPicker.applyMode();
        }
        applyColors();
    }

    /**
     * Keep image from getting scrolled outside the client area
     */
    public void clampScroll(int touchX, int touchY, boolean dragging) {

        // Prevent image from getting scrolled out of view
        byte clamped = 0;
        float factor = zoomScales[zoomLevel];

        if (scrollX < -view.width / factor / 4) {
            scrollX = (int)(-view.width / factor / 4);
            clamped |= 1; // flag = 0001 - client border overscrolled from left
        }
        if (scrollX > imageWidth - view.width / factor * 3 / 4) {
            scrollX = imageWidth - (int)(view.width / factor * 3 / 4);
            clamped |= 2; // flag = 0010 - client border overscrolled from right
        }
        // Both flags can only be set when the upper bound lies below the lower one, i.e. the image
        // is narrower than half the visible extent. The image is then centred.
        if (clamped == 3) {
            scrollX = imageWidth / 2 - (int)(view.width / factor / 2);
        }

        // Rebases the drag onto the clamped position. Without this, handleTouch's origin + start -
        // finger would keep the overscroll, and reversing the finger would not move the image
        // until it was undone.
        if (clamped > 0 && dragging) {
            scrollOriginX = scrollX;
            dragTouchX = touchX;
        }
        clamped = 0;

        if (scrollY < -view.height / factor / 4) {
            scrollY = (int)(-view.height / factor / 4);
            clamped |= 1; // flag = 0001 - client border overscrolled from top
        }
        if (scrollY > imageHeight - view.height / factor * 3 / 4) {
            scrollY = imageHeight - (int)(view.height / factor * 3 / 4);
            clamped |= 2; // flag = 0010 - client border overscrolled from bottom
        }
        if (clamped == 3) {
            scrollY = imageHeight / 2 - (int)(view.height / factor / 2);
        }

        if (clamped > 0 && dragging) {
            scrollOriginY = scrollY;
            dragTouchY = touchY;
        }
    }

    /**
     * Create a new empty bitmap of a given size
     */
    public void createBitmap(int width, int height, boolean alpha, BitmapCache bitmapCache) {

        // Each side is capped at 2048 before the size is stored in settings.
        if (width > 2048) {
            width = 2048;
        }
        if (height > 2048) {
            height = 2048;
        }
        view.state.canvasWidth = width;
        view.state.canvasHeight = height;
        view.state.settings.saveSettings((byte) 2);
        view.mainMenu.fileDialog.imageName = "new";
        bitmapCache.configure(width, height, alpha);

        imageWidth = width;
        imageHeight = height;
        // The old bitmap is released before the new one is allocated, so both are never held at
        // once.
        canvas = null;
        if(bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
        System.gc();
        bitmap = Bitmap.createBitmap(width, height, (alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565));
        canvas = new Canvas(bitmap);
        // New pixels start at zero (transparent, or black for RGB_565), so the canvas is filled
        // white.
        canvas.drawColor(0xFFFFFFFF);
        zoomLevel = 6; // 1:1
        scrollX = 0;
        scrollY = 0;
        scrollOriginX = 0;
        scrollOriginY = 0;
        // updateStrokeWidth depends on zoomLevel, so it has to run after the zoom reset.
        clampScroll(0, 0, false);
        updateStrokeWidth();
        modified = false;
    }

    /**
     * Paste bitmap, coordinates are relative to image's upper-left corner
     */
    public void pasteBitmap(Bitmap bmp, int x, int y) {
        canvas.drawBitmap(bmp, x, y, null);
        modified = true;
        requestRedraw();
    }

    /**
     * Draw bitmap to screen
     */
    public void draw(Canvas canvas) {
        // With no bitmap loaded, drawing switches to mode 4 and opens the file dialog instead.
        if (bitmap == null) {
            // If no bitmap is selected - show file dialog
            view.mainMenu.fileDialog.showFileDialog((byte) 0, view.state.language, "", false);
            view.mode = 4;
            return;
        }
        paints.tempRect1.set(0, 0, view.width,
                view.height);
        canvas.drawRect(paints.tempRect1, paints.shaderPaint);

        // Show image fit to view if enabled
        if (fitToView) {
            float fRatioCanvas = view.width * 1.0f / view.height;
            float fRatioImage = imageWidth * 1.0f / imageHeight;

            // Calculate window rectangle to fit in the image to
            paints.tempRect1.set(0, 0, imageWidth, imageHeight);
            // Letterboxes the image by comparing aspect ratios. Example: an 800x480 view (1.667)
            // with a 640x480 image (1.333) gives actWidth = 640, drawn from x 80 to 720.
            if (fRatioCanvas >= fRatioImage) {
                int actWidth = (int)(view.width * fRatioImage / fRatioCanvas);
                paints.tempRect2.set(
                        (view.width - actWidth) / 2, 0,
                        (actWidth + view.width) / 2, view.height);
            } else {
                int actHeight = (int)(view.height * fRatioCanvas / fRatioImage);
                paints.tempRect2.set(
                        0, (view.height - actHeight) / 2,
                        view.width, (actHeight + view.height) / 2);
            }

            // Draw image
            canvas.drawBitmap(bitmap, paints.tempRect1, paints.tempRect2, paints.bitmapPaint);
            return;
        }

        // Draw bitmap and path being drawn
        canvas.save();
        // Scale is applied before translate, so the translation is in image pixels: screen =
        // (image - scroll) * factor. handleTouch applies the inverse.
        canvas.scale(zoomScales[zoomLevel], zoomScales[zoomLevel]);
        canvas.translate(-scrollX, -scrollY);

        // Choose bitmap paint depending on the smoothing setting and zoom level
        boolean special = (smoothBitmap == 2 && zoomLevel != 6) ||
                (smoothBitmap == 1 && (zoomLevel < 6 || zoomLevel == 7));

        // smoothBitmap 2 switches to bitmapPaint at every zoom except 1:1. smoothBitmap 1 switches
        // only when zoomed out or at √2.
        if (special) {
            canvas.drawBitmap(bitmap, 0, 0, paints.bitmapPaint);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, paints.fillPaint);
        }

        if(smoothPreviewPath) {
            canvas.drawPath(path, paints.smoothPreviewPaint);
        } else {
            canvas.drawPath(path, paints.previewPaint);
        }
        canvas.restore();
    }

    /**
     * Handle touch on canvas
     */
    public void handleTouch(MotionEvent event) {

        // In fit-to-view mode touches do not edit; only the release acts.
        if (fitToView) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                view.mainMenu.setFullScreen(false);
            }
            return;
        }

        // Process touch input differently depending on tool
        float factor = zoomScales[zoomLevel];
        int screenX = (int) event.getX();
        int screenY = (int) event.getY();
        // view = screen / factor, and touch adds the scroll. Example: factor 2 and scroll (100,50)
        // map screen (300,200) to view (150,100) and image (250,150).
        int viewX = (int) (event.getX() / factor);
        int viewY = (int) (event.getY() / factor);
        int touchX = (int) (event.getX() / factor + scrollX);
        int touchY = (int) (event.getY() / factor + scrollY);

        switch (event.getAction()) {

            // Mouse down
            case MotionEvent.ACTION_DOWN:
                if (view.toolBar.selectedTool == 4) {
                    // Save touchX position in window for window move
                    dragTouchX = viewX;
                    dragTouchY = viewY;
                } else if (view.toolBar.selectedTool == 5) {
                    // Color picker
                    if (touchX >= 0 && touchY >= 0 && touchX < imageWidth && touchY < imageHeight) {
                        pickedColor = bitmap.getPixel(touchX, touchY);
                        view.toolBar.invalidate();
                    }
                } else {
                    // Normal painting operation
                    // Clear path for future drawing
                    path.reset();
                    // The start point is nudged up by 0.001 so that a tap without movement still
                    // has a segment to stroke. The +0.5 aims at the pixel centre.
                    path.moveTo(touchX + 0.5f, touchY - 0.001f + 0.5f);
                    path.lineTo(touchX + 0.5f, touchY + 0.5f);

                    // Save starting position for line
                    lastX = touchX;
                    lastY = touchY;

                    // Reset dirty area
                    dirtyLeft = imageWidth;
                    dirtyRight = 0;
                    dirtyTop = imageHeight;
                    dirtyBottom = 0;

                    requestRedraw();

                    // Expand dirty area for redrawing
                    int wd = (int) strokeWidth + 2;

                    if (dirtyLeft > touchX - wd) {
                        dirtyLeft = touchX - wd;
                    }
                    if (dirtyRight < touchX + wd) {
                        dirtyRight = touchX + wd;
                    }
                    if (dirtyTop > touchY - wd) {
                        dirtyTop = touchY - wd;
                    }
                    if (dirtyBottom < touchY + wd) {
                        dirtyBottom = touchY + wd;
                    }
                }
                break;

            // Mouse move
            case MotionEvent.ACTION_MOVE:
                if (view.toolBar.selectedTool == 4) {
                    // Window drag
                    scrollX =  (scrollOriginX + dragTouchX) - viewX ;
                    scrollY =  (scrollOriginY + dragTouchY) - viewY ;
                    clampScroll(viewX, viewY, true);
                    requestRedraw();
                } else if (view.toolBar.selectedTool == 5) {
                    // Color picker
                    if (touchX >= 0 && touchY >= 0 && touchX < imageWidth && touchY < imageHeight) {
                        if (pickedColor != bitmap.getPixel(touchX, touchY)) {
                            pickedColor = bitmap.getPixel(touchX, touchY);
                            view.toolBar.invalidate();
                        }
                    }
                } else {
                    // Draw point on path if touchX wasn't just clicked here last time
                    int dX = Math.abs(touchX - lastX);
                    int dY = Math.abs(touchY - lastY);

                    // Only add a point after moving more than two screen pixels
                    float limit = 2.0f / zoomScales[zoomLevel];
                    if (dX > limit || dY > limit) {
                        // Expand dirty area for redrawing
                        int wd = (int) strokeWidth + 2;
                        if (dirtyLeft > touchX - wd) {
                            dirtyLeft = touchX - wd;
                        }
                        if (dirtyRight < touchX + wd) {
                            dirtyRight = touchX + wd;
                        }
                        if (dirtyTop > touchY - wd) {
                            dirtyTop = touchY - wd;
                        }
                        if (dirtyBottom < touchY + wd) {
                            dirtyBottom = touchY + wd;
                        }

                        // Below 5,000,000 square pixels the stroke stays a preview only. At or
                        // above that, the chunk is committed to the bitmap. For example, a
                        // 2000x2500 box reaches the limit.
                        if ((dirtyRight - dirtyLeft) * (dirtyBottom - dirtyTop) < 5000000) {
                            // Area is small enough to keep extending the preview path
                            if(quadraticPath) {
                                // Bezier line
                                path.quadTo(lastX + 0.5f, lastY + 0.5f, (lastX + touchX) / 2 + 0.5f, (lastY + touchY) / 2 + 0.5f);
                            } else {
                                // Normal line
                                path.lineTo(touchX + 0.5f, touchY + 0.5f);
                            }

                            lastX = touchX;
                            lastY = touchY;

                            requestRedraw();
                            return;
                        }

                        // Draw on bitmap
                        if (dirtyLeft < 0) {
                            dirtyLeft = 0;
                        }
                        if (dirtyRight >= imageWidth) {
                            dirtyRight = imageWidth - 1;
                        }
                        if (dirtyTop < 0) {
                            dirtyTop = 0;
                        }
                        if (dirtyBottom >= imageHeight) {
                            dirtyBottom = imageHeight - 1;
                        }

                        // Cache previous region of image before making line to it
                        view.bitmapCache.cacheRegion(bitmap, dirtyLeft, dirtyTop, dirtyRight + 1, dirtyBottom + 1);

                        // Add last segment to image
                        path.lineTo(touchX + 0.5f, touchY + 0.5f);
                        canvas.drawPath(path, paints.bitmapStrokePaint);

                        // Clear path for future drawing
                        path.reset();

                        modified = true;

                        // Clear path for future drawing
                        path.reset();
                        // The next chunk restarts at the current point, so the stroke continues
                        // from where the committed part ended.
                        path.moveTo(touchX + 0.5f, touchY - 0.001f + 0.5f);
                        path.lineTo(touchX + 0.5f, touchY + 0.5f);

                        // Save point as last point on line
                        lastX = touchX;
                        lastY = touchY;

                        // Reset dirty area
                        dirtyLeft = imageWidth;
                        dirtyRight = 0;
                        dirtyTop = imageHeight;
                        dirtyBottom = 0;

                        requestRedraw();

                        // Expand dirty area for redrawing
                        if (dirtyLeft > touchX - wd) {
                            dirtyLeft = touchX - wd;
                        }
                        if (dirtyRight < touchX + wd) {
                            dirtyRight = touchX + wd;
                        }
                        if (dirtyTop > touchY - wd) {
                            dirtyTop = touchY - wd;
                        }
                        if (dirtyBottom < touchY + wd) {
                            dirtyBottom = touchY + wd;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (view.toolBar.selectedTool == 4) {
                    // Apply the final drag position
                    scrollX =  (scrollOriginX + dragTouchX) - viewX ;
                    scrollY =  (scrollOriginY + dragTouchY) - viewY ;
                    clampScroll(viewX, viewY, true);
                    // The final position becomes the origin for the next drag.
                    scrollOriginX = scrollX;
                    scrollOriginY = scrollY;
                    requestRedraw();
                } else if (view.toolBar.selectedTool == 5) {
                    // Color picker
                    if (touchX >= 0 && touchY >= 0 && touchX < imageWidth && touchY < imageHeight) {
                        // Check whether picked color changed this frame
                        if (pickedColor != bitmap.getPixel(touchX, touchY)) {
                            pickedColor = bitmap.getPixel(touchX, touchY);
                            view.toolBar.invalidate();
                        }

                        // Put picked color into a cell with the same color or an empty cell;
                        // otherwise into the empty cell nearest to the selected one, and with no
                        // empty cell into the selected one
                        boolean skipped = true;
                        // Reuses the first cell that already holds the picked colour or is empty
                        // (0).
                        for (int i = 0; i < view.paletteGrid.cellCount; i++) {
                            if (pickedColor == view.palette.colors[i] || view.palette.colors[i] == 0) {
                                view.paletteGrid.setColorAt(i, pickedColor);
                                skipped = false;
                                break;
                            }
                        }

                        if (skipped) {
                            boolean placed = false;
                            for (int i = 0; i < view.paletteGrid.cellCount; i++) {
                                int cell = view.palette.selected - i;
                                if (cell < 0) {
                                    cell = 0;
                                }
                                if (view.palette.colors[cell] == 0) {
                                    view.paletteGrid.setColorAt(cell, pickedColor);
                                    placed = true;
                                    break;
                                }
                                cell = view.palette.selected + i;
                                if (cell >= view.paletteGrid.cellCount) {
                                    cell = view.paletteGrid.cellCount - 1;
                                }
                                if (view.palette.colors[cell] == 0) {
                                    view.paletteGrid.setColorAt(cell, pickedColor);
                                    placed = true;
                                    break;
                                }
                            }

                            if (!placed) {
                                view.palette.colors[view.palette.selected] = pickedColor;
                                setColor(pickedColor);
                                view.palette.invalidate();
                            }
                        }
                        // Every release inside the image switches the toolbar to tool 6.
                        view.toolBar.selectedTool = 6;
                        view.toolBar.invalidate();
                    }
                } else {
                    // Common case - finger is released

                    if (dirtyLeft < 0) {
                        dirtyLeft = 0;
                    }
                    if (dirtyRight >= imageWidth) {
                        dirtyRight = imageWidth - 1;
                    }
                    if (dirtyTop < 0) {
                        dirtyTop = 0;
                    }
                    if (dirtyBottom >= imageHeight) {
                        dirtyBottom = imageHeight - 1;
                    }

                    // Cache previous region of image before painting in it
                    view.bitmapCache.cacheRegion(bitmap, dirtyLeft, dirtyTop, dirtyRight + 1, dirtyBottom + 1);

                    // Draw remaining path
                    path.lineTo(touchX + 0.5f, touchY + 0.5f);
                    canvas.drawPath(path, paints.bitmapStrokePaint);
                    path.reset();

                    // Notify interface
                    requestRedraw();
                    modified = true;
                }
                break;
        }
    }

    /**
     * Update brush width after zoom factor changed
     */
    public void updateStrokeWidth() {
        // Dividing by zoom keeps the brush a constant size on screen. Example: size 4.0, density 2
        // and zoom 2 give 4 image pixels, shown as 8 screen pixels. Call this again after
        // zoomLevel or brushSizeIndex changes.
        strokeWidth = brushSizes[brushSizeIndex] * density / zoomScales[zoomLevel];

        paints.previewPaint.setStrokeWidth(strokeWidth);
        paints.smoothPreviewPaint.setStrokeWidth(strokeWidth);
        paints.bitmapStrokePaint.setStrokeWidth(strokeWidth);

        applyColors();
    }

    /**
     * Notify paint view of data changes
     */
    public void requestRedraw() {
        // Invalidates the whole view; the dirty box is not passed on.
        view.invalidate();
    }
}
