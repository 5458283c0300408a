/*
 * Draws the palette as a full grid of colour cells and turns touches on it into selections,
 * long-press colour editing and stored colours. updateLayout derives the cell geometry from
 * editor.palette and must run before selectAt or drawGrid, which divide by cellWidth, cellHeight
 * and columns. A selection writes editor.palette.selected and scrollOffset, sets the paint colour
 * and redraws the palette, toolbar and editor, which keeps the strip palette in step with this
 * grid.
 */
package com.garnobex.painter;

import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;

public class PaletteGrid {

    public PaintResources paintSet;
    public PaintView editor;
    private Handler handler;

    public int padding;
    /**
     * Set on ACTION_DOWN and cleared on release or when the touch moves to another cell; the
     * delayed long-press runnable acts only while it is still true.
     */
    public boolean longPressPending = false;
    public int cellWidth;
    public int cellHeight;
    public int originX;
    public int columns;
    public int rows;
    public int cellCount;
    public boolean showHint = true;
    private float density;

    public PaletteGrid(PaintResources paintSet, PaintView editor) {
        this.paintSet = paintSet;
        this.editor = editor;
        this.density = editor.density;
        handler = new Handler();
    }

    /**
     * Maps a touch to a cell index. Column and row are clamped separately, and the index is then
     * clamped to cellCount - 1 because the last row can be partial. With originX 10, cellWidth 36,
     * cellHeight 47, density 3 and 29 columns, the point (100, 60) gives col 2, row (60 - 6) / 47
     * = 1, index 31.
     */
    private void selectAt(int x, int y) {
        int col = (x - originX) / cellWidth;
        if (col < 0) col = 0;
        else if (col >= columns) col = columns - 1;
        int row = (y - (int) (2 * density)) / cellHeight;
        if (row < 0) row = 0;
        else if (row >= rows) row = rows - 1;
        int index = col + row * columns;
        if (index < 0) index = 0;
        else if (index >= cellCount) index = cellCount - 1;
        if (editor.palette.selected != index) {
            longPressPending = false;
            editor.palette.selected = index;
            // Centres the strip palette on the selection, clamped to 0..cellCount - visibleCount;
            // for example, selected 31 with visibleCount 10 gives offset 26.
            editor.palette.scrollOffset = editor.palette.selected - editor.palette.visibleCount / 2;
            if (editor.palette.scrollOffset < 0) {
                editor.palette.scrollOffset = 0;
            } else if (editor.palette.scrollOffset > cellCount - editor.palette.visibleCount) {
                editor.palette.scrollOffset = cellCount - editor.palette.visibleCount;
            }
            // The alpha byte is forced to 0xFF, so the paint colour is always opaque.
            editor.paintCanvas.setColor(editor.palette.colors[editor.palette.selected] | 0xFF000000);
            editor.palette.invalidate();
            editor.toolBar.invalidate();
            invalidateView();
        }
    }

    public void invalidateView() {
        editor.invalidate();
    }

    /**
     * rows is the smaller of ceil(384 / columns) and what fits in the height, and cellCount is
     * capped at 384. Example with cellSize 36, startX 10, density 3 and a 1080x1920 view: columns
     * = 1060 / 36 = 29, cellHeight = 47, rows = min(412 / 29 = 14, 1882 / 47 = 40) = 14, and 29 *
     * 14 = 406 is capped to 384.
     */
    public void updateLayout(int viewWidth, int viewHeight) {
        cellWidth = editor.palette.cellSize;
        cellHeight = (int) (1.333f * editor.palette.cellSize);
        padding = (int) (density / 2);
        originX = editor.palette.startX;
        columns = (viewWidth - originX * 2) / editor.palette.cellSize;
        rows = Math.min((columns + 384 - 1) / columns, (viewHeight - cellHeight + (int) (3 * density)) / cellHeight);
        cellCount = columns * rows;
        if (cellCount > 384) {
            cellCount = 384;
        }
    }

