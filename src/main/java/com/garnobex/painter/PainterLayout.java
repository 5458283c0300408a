/*
 * Builds the editor screen. The constructor measures the display and derives the margin, icon,
 * panel and density sizes, then nests the views: a vertical side panel with the palette strip
 * above the canvas view sits right of the toolbar in a horizontal row, which fills a
 * RelativeLayout with an optional banner pinned top right. Toolbar, palette and canvas view are
 * linked both ways and settings are loaded into the new views. Language, anti-aliasing, palette
 * layout and system bars are then set up before the consent check. resume and pause load and
 * recycle the shared paint bitmaps.
 */
package com.garnobex.painter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnobex.painter.ads.AdManager;

import java.io.File;

/**
 * Creates and manages all child views
 */
public class PainterLayout {
    public PaintResources paints;
    public Main activity;
    public RelativeLayout rootLayout;
    public int screenWidth, screenHeight;
    public int margin, iconSize, panelWidth;
    public LinearLayout sidePanel, toolRow;
    public PaletteView paletteBar;
    public PaintView canvasView;
    public ToolbarView toolBar;
    public Context context;
    public ImmersiveModeHelper navBar;
    public AdManager ads;
    public float density;
    public boolean firstFrame = true;
    public boolean moreAppsShown;
    public int rateMode = 0;
    public BillingHelper billing;
    public SettingsStore settings;
    public boolean loading = false;
    public boolean firstStart;
    public boolean navbarEnabled;
    public byte language;
    public Handler handler = new Handler();
    public int canvasWidth, canvasHeight;
    public int consentState;

