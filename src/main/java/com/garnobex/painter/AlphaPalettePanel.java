/*
 * Draws and handles touches for a tool panel in the bottom-left corner of the PaintView: a
 * two-row, five-column grid of brush-size cells with a horizontal opacity slider band directly
 * above it. draw lays both out from the view height and cellSize, marking the touched cell and the
 * current brush. onTouch maps a touch to a brush index or a snapped opacity, writes it to
 * view.paintCanvas and invalidates the views. selectedIndex and sliderActive carry a drag across
 * events, so a gesture that starts on the grid stays a grid gesture and one that starts on the
 * slider stays a slider gesture until ACTION_UP.
 */
package com.garnobex.painter;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class AlphaPalettePanel {

    private PaintResources paints;
    private PaintView view;
    private float density;
    public int margin;
    public int cellSize;
    /**
     * Grid cell under the finger during a grid drag, or -1 when none; draw highlights it and
     * onTouch uses it to keep following moves.
     */
    public int selectedIndex;
    public int sliderX;
    public int sliderWidth;
    public int sliderHeight;
    /**
     * Set from the first slider touch until ACTION_UP, so moves that drift down over the grid
     * still adjust opacity.
     */
    public boolean sliderActive;

    public AlphaPalettePanel(PaintResources paints, PaintView view) {
        selectedIndex = -1;
        sliderActive = false;
        this.paints = paints;
        this.view = view;
        density = view.density;
        margin = (int)(density / 2.0F);
        int maxBrushWidth = (int)(PaintCanvas.brushSizes[PaintCanvas.brushSizes.length - 1] * density);
        // Cells fit the widest brush circle plus padding; for example density 2 and a largest
        // brush size of 20 give 40 + 4 + 4 = 48 px.
        cellSize = maxBrushWidth + (int)(2.0F * density) + 4;
        this.sliderX = cellSize + (int)(5.0F * density);
        // The slider starts one cell plus 5 density units in and ends 5 density units short of the
        // panel's right edge at 5 * cellSize.
        sliderWidth = cellSize * 4 - (int)(density * 10);
        sliderHeight = (int)(0.667F * cellSize);
    }

    public void draw(Canvas canvas) {
        int height = view.height;
        int brushIndex = view.paintCanvas.brushSizeIndex;
        // The background covers the slider band and both grid rows, measured up from the bottom of
        // the view.
        paints.tempRect1.set(0, height - 2 * cellSize - sliderHeight, 5 * cellSize, height);
        canvas.drawRect(paints.tempRect1, paints.panelFillPaint);
        int halfCell = cellSize / 2;
        paints.brushPaint.setColor(paints.grayStrokePaint.getColor());

        int i = 0;
        while (i < PaintCanvas.brushSizes.length) {
            int col = i % 5;
            int row = i / 5;
            // Row 0 sits two cells above the bottom and row 1 one cell above; margin and the extra
            // pixel keep neighbouring outlines apart.
            paints.tempRect1.set(col * cellSize + margin,
                height + (row - 2) * cellSize + margin + 1,
                col * cellSize + cellSize - margin - 1,
                height + (row - 2 + 1) * cellSize - margin);
            if (i == selectedIndex) {
                canvas.drawRect(paints.tempRect1, paints.grayFillPaint);
            } else if (i == brushIndex) {
                canvas.drawRect(paints.tempRect1, paints.darkFillPaint);
            } else {
                canvas.drawRect(paints.tempRect1, paints.backgroundFillPaint);
            }
            canvas.drawRect(paints.tempRect1, paints.blackStrokePaint);
            float cx = col * cellSize + halfCell;
            float cy = height + (row - 2 + 1) * cellSize - halfCell;
            // Radius is half the brush size in pixels, so each circle shows the real stroke
            // diameter.
            float radius = PaintCanvas.brushSizes[i] * density / 2.0F;
            canvas.drawCircle(cx, cy, radius, paints.brushPaint);
            i++;
        }

        int barY = height - 2 * cellSize - sliderHeight;
        int centerY = barY + sliderHeight / 2;
        paints.tempRect1.set(sliderX - (int)(3.0F * density),
            centerY - (int) density * 2,
            sliderX + sliderWidth + (int)(3.0F * density),
            centerY + (int) density * 2);
        canvas.drawRect(paints.tempRect1, paints.backgroundFillPaint);
        canvas.drawRect(paints.tempRect1, paints.blackStrokePaint);
        // Knob position is linear in opacity: 0 puts it at sliderX and 255 at sliderX +
        // sliderWidth.
        int knobX = sliderX + (view.paintCanvas.opacity * sliderWidth) / 255;
        paints.tempRect1.set(knobX - (int)(2.0F * density),
            centerY - (int) density * 4,
            knobX + (int)(2.0F * density),
            centerY + (int) density * 4);
        canvas.drawRect(paints.tempRect1, paints.darkFillPaint);
        canvas.drawRect(paints.tempRect1, paints.blackStrokePaint);
        paints.blackPaint.setTextSize(3.5F * density);
        String label = view.state.language == 0 ? "Alpha" : "Альфа";
        canvas.drawText(label, 2.0F * density, centerY + 1.5F * density, paints.blackPaint);
    }

    public boolean onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        // Grid branch: a new touch inside the two rows starts a grid drag, and later events
        // continue it only while selectedIndex is set and the finger stays within the grid bounds.
        if (y >= view.height - 2 * cellSize && x <= 5 * cellSize && (action == MotionEvent.ACTION_DOWN || selectedIndex > -1)) {
            // Column and row are clamped so edge touches still land in the 5 by 2 grid; for
            // example cellSize 48, height 480 and a touch at (110, 460) give col 2, relY 76, row 1
            // and index 7.
            int col = (int)(x / cellSize);
            if (col < 0) {
                col = 0;
            } else if (col >= 5) {
                col = 4;
            }
            float relY = y - view.height + 2 * cellSize;
            int row = (int)(relY / cellSize);
            if (row < 0) {
                row = 0;
            } else if (row >= 2) {
                row = 1;
            }
            int newIndex = col + (row * 5);
            selectedIndex = newIndex;
            if (newIndex != view.paintCanvas.brushSizeIndex) {
                view.paintCanvas.brushSizeIndex = newIndex;
                view.paintCanvas.updateStrokeWidth();
                view.toolBar.invalidate();
            }
            view.invalidate();
        } else if (y >= view.height - 2 * cellSize - sliderHeight && x <= 5 * cellSize && (action == MotionEvent.ACTION_DOWN || sliderActive) && selectedIndex == -1) {
            sliderActive = true;
            // Maps x linearly so sliderX gives 0 and sliderX + sliderWidth gives 255 before
            // clamping.
            int sliderVal = ((int)x - sliderX) * 255 / sliderWidth;
            if (sliderVal < 0) {
                sliderVal = 0;
            } else if (sliderVal > 255) {
                sliderVal = 255;
            }
            // Snap the opacity to steps of 15
            int opacity = (sliderVal + 8) / 15 * 15;
            if (opacity != view.paintCanvas.opacity) {
                view.paintCanvas.opacity = opacity;
                view.paintCanvas.updateStrokeWidth();
                view.invalidate();
                view.toolBar.invalidate();
            }
        }

        // Returning false lets the caller pass events this panel did not take to other handlers.
        if (selectedIndex <= -1 && !sliderActive) {
            return false;
        }
        // Lifting the finger ends whichever drag is active; ending a grid drag also turns off the
        // view's overlay.
        if (action == MotionEvent.ACTION_UP) {
            if (selectedIndex > -1) {
                selectedIndex = -1;
                view.overlayEnabled = false;
                view.toolBar.invalidate();
                view.invalidate();
            }
            sliderActive = false;
        }
        return true;
    }
}