    public void drawGrid(Canvas canvas) {
        canvas.drawColor(paintSet.grayColor);
        paintSet.tempRect2.set(0, 0, 32, 32);
        int row = 0, col = 0;
        for (int i = 0; i < cellCount; i++) {
            // Cells are laid out row by row from originX, starting 2 * density below the top;
            // selectAt removes the same offset.
            paintSet.tempRect1.set(originX + col * cellWidth, row * cellHeight + (int) (2 * density), originX + col * cellWidth + cellWidth, row * cellHeight + (int) (2 * density) + cellHeight);
            // an empty palette slot is drawn with a placeholder bitmap
            if (editor.palette.colors[i] == 0) {
                canvas.drawBitmap(paintSet.emptyColorBitmap, paintSet.tempRect2, paintSet.tempRect1, paintSet.smoothStrokePaint);
            } else {
                paintSet.cellFillPaint.setColor(editor.palette.colors[i]);
                canvas.drawRect(paintSet.tempRect1, paintSet.cellFillPaint);
            }
            canvas.drawRect(paintSet.tempRect1, paintSet.blackStrokePaint);
            if (++col >= columns) {
                col = 0;
                row++;
            }
        }
        // The selected cell is drawn again on top of the grid, grown by padding at the sides and
        // by twice padding above and below, so it overlaps its neighbours.
        col = editor.palette.selected % columns;
        row = editor.palette.selected / columns;
        paintSet.tempRect1.set(
            originX + col * cellWidth - padding,
            row * cellHeight + (int) (2 * density) - padding * 2,
            col * cellWidth + originX + cellWidth + padding,
            row * cellHeight + (int) (2 * density) + cellHeight + padding * 2
        );
        if (editor.palette.colors[editor.palette.selected] == 0) {
            canvas.drawBitmap(paintSet.emptyColorBitmap, paintSet.tempRect2, paintSet.tempRect1, paintSet.smoothStrokePaint);
        } else {
            paintSet.cellFillPaint.setColor(editor.palette.colors[editor.palette.selected]);
            canvas.drawRect(paintSet.tempRect1, paintSet.cellFillPaint);
        }
        canvas.drawRect(paintSet.tempRect1, paintSet.blackStrokePaint);
        if (showHint) {
            // Language 0 picks the first string; any other value picks the second.
            String hint = (editor.state.language == 0) ? "Long click - edit color of palette" : "Длинный клик - редактировать цвет палитры";
            int y = (int) (editor.height * 0.85f);
            int centerX = editor.width / 2;
            paintSet.blackPaint.setTextSize(3 * density);
            int halfWidth = (int) (paintSet.blackPaint.measureText(hint) / 2);
            // The hint box spans the measured text plus 2 * density on each side, with the
            // baseline at 85% of the editor height.
            paintSet.tempRect1.set(
                centerX - (int) (halfWidth + 2 * density),
                y - (int) (4 * density),
                centerX + (int) (halfWidth + 2 * density),
                y + (int) (1.8f * density)
            );
            canvas.drawRect(paintSet.tempRect1, paintSet.hintFillPaint);
            canvas.drawRect(paintSet.tempRect1, paintSet.blackStrokePaint);
            canvas.drawText(hint, centerX - halfWidth, y, paintSet.blackPaint);
        }
    }

    public void onTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectAt(x, y);
                // Set after selectAt, so the selection made by this press does not clear it.
                longPressPending = true;
                // Holding for 750 ms with no release and no change of cell opens colour editing.
                // The current mode is kept as savedMode, and the current colour is passed in.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (longPressPending) {
                            showHint = false;
                            editor.colorPicker.savedMode = editor.mode;
                            editor.colorPicker.color = editor.paintCanvas.color;
                            editor.colorPicker.applyMode();
                        }
                    }
                }, 750);
                break;
            case MotionEvent.ACTION_MOVE:
                selectAt(x, y);
                break;
            case MotionEvent.ACTION_UP:
                longPressPending = false;
                // Drops the pending long press so it cannot fire during a later press.
                handler.removeCallbacksAndMessages(null);
                selectAt(x, y);
                // On release the editor's mode is set to 0 and the toolbar is redrawn to match.
                editor.mode = 0;
                editor.toolBar.invalidate();
                invalidateView();
                break;
        }
    }

    /**
     * Stores color at the clamped index and selects it. Unlike selectAt, the colour is used as
     * given, without forcing alpha, and only the strip palette is invalidated.
     */
    public void setColorAt(int index, int color) {
        if (index < 0) index = 0;
        else if (index >= cellCount) index = cellCount - 1;
        editor.palette.colors[index] = color;
        editor.palette.selected = index;
        editor.paintCanvas.setColor(color);
        editor.palette.scrollOffset = editor.palette.selected - editor.palette.visibleCount / 2;
        if (editor.palette.scrollOffset < 0) {
            editor.palette.scrollOffset = 0;
        } else if (editor.palette.scrollOffset > editor.paletteGrid.cellCount - editor.palette.visibleCount) {
            editor.palette.scrollOffset = editor.paletteGrid.cellCount - editor.palette.visibleCount;
        }
        editor.palette.invalidate();
    }
}
