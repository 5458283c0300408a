/*
 * Tests the palette bar, the full palette grid and the colour editor by sending touches and key
 * presses to the running app, then checking the view's mode, the bar's selected index and stored
 * colours, and the brush colour. Each test calls start() first, and later steps depend on the
 * state that earlier steps in the same test leave behind.
 */
package com.garnobex.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Test;

public class PaletteTest extends AppTest {

    /**
     * Returns the x of the centre of a visible cell; for example, with startX 10 and cellWidth 40,
     * cell 2 gives 10 + 80 + 20 = 110.
     */
    float cellX(int cell) {
        return app.paletteBar.startX + cell * app.paletteBar.cellWidth + app.paletteBar.cellWidth / 2;
    }

    /**
     * Presses and releases on the same spot, with 800 ms of idle time between them, so the bar
     * sees a held press rather than a tap.
     */
    void longPressCell(int cell) {
        touch(app.paletteBar, MotionEvent.ACTION_DOWN, cellX(cell), 30);
        idle(800);
        touch(app.paletteBar, MotionEvent.ACTION_UP, cellX(cell), 30);
    }

    @Test
    public void paletteRowPicksLongPressEditsAndTheButtonTogglesTheFullPalette() {
        start();
        tap(app.paletteBar, cellX(2), 30);
        assertEquals(2, app.paletteBar.selected);
        assertEquals(PaletteView.DEFAULT_COLORS[2], view.paintCanvas.color);

        longPressCell(4);
        // The long press opens mode 1 with the editor loaded with that cell's colour; mode is
        // reset by hand afterwards so the next taps reach the bar.
        assertEquals(1, view.mode);
        assertEquals(PaletteView.DEFAULT_COLORS[4], view.colorPicker.color);
        view.mode = 0;

        // The toggle button sits just past the last visible cell, after a 4-pixel gap; this is the
        // x of its centre.
        float button = app.paletteBar.startX + app.paletteBar.visibleCount * app.paletteBar.cellWidth + 4 + app.paletteBar.cellWidth / 2;
        tap(app.paletteBar, button, 30);
        assertEquals(2, view.mode);
        tap(app.paletteBar, button, 30);
        assertEquals(0, view.mode);

        // With the bar scrolled by 25, a drag released over visible cell 8 selects index 25 + 8 =
        // 33, so selection follows the release point, not the press point.
        app.paletteBar.scrollOffset = 25;
        drag(app.paletteBar, cellX(2), 30, cellX(8), 30);
        assertEquals(33, app.paletteBar.selected);
        assertEquals(0xff000000, view.paintCanvas.color);
    }

    @Test
    public void fullPalettePicksOnTouchReturnsOnReleaseAndEditsOnLongPress() {
        start();
        // The menu key opens mode 2, the full palette; its hint shows the first time.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
        PaletteGrid grid = view.paletteGrid;
        assertTrue(grid.showHint);
        // These coordinates are 1.5 cells in from the grid's origin, with y shifted past a
        // 10-pixel top margin, which is the centre of row 1, column 1, that is index 1 + columns.
        float x = grid.originX + grid.cellWidth * 1.5f;
        float y = 10 + grid.cellHeight * 1.5f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(1 + grid.columns, app.paletteBar.selected);
        touch(view, MotionEvent.ACTION_UP, x, y);
        assertEquals(0, view.mode);
        // The first press selects on touch-down and closes the grid on release; the idle lets
        // pending work finish before the grid is reopened.
        idle(500);

        main.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A held press keeps mode 2 at 400 ms and switches to the editor (mode 1) by 800 ms;
        // savedMode 2 records that the editor was opened from the grid.
        idle(400);
        assertEquals(2, view.mode);
        idle(400);
        assertEquals(1, view.mode);
        assertFalse(grid.showHint);
        assertEquals(2, view.colorPicker.savedMode);
    }

    @Test
    public void colourEditorNewColourAppliesAndOldColourLeavesBoth() {
        start();
        ColorPicker picker = view.colorPicker;
        longPressCell(2);
        Bitmap editor = drawn(view);
        // This is the left edge of the tab strip plus one scale unit, giving a point inside the
        // first tab's icon whose pixel colour is checked.
        float tabIcon = (int) (picker.width * 0.2f) - (int) (2 * picker.scale) - (int) (picker.scale * 17) + picker.scale;
        LifecycleTest.assertColour(0xffe53935, editor.getPixel((int) (tabIcon + 2.5f * picker.scale), (int) (5 * picker.scale + 3 * picker.scale)));
        float tabWidth = (int) (picker.scale * 18);
        float tabLeft = (int) (picker.width * 0.2f) - (int) (2 * picker.scale) - (int) (picker.scale * 17);
        float swatchY = (int) (picker.height * 0.79f);
        // Tabs are 18 scale units wide; each tap lands 20 pixels inside a tab and must make that
        // tab's index the picker mode.
        for (int tab = 0; tab < 3; tab++) {
            tap(view, tabLeft + tab * tabWidth + 20, picker.scale * 8);
            assertEquals(tab, picker.mode);
        }
        // A tap inside the colour area changes the picker's colour; 98 taps a point 50 pixels
        // further right and down for the second edit.
        tap(view, (int) (picker.width * 0.63f), (int) (picker.height * 0.55f));
        int edited = picker.color;
        assertNotEquals(PaletteView.DEFAULT_COLORS[2], edited);
        // The swatch row lies at 79% of the height; a tap just right of 20% of the width applies
        // the edited colour to both cell 2 and the brush.
        tap(view, (int) (picker.width * 0.2f) + 3 * picker.scale, swatchY);
        assertEquals(0, view.mode);
        assertEquals(edited, app.paletteBar.colors[2]);
        assertEquals(edited, view.paintCanvas.color);

        longPressCell(3);
        tap(view, (int) (picker.width * 0.63f) + 50, (int) (picker.height * 0.55f) + 50);
        assertNotEquals(PaletteView.DEFAULT_COLORS[3], picker.color);
        // A tap just left of the same split closes the editor but leaves cell 3 and the brush at
        // their old colour.
        tap(view, (int) (picker.width * 0.2f) - 3 * picker.scale, swatchY);
        assertEquals(0, view.mode);
        assertEquals(PaletteView.DEFAULT_COLORS[3], app.paletteBar.colors[3]);
        assertEquals(PaletteView.DEFAULT_COLORS[3], view.paintCanvas.color);
    }
}
