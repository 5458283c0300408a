/*
 * A vertical tool strip drawn and hit-tested from ROW_OFFSETS. Its touches change shared PaintView
 * state: the selected tool, zoom and scroll, the overlay flag, the picked colour, a restore from
 * the bitmap cache, and the main menu. Rows 0 to 6 show icon tiles, and row 7 is a double-height
 * preview of the brush or of the picked colour. onSizeChanged shrinks cellSize so that the rows
 * fit the view. paintSet paints are shared, so colours changed while drawing are set back
 * afterwards.
 */
package com.garnobex.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class ToolbarView extends View {

    /**
     * Row tops in quarter cells: row i starts at ROW_OFFSETS[i] * cellSize / 4, so with cellSize
     * 36 the rows begin at 0, 45, 90, 126, 171, 207, 243, 288 and 324. Rows are one cell high with
     * gaps after some of them, and index 8 is the lower half of the double-height row 7.
     */
    public final static int ROW_OFFSETS[] = {0, 5, 10, 14, 19, 23, 27, 32, 36};

    public float density;
    public PaintView editor;

    private PaintResources paintSet;
    public int toolSize;
    public int viewWidth;
    public int viewHeight;
    public int cellSize;
    /**
     * Index of the highlighted tool row; this class assigns it only 4, 5 or 6, and it starts at 6.
     */
    public int selectedTool = 6;
    public int pressedTool = -1;
    public int margin;

    public ToolbarView(Context context, PaintResources paintSet, PaintView painter) {
        super(context);
        this.paintSet = paintSet;
        this.editor = painter;
        density = paintSet.density;
        toolSize = (int) (12 * density);
        viewWidth = toolSize;
        cellSize = (int) (12 * density);
        margin = (int) (density / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Icons are 90% of a cell, but sizes from 55 to 80 are cut to 54, the tile size in the
        // icon bitmap, so those icons draw unscaled.
        int iconSize = (int) (cellSize * 0.90f);
        if (iconSize > 54 && iconSize < 81) {
            iconSize = 54;
        }
        canvas.drawColor(paintSet.backgroundColor);
        // The preview row 7 is drawn only in mode 0 with tool 5 or 6.
        int itemCount = (editor.mode == 0 && (selectedTool == 6 || selectedTool == 5)) ? 8 : 7;
        for (int i = 0; i < itemCount; i++) {
            int offset = ROW_OFFSETS[i] * cellSize / 4;
            if (i == 7) {
                paintSet.tempRect1.set(margin, margin + offset, viewWidth - margin - 1, offset + cellSize * 2 - margin - 1);
            } else {
                paintSet.tempRect1.set(margin, margin + offset, viewWidth - margin - 1, offset + cellSize - margin - 1);
            }
            if (i == pressedTool) {
                canvas.drawRect(paintSet.tempRect1, paintSet.grayFillPaint);
            } else if (i == selectedTool || (i == 7 && editor.overlayEnabled) || (i == 0 && editor.mode == 4)) {
                canvas.drawRect(paintSet.tempRect1, paintSet.darkFillPaint);
            }
            if (i == 7) {
                canvas.drawRect(paintSet.tempRect1, paintSet.blackStrokePaint);
                if (selectedTool == 6) {
                    // Clipping to the inside of the row keeps large brush circles from spilling
                    // over the border and onto the neighbouring rows.
                    canvas.save();
                    canvas.clipRect(
                        margin + 1,
                        margin + offset + 1,
                        viewWidth - margin - 2,
                        offset + cellSize * 2 - margin - 2
                    );
                    int brightness = editor.paintCanvas.color;
                    // A rough brightness: the largest of blue, red and twice green. For 0xFF406020
                    // that is max(0x20, 0x40, 0xC0) = 0xC0, which is above 0x80, so a black ring
                    // density / 3 wider is drawn under the brush circle to outline it.
                    brightness = Math.max(Math.max(brightness & 0xFF, (brightness & 0xFF0000) >> 16), (brightness & 0xFF00) >> 8 << 1);
                    if (brightness > 0x80) {
                        paintSet.brushPaint.setColor(0xFF000000);
                        canvas.drawCircle(viewWidth / 2, offset + cellSize, PaintCanvas.brushSizes[editor.paintCanvas.brushSizeIndex] * density / 2 + density / 3, paintSet.brushPaint);
                    }
                    paintSet.brushPaint.setColor(editor.paintCanvas.color);
                    canvas.drawCircle(viewWidth / 2, offset + cellSize, PaintCanvas.brushSizes[editor.paintCanvas.brushSizeIndex] * density / 2, paintSet.brushPaint);
                    canvas.restore();
                    paintSet.grayStrokePaint.setColor(0xFFCCCCCC);
                    if (editor.paintCanvas.opacity < 255) {
                        paintSet.blackPaint.setTextSize(density * 3);
                        // Opacity is shown as a percentage, so 128 gives 50%; a result of 0 is
                        // shown as 2%.
                        int opacity = editor.paintCanvas.opacity * 100 / 255;
                        if (opacity == 0) opacity = 2;
                        if (editor.paintCanvas.brushSizeIndex == PaintCanvas.brushSizes.length - 1 && brightness < 0xFF) {
                            // On the largest brush the text sits on the preview circle, so it
                            // switches to white.
                            paintSet.blackPaint.setColor(0xFFFFFFFF);
                        }
                        canvas.drawText(opacity + "%", paintSet.tempRect1.left + density, paintSet.tempRect1.bottom - density, paintSet.blackPaint);
                        paintSet.blackPaint.setColor(0xFF000000);
                    }
                } else {
                    paintSet.backgroundFillPaint.setColor(editor.paintCanvas.pickedColor);
                    canvas.drawRect(paintSet.tempRect1, paintSet.backgroundFillPaint);
                    paintSet.backgroundFillPaint.setColor(paintSet.backgroundColor);
                    canvas.drawRect(paintSet.tempRect1, paintSet.blackStrokePaint);
                }
            }
            if (i <= 6) {
                // Icon i is the 54x54 tile at x = 54 * i in buttonIconsBitmap, centred in its row;
                // the border is drawn afterwards so that it stays on top of the icon.
                paintSet.tempRect1.set(54 * i, 0, 54 * i + 54, 54);
                int xOffset = (viewWidth - iconSize) / 2;
                int yOffset = offset + (cellSize - iconSize) / 2;
                paintSet.tempRect2.set(xOffset, yOffset, xOffset + iconSize, yOffset + iconSize);
                canvas.drawBitmap(paintSet.buttonIconsBitmap, paintSet.tempRect1, paintSet.tempRect2, paintSet.smoothStrokePaint);
                offset = ROW_OFFSETS[i] * cellSize / 4;
                paintSet.tempRect1.set(margin, margin + offset, viewWidth - margin - 1, offset + cellSize - margin - 1);
                canvas.drawRect(paintSet.tempRect1, paintSet.blackStrokePaint);
            }
        }
        if (selectedTool == 4 && editor.mode == 0) {
            int offset = (int) (cellSize * 8.5f);
            // Image sizes of 1000 or more use the smaller text so that four digits fit the strip.
            // A wider image puts the width alone on the first line; otherwise the x ends the first
            // line.
            float textSize = Math.max(editor.paintCanvas.imageWidth, editor.paintCanvas.imageHeight) >= 1000 ? density * 3.5f : density * 4.5f;
            paintSet.blackPaint.setTextSize(textSize);
            if (editor.paintCanvas.imageWidth > editor.paintCanvas.imageHeight) {
                canvas.drawText("" + editor.paintCanvas.imageWidth, density / 2, offset, paintSet.blackPaint);
                canvas.drawText("x" + editor.paintCanvas.imageHeight, density / 2, offset + textSize, paintSet.blackPaint);
            } else {
                canvas.drawText(editor.paintCanvas.imageWidth + "x", density / 2, offset, paintSet.blackPaint);
                canvas.drawText("" + editor.paintCanvas.imageHeight, density / 2, offset + textSize, paintSet.blackPaint);
            }
            offset += textSize * 2.5f;
            textSize = density * 4.5f;
            paintSet.blackPaint.setTextSize(textSize);
            canvas.drawText("" + PaintCanvas.zoomLabels[editor.paintCanvas.zoomLevel], density / 2, offset, paintSet.blackPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewHeight = height;
        // The rows reach ten cells down (row 7 starts at eight and is two high), so cellSize drops
        // to a tenth of the height when they would not fit; for example, a 300-pixel view turns 36
        // into 30.
        if (cellSize * 10 > viewHeight) {
            cellSize = viewHeight / 10;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        editor.state.ads.refreshIfDue(editor.context);
        int hitTool = -1;
        int y = (int) event.getY();
        // The two halves of row 7 (indices 7 and 8) respond only in mode 0 with tool 6; otherwise
        // only rows 0 to 6 respond. A touch in a gap between rows leaves hitTool at -1.
        int itemCount = (editor.mode == 0 && selectedTool == 6) ? 9 : 7;
        for (int i = 0; i < itemCount; i++) {
            int offset = ROW_OFFSETS[i] * cellSize / 4;
            if (y >= offset && y < offset + cellSize) {
                hitTool = (i == 8) ? 7 : i;
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedTool = hitTool;
                // Tools 4, 5 and 6 become the selection. Tool 5 also resets the picked colour to
                // the background colour, and choosing 4 or 5 turns the overlay off.
                if (hitTool == 4 || hitTool == 5 || hitTool == 6) {
                    if (hitTool == 5) {
                        editor.paintCanvas.pickedColor = paintSet.backgroundColor;
                    }
                    if (hitTool != 6 && editor.overlayEnabled) {
                        editor.overlayEnabled = false;
                        editor.invalidate();
                    }
                    selectedTool = hitTool;
                } else if (hitTool == 2) {
                    // Zooming out stops at level 2. The scroll moves by offsetX - offsetX /
                    // sqrt(2), where offsetX = -(width / 2) / scale at the new level; for width
                    // 1080 and scale 2 that is -270 + 190.9, about -79. scrollOrigin then takes
                    // the clamped scroll.
                    if (editor.paintCanvas.zoomLevel > 2) {
                        editor.paintCanvas.zoomLevel--;
                        float scale = PaintCanvas.zoomScales[editor.paintCanvas.zoomLevel];
                        float offsetX = -editor.width / 2 / scale;
                        float offsetY = -editor.height / 2 / scale;
                        editor.paintCanvas.scrollX = (int) (editor.paintCanvas.scrollX + offsetX - offsetX / Math.sqrt(2));
                        editor.paintCanvas.scrollY = (int) (editor.paintCanvas.scrollY + offsetY - offsetY / Math.sqrt(2));
                        editor.paintCanvas.clampScroll(0, 0, false);
                        editor.paintCanvas.scrollOriginX = editor.paintCanvas.scrollX;
                        editor.paintCanvas.scrollOriginY = editor.paintCanvas.scrollY;
                        editor.paintCanvas.updateStrokeWidth();
                        editor.invalidate();
                    }
                } else if (hitTool == 3) {
                    // Zooming in stops at the last zoomScales entry. The scroll moves by offsetX -
                    // offsetX * sqrt(2), so an offsetX of -270 shifts it by about +112.
                    if (editor.paintCanvas.zoomLevel < PaintCanvas.zoomScales.length - 1) {
                        editor.paintCanvas.zoomLevel++;
                        float scale = PaintCanvas.zoomScales[editor.paintCanvas.zoomLevel];
                        float offsetX = -editor.width / 2 / scale;
                        float offsetY = -editor.height / 2 / scale;
                        editor.paintCanvas.scrollX = (int) (editor.paintCanvas.scrollX + offsetX - offsetX * Math.sqrt(2));
                        editor.paintCanvas.scrollY = (int) (editor.paintCanvas.scrollY + offsetY - offsetY * Math.sqrt(2));
                        editor.paintCanvas.clampScroll(0, 0, false);
                        editor.paintCanvas.scrollOriginX = editor.paintCanvas.scrollX;
                        editor.paintCanvas.scrollOriginY = editor.paintCanvas.scrollY;
                        editor.paintCanvas.updateStrokeWidth();
                        editor.invalidate();
                    }
                } else if (hitTool == 1) {
                    editor.bitmapCache.restoreTo(editor.paintCanvas);
                } else if (hitTool == 7) {
                    editor.overlayEnabled = !editor.overlayEnabled;
                    editor.invalidate();
                } else if (hitTool == 0) {
                    // In modes 0, 1 and 2 this button opens the menu. In any other mode it
                    // returns to the mode saved when the menu opened.
                    if (editor.mode == 0 || editor.mode == 2 || editor.mode == 1) {
                        editor.mainMenu.enterMenu();
                        editor.invalidate();
                    } else {
                        editor.mode = editor.mainMenu.savedMode;
                        editor.invalidate();
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressedTool = -1;
                invalidate();
                break;
        }
        // The event is always consumed, so this view keeps receiving the events of the gesture,
        // including ACTION_UP or ACTION_CANCEL, which clears the pressed row.
        return true;
    }
}
