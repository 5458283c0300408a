/*
 * Robolectric tests of drawing on the paint view: strokes, the commit of a long stroke before
 * release, undo, zoom, scrolling, the colour dropper and the size and opacity panel. Each test
 * drives the view with AppTest's touch, drag and tool helpers, then reads pixels and fields of
 * view.paintCanvas and the palette bar. At the start zoom the tests take screen and image pixels
 * as equal on the 800x480 canvas.
 */
package com.garnobex.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

import java.util.Arrays;

public class PaintingTest extends AppTest {

    @Test
    public void aStrokeDrawsInTheChosenColourAndABezierStrokeToo() {
        start();
        // The default colour is red, and the stroke covers row 100 but not row 300.
        drag(view, 100, 100, 200, 100);
        assertEquals(0xffff0000, view.paintCanvas.bitmap.getPixel(150, 100));
        assertEquals(0xffffffff, view.paintCanvas.bitmap.getPixel(150, 300));
        assertTrue(view.paintCanvas.modified);

        // With quadraticPath on, the stroke is drawn as curves and still marks its middle.
        view.paintCanvas.quadraticPath = true;
        drag(view, 100, 300, 300, 300);
        assertEquals(0xffff0000, view.paintCanvas.bitmap.getPixel(200, 300));
    }

    @Test
    public void aLargeStrokeIsCommittedInChunksBeforeRelease() {
        start();
        // Zoom level 0 with updateStrokeWidth gives a wider brush, since each zoom-in step divides
        // the stroke width by the square root of 2.
        view.paintCanvas.zoomLevel = 0;
        view.paintCanvas.updateStrokeWidth();
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        for (int i = 1; i <= 10; i++) touch(view, MotionEvent.ACTION_MOVE, 10 + 40 * i, 10 + 20 * i);
        assertTrue(view.paintCanvas.modified);
        // Reads image pixel (80, 80), eight times the first touch, while the stroke is still held
        // down.
        assertEquals(0xffff0000, view.paintCanvas.bitmap.getPixel(10 * 8, 10 * 8));
    }

    @Test
    public void undoDropsAPendingPathElsePastesBackTheLastRegion() {
        start();
        drag(view, 100, 100, 200, 100);
        // Tool row 1 undoes; the first undo pastes white back over the committed stroke.
        tool(1);
        assertEquals(0xffffffff, view.paintCanvas.bitmap.getPixel(150, 100));

        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        // A down and a move leave a pending path, and the next undo only empties it.
        touch(view, MotionEvent.ACTION_MOVE, 150, 200);
        assertFalse(view.paintCanvas.path.isEmpty());
        tool(1);
        assertTrue(view.paintCanvas.path.isEmpty());
    }

    @Test
    public void zoomStepsKeepTheViewCentredAndScaleTheBrush() {
        start();
        // The image x at the middle of the view before zooming.
        float centre = view.paintCanvas.scrollX + view.width / 2f;
        tool(3);
        assertEquals(7, view.paintCanvas.zoomLevel);
        // Level 7 gives a stroke width of 4 * 5 / 1.414, about 14.14.
        assertEquals(4.0f * 5 / 1.414f, view.paintCanvas.strokeWidth, 0.01f);
        // At scale 1.414, half the view spans width / 2 / 1.414 image pixels, so the centre stays
        // within 2 pixels.
        assertEquals(centre, view.paintCanvas.scrollX + view.width / 2f / 1.414f, 2);
        for (int i = 8; i < PaintCanvas.zoomScales.length; i++) {
            float before = view.paintCanvas.strokeWidth;
            tool(3);
            // Each further step up to the last zoomScales entry divides the width by the square
            // root of 2.
            assertEquals(before / Math.sqrt(2), view.paintCanvas.strokeWidth, before * 0.001f);
        }
        // Twenty zoom-out steps stop at level 2.
        for (int i = 0; i < 20; i++) tool(2);
        assertEquals(2, view.paintCanvas.zoomLevel);
    }

    @Test
    public void moveDragScrollsClampedToTheView() {
        start();
        tool(4);
        drag(view, 400, 200, 300, 150);
        // Dragging by (-100, -50) scrolls the image by (+100, +50).
        assertEquals(100, view.paintCanvas.scrollX);
        assertEquals(50, view.paintCanvas.scrollY);
        drag(view, 700, 400, 0, 0);
        // The scroll is capped at the image size less three quarters of the view; a 700-wide view
        // would give 800 - 525 = 275.
        assertEquals(800 - (int) (view.width * 3 / 4f), view.paintCanvas.scrollX);
        assertEquals(480 - (int) (view.height * 3 / 4f), view.paintCanvas.scrollY);
    }

    @Test
    public void dropperPutsThePickedColourInTheSameOrAnEmptyCell() {
        start();
        tool(5);
        // Picking white selects cell 29, sets the colour and moves the toolbar to tool 6.
        tap(view, 300, 300);
        assertEquals(29, app.paletteBar.selected);
        assertEquals(0xffffffff, view.paintCanvas.color);
        assertEquals(6, app.toolBar.selectedTool);

        view.paintCanvas.bitmap.eraseColor(0xff123456);
        tool(5);
        // A colour found in no cell is put into cell 30 and selected.
        tap(view, 300, 300);
        assertEquals(30, app.paletteBar.selected);
        assertEquals(0xff123456, app.paletteBar.colors[30]);
        assertEquals(0xff123456, view.paintCanvas.color);

        // With every cell set to 0xff010101, the picked colour still lands in cell 30.
        Arrays.fill(app.paletteBar.colors, 0xff010101);
        view.paintCanvas.bitmap.eraseColor(0xff654321);
        tool(5);
        tap(view, 300, 300);
        assertEquals(0xff654321, app.paletteBar.colors[30]);
        assertEquals(0xff654321, view.paintCanvas.color);
    }

    @Test
    public void sizePanelSetsTheBrushSizeAndTheSliderTheOpacityInStepsOf15() {
        start();
        tool(7);
        assertTrue(view.overlayEnabled);
        AlphaPalettePanel panel = view.overlay;
        // The panel's top row lies two cells above the bottom edge.
        int top = view.height - 2 * panel.cellSize;
        // The cell at column 2 of the lower row sets brush size 7, a width of 8 * 5, and closes
        // the panel.
        tap(view, panel.cellSize * 2.5f, top + panel.cellSize * 1.5f);
        assertEquals(7, view.paintCanvas.brushSizeIndex);
        assertEquals(8.0f * 5, view.paintCanvas.strokeWidth, 0.01f);
        assertFalse(view.overlayEnabled);

        tool(7);
        // A tap at the middle of the slider, just above the panel, sets opacity 135, or 9 steps of
        // 15.
        tap(view, panel.sliderX + panel.sliderWidth / 2, top - panel.sliderHeight / 2);
        assertEquals(135, view.paintCanvas.opacity);
        drag(view, 100, 100, 200, 100);
        int blended = view.paintCanvas.bitmap.getPixel(150, 100);
        // At that opacity the red stroke blends with the white, giving neither colour.
        assertTrue(blended != 0xffff0000 && blended != 0xffffffff);
    }
}
