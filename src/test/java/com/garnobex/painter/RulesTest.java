/*
 * Pins down individual rules of the app, each in its own test: how a small image is centred, how
 * the full palette clamps touches and indices, the colour conversion maths, the menu when ads are
 * off, which files the palette browser lists, how palette files load, how undo keeps within its
 * memory budget, and how the SIM country affects consent. Each test calls start() before touching
 * app state.
 */
package com.garnobex.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

public class RulesTest extends AppTest {

    @Test
    public void anImageNarrowerThanHalfTheViewIsCentred() {
        start();
        // A 100x60 image scrolled far out of range is clamped so that its centre meets the view's
        // centre; for an 800-wide view, scrollX becomes 50 - 400 = -350.
        view.paintCanvas.createBitmap(100, 60, true, view.bitmapCache);
        view.paintCanvas.scrollX = -500;
        view.paintCanvas.scrollY = -500;
        view.paintCanvas.clampScroll(0, 0, false);
        assertEquals(50 - view.width / 2, view.paintCanvas.scrollX);
        assertEquals(30 - view.height / 2, view.paintCanvas.scrollY);
    }

    @Test
    public void theFullPaletteClampsTouchesAndIndicesToItsCells() {
        start();
        PaletteGrid grid = view.paletteGrid;
        view.mode = 2;
        // A touch left of and below the grid clamps to column 0 of the last row, and a move beyond
        // both edges clamps to the last cell.
        touch(view, MotionEvent.ACTION_DOWN, -50, 5000);
        assertEquals((grid.rows - 1) * grid.columns, app.paletteBar.selected);
        touch(view, MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals(grid.cellCount - 1, app.paletteBar.selected);
        // An index past the end is clamped to the last cell, and the bar scrolls so that cell is
        // the last visible one.
        grid.setColorAt(1000, 0xff112233);
        assertEquals(0xff112233, app.paletteBar.colors[grid.cellCount - 1]);
        assertEquals(grid.cellCount - app.paletteBar.visibleCount, app.paletteBar.scrollOffset);
    }

    @Test
    public void colourConversions() {
        start();
        ColorPicker picker = view.colorPicker;
        // For 0xffff8000, r is 255, g is 128 and b is 0, so hue = 60 * 128 / 255 ≈ 30.1 and
        // lightness = (255 + 0) / 2 / 255 = 0.5.
        picker.rgbToHsl(0xffff8000);
        assertEquals(30.1, picker.hue, 0.1);
        assertEquals(1.0, picker.saturation, 1e-9);
        assertEquals(0.5, picker.lightness, 0.01);
        picker.rgbToHsl(0xff808080);
        assertEquals(0.0, picker.saturation, 1e-9);
        picker.rgbToHsl(0xffff00ff);
        assertEquals(300.0, picker.hue, 1e-9);

        assertEquals(0xffff8000, picker.hueColor(30));
        assertEquals(0xff000000, picker.hslToRgb(30, 1, 0));
        assertEquals(0xffffffff, picker.hslToRgb(30, 1, 1));
        assertEquals(0xffff8000, picker.hslToRgb(30, 1, 0.5));
        // Grey channels are truncated, not rounded: 0.75 * 255 = 191.25 gives 0xbf, and 0.25 * 255
        // = 63.75 gives 0x3f; a hue of -330 is accepted in place of 30.
        assertEquals(0xffbfbfbf, picker.hslToRgb(30, 0, 0.75));
        assertEquals(0xff3f3f3f, picker.hslToRgb(-330, 0, 0.25));
        assertEquals(0xff7f7f7f, picker.hueSaturationColor(200, 0));
        // At (1, 1) the last corner is returned whole, alpha included; at (0.5, 0.5) the four
        // corners average, (255 + 255 + 0 + 2) / 4 = 128.
        assertEquals(0x11223344, picker.blendCorners(1, 1, 0, 0, 0, 0x11223344));
        assertEquals(0xff808080, picker.blendCorners(0.5, 0.5, 0xffffffff, 0xffffffff, 0xff000000, 0xff020202));
    }

    @Test
    public void withoutAdsTheMenuShowsMoreAppsAndRateAppInTheirSlots() {
        start();
        app.ads.enabled = false;
        // With ads off, slot (0, 5) opens the recommended-apps dialog and slot (1, 4) starts the
        // store page for this package.
        menu(0, 5);
        assertEquals("Recommended apps", title(dialog()).toString());
        dialog().dismiss();
        menu(1, 4);
        assertEquals("market://details?id=com.garnobex.painter", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void paletteBrowserListsOnlyPalettesAndAMissingFolderSaysSo() throws Exception {
        start();
        FileDialog files = view.mainMenu.fileDialog;
        String dir = files.lastPaletteDir;
        // An upper-case .PAL file is listed and the .png is not; entries come in character-code
        // order, where 'U' precedes '_', after the palette files already in the folder.
        new FileOutputStream(dir + "/picture.png").close();
        new FileOutputStream(dir + "/Upper.PAL").close();
        files.dialogMode = 2;
        files.loadDirectory(dir);
        assertEquals(Arrays.asList("Upper.PAL", "_basic.pal", "_rainbow.pal", "_rgb555.pal", "_rgb666.pal", "_rgb676.pal"), files.fileEntries);

        // A missing folder leaves only the parent entry and a single message row in the file list.
        files.lastPaletteDir = dir + "/missing";
        files.showFileDialog((byte) 2, (byte) 0, "", false);
        assertFalse(files.pathExists);
        assertEquals(Arrays.asList("[ .. ]"), files.dirEntries);
        assertEquals(1, files.fileAdapter.getCount());
        assertEquals("Path does not exist!", ((TextView) files.fileAdapter.getView(0, null, null)).getText().toString());
    }

    /**
     * The count is written separately from the colours, so tests can write a count that does not
     * match the colours that follow, as with -1 and none.
     */
    void writePalette(String path, int count, int... colors) throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
        out.writeInt(count);
        for (int color : colors) out.writeInt(color);
        out.close();
    }

    /**
     * A 400-colour file fills only indices 0 to 383, and loadFile returns null for each readable
     * file.
     */
    @Test
    public void paletteFilesReadAtMost384AndLeaveTheRest() throws Exception {
        start();
        PaletteView palette = app.paletteBar;
        String path = PainterLayout.storageRoot + "/p.pal";
        int[] many = new int[400];
        Arrays.fill(many, 0xff0000ff);
        writePalette(path, 400, many);
        assertNull(palette.loadFile(path));
        assertEquals(0xff0000ff, palette.colors[383]);

        palette.selected = 5;
        // A shorter file replaces only its own colours, leaving index 2 from the last load, resets
        // the selection to 0, and gives the brush the first colour with its alpha forced to 0xff.
        writePalette(path, 2, 0x00abcdef, 0xff111111);
        assertNull(palette.loadFile(path));
        assertEquals(0x00abcdef, palette.colors[0]);
        assertEquals(0xff0000ff, palette.colors[2]);
        assertEquals(0, palette.selected);
        assertEquals(0xffabcdef, view.paintCanvas.color);

        // A negative count changes nothing, while an empty file makes loadFile return non-null.
        writePalette(path, -1);
        assertNull(palette.loadFile(path));
        assertEquals(0x00abcdef, palette.colors[0]);

        new FileOutputStream(path).close();
        assertNotNull(palette.loadFile(path));
    }

    @Test
    public void undoDropsTheOldestRegionsToStayInItsBudget() {
        start();
        BitmapCache cache = view.bitmapCache;
        Bitmap image = view.paintCanvas.bitmap;
        // The budget leaves room for two 100x100 regions at 4 bytes per pixel, 80000 bytes, so a
        // third region pushes out the oldest, and a 300x300 region of 360000 bytes leaves none.
        cache.budget = cache.reservedBytes + BitmapCache.memoryLimits[cache.sizeIndex] + 2 * 4 * 100 * 100;
        cache.cacheRegion(image, 0, 0, 100, 100);
        cache.cacheRegion(image, 200, 0, 300, 100);
        cache.cacheRegion(image, 400, 0, 500, 100);
        assertEquals(Arrays.asList(200, 400), cache.xPositions);
        cache.cacheRegion(image, 0, 0, 300, 300);
        assertEquals(Arrays.asList(), cache.xPositions);
    }

    @Test
    @Config(qualifiers = "de-rDE-w800dp-h480dp-land")
    public void aSimCountryOutsideEuropeOutweighsTheLocale() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("us");
        start();
        assertEquals(1, app.consentState);
        assertTrue(ShadowDialog.getShownDialogs().size() == 1);
        assertTrue(app.ads.bannerView != null);
    }
}