    public PainterLayout(Context newContext) {

        context = newContext;
        activity = (Main)context;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Sizes below scale density-independent values by densityDpi / 160: at 320 dpi iconSize is
        // 100 px and panelWidth 640 px.
        int screenDensity = metrics.densityDpi;

        // Calculate UI sizes
        margin = screenHeight / 80;
        iconSize = 50 * screenDensity / 160;
        panelWidth = 320 * screenDensity / 160;
        // Integer arithmetic truncates before the result is stored as a float: at 320 dpi on a
        // 1280 px tall screen, margin is 16 and density is (8 + 32) / 3 = 13.
        density = (((int)(screenDensity / 40)) + margin * 2) / 3;
        // A screen under 2.5 panel widths wide counts as narrow, and the ad manager is told before
        // the panel shrinks. For example, 1280 px wide with a 640 px panel gives a ratio of 2.0,
        // so panelWidth becomes 512 and iconSize 80.
        boolean narrowScreen = (screenWidth * 1.0f / panelWidth < 2.5f);
        ads = new AdManager(context, !narrowScreen, this);
        if (narrowScreen) {
            panelWidth = (int)(screenWidth / 2.5f);
            iconSize = (int)(panelWidth * 1.0f / 6.4f);
        }

        billing = null;
        // Billing is only attempted on API 8 and later; otherwise it stays null.
        if(Build.VERSION.SDK_INT >= 8) {
            // Any Error while constructing leaves billing null, and pause() and
            // disableAds() check for that.
            try {
                billing = new BillingHelper(newContext, this);
            } catch (Error ex) {
            }
        }

        // Initialize UI controls
        paints = new PaintResources(density);
        rootLayout = new RelativeLayout(context);
        toolRow = new LinearLayout(context);
        paletteBar = new PaletteView(paints, context, density, panelWidth);
        sidePanel = new LinearLayout(context);
        canvasView = new PaintView(this, paints, context, density);
        toolBar = new ToolbarView(context, paints, canvasView);

        // Place color palette and drawing area
        // vertically inside the side panel
        sidePanel.setOrientation(LinearLayout.VERTICAL);
        // The palette strip is exactly one cell tall, and the canvas view takes the remaining
        // height.
        sidePanel.addView(
                paletteBar,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        paletteBar.cellSize));
        sidePanel.addView(
                canvasView,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));

        // Place toolbar and other controls horizontally in layout
        toolRow.addView(toolBar,
                new LinearLayout.LayoutParams(
                        toolBar.toolSize,
                        LinearLayout.LayoutParams.FILL_PARENT));

        // The toolbar keeps its fixed toolSize width, and the side panel fills the rest of the
        // row.
        toolRow.addView(sidePanel,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));

        // Add toolRow to main layout
        rootLayout.addView(toolRow,
                new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));

        // Connect editor to toolbar and other objects
        toolBar.editor = canvasView;
        paletteBar.editor = canvasView;

        // Invert references from editor to views so that canvas can redraw views
        canvasView.toolBar = toolBar;
        canvasView.palette = paletteBar;

        navBar = null;
        // The immersive helper exists only on API 19 and later; on older devices navBar stays null
        // and the bars are never hidden.
        if(Build.VERSION.SDK_INT >= 19) {
            navBar = new ImmersiveModeHelper(context, this);
        }
        // Created after the views because loading writes straight into fields reached through
        // canvasView, such as its paint canvas, bitmap cache and file dialog.
        settings = new SettingsStore(context, canvasView);
        settings.loadSettings();

        // Detect language
        detectLanguage(context);

        // Show ad banner
        RelativeLayout adLayout = ads.createLayout(context, panelWidth, iconSize);
        // createLayout may return null, in which case no banner is added. Otherwise the banner is
        // pinned top right on black, one pixel larger each way, or two on screens 700 px or
        // taller.
        if(adLayout != null) {
            int extra = (screenHeight >= 700 ? 2 : 1);
            RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(panelWidth + extra, iconSize + extra);
            prm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            prm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adLayout.setLayoutParams(prm);
            adLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            adLayout.setBackgroundColor(0xFF000000);
            rootLayout.addView(adLayout);
        }
        canvasView.init();

        // Anti-aliasing follows the path smoothing flags that loadSettings has just set on the
        // canvas view's paint canvas.
        paints.setAntiAliasing(
                canvasView.paintCanvas.smoothPreviewPath,
                canvasView.paintCanvas.smoothBitmapPath);

        paletteBar.updateLayout();
        if (navbarEnabled && navBar != null) {
            navBar.hideBars();
        }

        // Show consent dialog if needed
        ConsentDialog.showConsentIfNeeded(context, this);
    }

    /**
     * Get root UI element
     */
    public View getView() {
        return rootLayout;
    }

    /**
     * Notify layout when activity is resumed
     */
    public void resume(Context context) {
        // Pairs with pause, which recycles the same paint bitmaps, so each resume after a pause
        // reloads them.
        paints.loadBitmaps(context);
    }

    /**
     * Notify layout when activity is paused
     */
    public void pause() {
        ads.pauseBanner();
        paints.recycleBitmaps();
        if(billing != null) {
            billing.unbind();
        }
    }

    /**
     * Copy built-in palettes to user's directory
     * so that user can see/edit them.
     */
    public void copyDefaultPalettes(Context context) {
        // Each preset is copied only if its .pal file is missing from lastPaletteDir, so files the
        // user has edited are kept.
        String[] presets = new String[] { "_rgb555", "_rgb666", "_rgb676", "_rainbow", "_basic" };

        for (int i = 0; i < presets.length; i++) {
            String path = canvasView.mainMenu.fileDialog.lastPaletteDir + "/" + presets[i]
                    + ".pal";
            if (!new File(path).exists()) {
                paletteBar.loadAsset(presets[i], context);
                paletteBar.saveFile(path);
            }
        }
    }

    /**
     * Create directories if they don't exist
     */
    public void ensureDirectories() {
        File imagesDirectory = new File(storageRoot + "/Ultimate Painter/images/");
        if (!imagesDirectory.exists()) {
            imagesDirectory.mkdirs();
        }

        File paletteDirectory = new File(storageRoot + "/Ultimate Painter/palette/");
        if (!paletteDirectory.exists()) {
            paletteDirectory.mkdirs();
        }

        File tempDirectory = new File(storageRoot + "/Ultimate Painter/temp/");
        if (!tempDirectory.exists()) {
            tempDirectory.mkdirs();
        }
    }

    /**
     * Detect system's language, check whether it's Russian or English
     */
    public void detectLanguage(Context context) {
        try {
            // Detect language of interface - English or Russian
            if (this.language == (byte) (-1)) {
                // Detection runs only while language is -1, the unset value. Russian, Ukrainian
                // and Belarusian locales map to 1, and every other language maps to 0.
                String defaultLanguage = context.getResources().getConfiguration().locale
                        .getLanguage().toLowerCase();
                if (defaultLanguage.equals("ru")
                        || defaultLanguage.equals("uk")
                        || defaultLanguage.equals("be")) {
                    this.language = 1;
                } else {
                    this.language = 0;
                }
            }
        } catch (Exception ex) {
            // Fall back to English on errors
            this.language = 0;
        }
    }

    public void giveConsent() {
        // consentState is persisted under the key "gdpr" by saveSettings mode 2.
        this.consentState = 10;
        // Mode 2 writes only the general options, not directories or file names.
        this.settings.saveSettings((byte) 2);
        ads.attachBanner(context);
    }

    /**
     * Saves the general settings, closes any open billing dialog, and sets the canvas view to mode
     * 0 before redrawing the palette, canvas and toolbar.
     */
    public void disableAds(Context context) {
        ads.onPause(context);
        this.settings.saveSettings((byte) 2);
        if (billing != null && billing.dialog != null) {
            billing.dialog.dismiss();
            billing.dialog = null;
        }

        paletteBar.updateLayout();
        paletteBar.invalidate();
        canvasView.mode = 0;
        canvasView.invalidate();
        toolBar.invalidate();
    }

    /**
     * Evaluated once at class initialization. It must stay above imagePath and palettePath,
     * because static fields initialize in textual order and those concatenations would otherwise
     * read null.
     */
    public static final String storageRoot =                // Top-level root directory
            Environment.getExternalStorageDirectory().toString();

    public static final String imagePath = storageRoot + "/Ultimate Painter/temp/_image.png";
    public static final String palettePath = storageRoot + "/Ultimate Painter/temp/_palette.pal";
}
