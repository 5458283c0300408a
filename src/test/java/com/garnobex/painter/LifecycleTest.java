/*
 * Robolectric tests of Main's start-up and lifecycle: the first layout, the storage-permission
 * prompt, first-start help, saving on pause and restoring on the next start, hardware keys, and
 * the Russian locale. Most tests launch through AppTest's start(); the permission tests build Main
 * directly with Robolectric and pass a refusal to onRequestPermissionsResult. Pixel checks go
 * through assertColour, which allows a small per-channel difference.
 */
package com.garnobex.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class LifecycleTest extends AppTest {

    @Test
    public void startShowsToolbarPaletteCanvasAndAdBoxOnABlankScreenSizedImage() {
        start();
        assertEquals(View.VISIBLE, app.toolBar.getVisibility());
        assertTrue(app.toolBar.getWidth() > 0 && app.paletteBar.getHeight() > 0 && view.getWidth() > 0);
        assertNotNull(app.ads.container);
        assertEquals(View.VISIBLE, app.ads.container.getVisibility());
        // The canvas bitmap takes the 800x480 screen size and starts white.
        assertEquals(800, view.paintCanvas.bitmap.getWidth());
        assertEquals(480, view.paintCanvas.bitmap.getHeight());
        assertEquals(0xffffffff, view.paintCanvas.bitmap.getPixel(400, 240));
        assertEquals(0, view.mode);
        assertColour(0xff3949ab, drawn(app.toolBar).getPixel(14, 12));
        Bitmap palette = drawn(app.paletteBar);
        // The palette button starts 4 pixels past the last visible cell, at startX plus
        // visibleCount cells of cellWidth.
        int button = app.paletteBar.startX + app.paletteBar.visibleCount * app.paletteBar.cellWidth + 4;
        assertColour(0xffd81b60, palette.getPixel(button + 5, 19));
    }

    /**
     * Compares each 8-bit channel, at shifts 0, 8, 16 and 24, within 8 levels: 0xff3949ab matches
     * 0xff4149ab but not 0xff4249ab.
     */
    static void assertColour(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >>> shift & 0xff, actual >>> shift & 0xff, 8);
        }
    }

    @Test
    public void refusedPermissionOffersRetrySettingsAndExit() {
        ActivityController<Main> refused = Robolectric.buildActivity(Main.class).setup();
        Main main = refused.get();
        // The start requests permissions with request code 123; denying both opens a dialog with
        // three buttons.
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        main.onRequestPermissionsResult(123, shadowOf(main).getLastRequestedPermission().requestedPermissions, denied);
        AlertDialog dialog = dialog();
        List<Button> buttons = find(dialog, Button.class);
        assertEquals(3, buttons.size());
        assertEquals(main.getString(R.string.permisson_text), find(dialog, TextView.class).get(0).getText().toString());

        // The second button opens the app-details settings screen.
        buttons.get(1).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        // Retry asks again: granted now, so the app starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first button asks again; with the grant in place the dialog closes, one PaintView
        // appears and the activity stays open.
        buttons.get(0).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(find(main.getWindow().getDecorView(), PaintView.class).size() == 1);
        assertFalse(main.isFinishing());
    }

    @Test
    public void refusedPermissionExitAndCancelFinish() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        main.onRequestPermissionsResult(123, new String[2], denied);
        // The third button finishes the activity.
        find(dialog(), Button.class).get(2).performClick();
        assertTrue(main.isFinishing());

        Main other = Robolectric.buildActivity(Main.class).setup().get();
        other.onRequestPermissionsResult(123, new String[2], denied);
        // Cancelling the dialog also finishes, once the looper has run.
        dialog().cancel();
        idle(0);
        assertTrue(other.isFinishing());
    }

    @Test
    public void helpShowsOnFirstStartOnly() {
        start();
        AlertDialog help = dialog();
        assertEquals("Help", title(help).toString());
        // The first start shows help and clears firstStart.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("firstStart", true));
        help.dismiss();
        // The second start shows no new dialog, so the latest is still the dismissed help.
        start();
        assertSame(help, dialog());
    }

    @Test
    public void pauseSavesImageAndPaletteAndTheNextStartBringsThemBack() {
        start();
        assertTrue(new File(view.mainMenu.fileDialog.lastImageDir).isDirectory());
        // The first start writes these five preset palettes into the palette folder.
        for (String preset : new String[] {"_rgb555", "_rgb666", "_rgb676", "_rainbow", "_basic"}) {
            assertTrue(preset, new File(view.mainMenu.fileDialog.lastPaletteDir + "/" + preset + ".pal").exists());
        }
        PaletteView preset = new PaletteView(app.paints, main, 5, 0);
        preset.editor = view;
        // loadFile is expected to return null for this file.
        assertNull(preset.loadFile(view.mainMenu.fileDialog.lastPaletteDir + "/_rgb666.pal"));
        HashSet<Integer> distinct = new HashSet<Integer>();
        // Counts the distinct fully opaque colours among the first 216 entries; all 216 must
        // differ.
        for (int i = 0; i < 216; i++) if (preset.colors[i] >>> 24 == 0xff) distinct.add(preset.colors[i]);
        assertEquals(216, distinct.size());
        view.paintCanvas.bitmap.setPixel(10, 20, 0xff123456);
        app.paletteBar.colors[3] = 0xff654321;
        // The pause writes the image and palette to their fixed paths, and the next start reads
        // them back.
        controller.pause();
        assertTrue(new File(PainterLayout.imagePath).exists());
        assertTrue(new File(PainterLayout.palettePath).exists());

        start();
        assertEquals(0xff123456, view.paintCanvas.bitmap.getPixel(10, 20));
        assertEquals(0xff654321, app.paletteBar.colors[3]);
    }

    @Test
    public void keysOpenAndLeaveMenuPaletteAndFullScreen() {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        // Back switches between mode 0 and mode 4, Menu between mode 0 and mode 2.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(4, view.mode);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, view.mode);
        main.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);
        assertEquals(2, view.mode);
        main.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);
        assertEquals(0, view.mode);
        view.mainMenu.setFullScreen(true);
        // In full screen, volume-up sets fitToView; Back clears it and shows the toolbar again.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(view.paintCanvas.fitToView);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(view.paintCanvas.fitToView);
        assertEquals(View.VISIBLE, app.toolBar.getVisibility());
    }

    @Test
    @Config(qualifiers = "ru-w800dp-h480dp-land")
    public void russianSystemsGetRussian() {
        start();
        // A Russian system gets language index 1 and the Russian help title.
        assertEquals(1, app.language);
        assertEquals("Справка", title(dialog()).toString());
    }
}
