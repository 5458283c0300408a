/*
 * Robolectric tests of the main menu items: new, open and save image, open and save palette,
 * settings, help, full screen, share, recommended apps and exit. menu(column, row) taps a grid
 * cell, and submit fills a dialog's text fields in order and presses its positive button. The file
 * tests write images into the folder FileDialog starts in and click list items by position.
 * Results are read from the canvas bitmap, the palette bar, FileDialog's entry lists, the settings
 * preferences and the intents Main starts.
 */
package com.garnobex.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MenuTest extends AppTest {

    /** The image folder FileDialog starts in after a fresh start; each test reads it before it moves. */
    String images() {
        return view.mainMenu.fileDialog.lastImageDir;
    }

    /** Draws the canvas and gathers the colours of a patch at its centre. */
    Set<Integer> coloursAtTheCentre() {
        Bitmap screen = drawn(view);
        Set<Integer> colours = new HashSet<Integer>();
        // Samples 20 pixels on the centre row, from 10 left of the middle to 9 right of it.
        for (int x = -10; x < 10; x++) colours.add(screen.getPixel(view.getWidth() / 2 + x, view.getHeight() / 2));
        return colours;
    }

    /** Opens a menu item's dialog, types into its fields in order and presses its positive button. */
    void submit(int column, int row, String... texts) {
        menu(column, row);
        List<EditText> fields = find(dialog(), EditText.class);
        // Fields are filled in find order; fields past the given texts keep their text.
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    static void writePng(String path, int width, int height, int color, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(path);
        // Quality 100 is the highest JPEG setting, and PNG ignores the value.
        bitmap.compress(format, 100, out);
        out.close();
    }

    @Test
    public void newImageTakesAValidSizeAndRefusesBadOrEmptyOnes() {
        start();
        menu(0, 0);
        assertEquals("New Image", title(dialog()).toString());
        List<EditText> fields = find(dialog(), EditText.class);
        // The New Image fields default to the 800x480 screen size.
        assertEquals("800", fields.get(0).getText().toString());
        assertEquals("480", fields.get(1).getText().toString());
        dialog().dismiss();
        submit(0, 0, "300", "200");
        assertEquals(300, view.paintCanvas.bitmap.getWidth());
        assertEquals(200, view.paintCanvas.bitmap.getHeight());
        assertEquals(0, view.mode);

        // A width of 5, a height of 3000, a non-number and empty fields each bring an Error dialog
        // and leave the 300-wide canvas as it was.
        for (String[] bad : new String[][] {{"5", "200"}, {"300", "3000"}, {"abc", "200"}, {"", ""}}) {
            submit(0, 0, bad[0], bad[1]);
            assertEquals("Error", title(dialog()).toString());
            assertEquals(300, view.paintCanvas.bitmap.getWidth());
        }
    }

    @Test
    public void openImageListsFoldersAndImagesLoadsOneAndReportsBadFiles() throws Exception {
        start();
        writePng(images() + "/b.png", 40, 30, 0xff00ff00, Bitmap.CompressFormat.PNG);
        writePng(images() + "/A.jpg", 20, 10, 0xff0000ff, Bitmap.CompressFormat.JPEG);
        // One pixel wider than maxSize, so opening it brings the too-large message.
        writePng(images() + "/big.png", PaintResources.maxSize + 1, 4, 0xff000000, Bitmap.CompressFormat.PNG);
        FileOutputStream damaged = new FileOutputStream(images() + "/damaged.png");
        damaged.write("not an image".getBytes());
        damaged.close();
        // The .pal file is left out of the image list, and the sub folder is listed.
        new FileOutputStream(images() + "/colours.pal").close();
        new File(images() + "/sub").mkdir();

        menu(0, 1);
        assertEquals("Open Image", title(dialog()).toString());
        FileDialog files = view.mainMenu.fileDialog;
        assertEquals(Arrays.asList("[ .. ]", "sub"), files.dirEntries);
        assertEquals(Arrays.asList("A.jpg", "b.png", "big.png", "damaged.png"), files.fileEntries);
        List<ListView> lists = find(dialog(), ListView.class);
        AlertDialog browser = dialog();

        // File positions 3, 2 and 1 are damaged.png, big.png and b.png in the sorted list.
        lists.get(1).performItemClick(null, 3, 0);
        assertEquals("Image format is not supported or the file is damaged", shadowOf(dialog()).getMessage().toString());
        lists.get(1).performItemClick(null, 2, 0);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Image is too large"));
        lists.get(1).performItemClick(null, 1, 0);
        assertFalse(browser.isShowing());
        assertEquals(40, view.paintCanvas.bitmap.getWidth());
        assertEquals(0xff00ff00, view.paintCanvas.bitmap.getPixel(5, 5));
        // imageName keeps the file name without its extension.
        assertEquals("b", files.imageName);

        // Folder position 1 enters sub; position 0, the parent entry, goes back up.
        lists.get(0).performItemClick(null, 1, 0);
        assertEquals(images() + "/sub", files.currentDir);
        assertTrue(files.fileEntries.isEmpty());
        lists.get(0).performItemClick(null, 0, 0);
        assertEquals(images(), files.currentDir);
    }

    @Test
    public void saveImageWritesAPngAsksBeforeOverwritingAndBringsRateApp() {
        start();
        // The drag draws in the default red, which the saved file must show.
        drag(view, 100, 100, 200, 100);
        submit(0, 2, "pic");
        assertEquals("Success", title(dialog()).toString());
        Bitmap saved = BitmapFactory.decodeFile(images() + "/pic.png");
        assertEquals(800, saved.getWidth());
        assertEquals(0xffff0000, saved.getPixel(150, 100));
        // A save clears modified and moves rateMode to 1.
        assertFalse(view.paintCanvas.modified);
        assertEquals(1, app.rateMode);

        // Saving again under the same name asks for confirmation first; the positive button
        // overwrites.
        submit(0, 2, "pic");
        assertEquals("Confirmation", title(dialog()).toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Success", title(dialog()).toString());

        // Once rateMode is 1, column 1, row 4 opens the store page instead of the recommended apps
        // and stores rateMode 2.
        menu(1, 4);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.garnobex.painter", rate.getDataString());
        assertEquals(2, app.rateMode);
        assertEquals(2, main.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("rateMode", 0));

        // Saving into a folder that does not exist gives an Error dialog.
        view.mainMenu.fileDialog.lastImageDir = images() + "/missing";
        submit(0, 2, "pic");
        assertEquals("Error", title(dialog()).toString());
    }

    @Test
    public void aSavedPaletteOpensWithTheSameColours() {
        start();
        app.paletteBar.colors[0] = 0xff010203;
        app.paletteBar.colors[100] = 0xff040506;
        submit(1, 2, "mine");
        assertEquals("Success", title(dialog()).toString());
        // The negative answer to the overwrite question returns to Save Palette with the name
        // kept.
        submit(1, 2, "mine");
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Save Palette", title(dialog()).toString());
        assertEquals("mine", find(dialog(), EditText.class).get(0).getText().toString());
        dialog().dismiss();
        app.paletteBar.colors[0] = 0;
        app.paletteBar.colors[100] = 0;

        menu(1, 1);
        FileDialog files = view.mainMenu.fileDialog;
        // The saved palette is listed before the underscore presets.
        assertEquals(Arrays.asList("mine.pal", "_basic.pal", "_rainbow.pal", "_rgb555.pal", "_rgb666.pal", "_rgb676.pal"), files.fileEntries);
        // Loading restores both changed cells and leaves the view in mode 2.
        find(dialog(), ListView.class).get(1).performItemClick(null, 0, 0);
        assertEquals(0xff010203, app.paletteBar.colors[0]);
        assertEquals(0xff040506, app.paletteBar.colors[100]);
        assertEquals(2, view.mode);
    }

    @Test
    public void settingsAreSavedOnCloseAndSurviveARestart() {
        start();
        menu(0, 3);
        assertEquals("Settings", title(dialog()).toString());
        List<Button> buttons = find(dialog(), Button.class);
        boolean navbar = app.navbarEnabled;
        // Clicks buttons 1 to 5 once and then button 4 again before closing with the positive
        // button.
        for (int i = 1; i < 6; i++) buttons.get(i).performClick();
        buttons.get(4).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        start();
        assertEquals(!navbar, app.navbarEnabled);
        assertTrue(view.paintCanvas.quadraticPath);
        assertTrue(view.paintCanvas.smoothPreviewPath);
        assertEquals(0, view.paintCanvas.smoothBitmap);
        assertEquals(0, view.bitmapCache.sizeIndex);

        // Smooth pixels at 2x over one-pixel stripes: "Disabled" shows only black and white, "Enabled" blends.
        int[] stripes = new int[800 * 480];
        // Even pixels are black and odd ones white, so adjacent pixels alternate.
        for (int i = 0; i < stripes.length; i++) stripes[i] = i % 2 == 0 ? 0xff000000 : 0xffffffff;
        view.paintCanvas.bitmap.setPixels(stripes, 0, 800, 0, 0, 800, 480);
        // Two zoom-in steps through tool row 3 give the 2x scale the check needs.
        tool(3);
        tool(3);
        Set<Integer> blackAndWhite = new HashSet<Integer>(Arrays.asList(0xff000000, 0xffffffff));
        assertEquals(blackAndWhite, coloursAtTheCentre());
        // Setting smoothBitmap to 2 turns blending on without the dialog.
        view.paintCanvas.smoothBitmap = 2;
        assertFalse(blackAndWhite.containsAll(coloursAtTheCentre()));

        menu(0, 3);
        // The first settings button switches the language, and the dialog title follows at once.
        find(dialog(), Button.class).get(0).performClick();
        assertEquals(1, app.language);
        assertEquals("Настройки", title(dialog()).toString());
    }

    @Test
    public void helpShowsTheLogo() {
        start();
        dialog().dismiss();
        menu(0, 4);
        assertEquals("Help", title(dialog()).toString());
        // The logo is drawn as the background of the help layout.
        assertNotNull(find(dialog(), RelativeLayout.class).get(0).getBackground());
    }

    @Test
    public void fullScreenViewHidesTheControlsUntilATap() {
        start();
        menu(1, 0);
        idle(0);
        assertTrue(view.paintCanvas.fitToView);
        assertEquals(View.GONE, app.toolBar.getVisibility());
        assertEquals(View.GONE, app.paletteBar.getVisibility());
        // The ad container becomes INVISIBLE rather than GONE while the toolbar and palette are
        // GONE.
        assertEquals(View.INVISIBLE, app.ads.container.getVisibility());
        // A tap on the canvas leaves full screen and shows the controls again.
        tap(view, 100, 100);
        assertFalse(view.paintCanvas.fitToView);
        assertEquals(View.VISIBLE, app.toolBar.getVisibility());
        assertEquals(View.VISIBLE, app.ads.container.getVisibility());
    }

    @Test
    public void shareAppOpensAChooser() {
        start();
        menu(1, 3);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must carry the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.garnobex.painter"));
    }

    @Test
    public void moreAppsListsTheRecommendedAppsAndOpensOnesPage() {
        start();
        menu(1, 4);
        assertEquals("Recommended apps", title(dialog()).toString());
        ListView list = find(dialog(), ListView.class).get(0);
        // Two recommended entries; position 1 opens that entry's page.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(app.moreAppsShown);
        list.performItemClick(null, 1, 0);
        assertEquals("https://example.com/apps/colorbook", shadowOf(main).getNextStartedActivity().getDataString());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network a click shows Network Error instead.
        shadowOf(network).setActiveNetworkInfo(null);
        list.performItemClick(null, 0, 0);
        assertEquals("Network Error", title(dialog()).toString());
    }

    @Test
    public void exitLeavesAtOnceWithoutChangesAndAsksWithThem() {
        start();
        drag(view, 100, 100, 200, 100);
        // With unsaved changes, Exit asks first; the positive button leads to Save Image and the
        // negative one finishes.
        menu(1, 5);
        assertEquals("Exit", title(dialog()).toString());
        assertFalse(main.isFinishing());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Save Image", title(dialog()).toString());
        dialog().dismiss();
        menu(1, 5);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        // After a fresh start with no changes, Exit finishes at once.
        start();
        menu(1, 5);
        assertTrue(main.isFinishing());
    }
}
