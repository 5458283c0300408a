/*
 * Copies editor options between the private "settings" SharedPreferences file and fields on the
 * PaintView, its paint canvas, bitmap cache, file dialog and state object. loadSettings reads
 * every key with a default for first runs, caps the stored canvas size at 2048, and lets a "rated"
 * flag override rateMode. saveSettings writes general options, the last directories and file
 * names, or both, through a single editor.
 */
package com.garnobex.painter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Maps fields to the "settings" SharedPreferences. Several keys differ from the field names they
 * hold, for example "gdpr" holds consentState and "memoryFund" holds sizeIndex. Keys must stay
 * unchanged or stored values stop loading.
 */
public class SettingsStore {
    private Context context;
    private PaintView view;

    public SettingsStore(Context context, PaintView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Load settings from persistent storage
     */
    public void loadSettings() {
        SharedPreferences settings = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        // Defaults apply only when a key is absent, as on a first run.
        view.state.ads.enabled = settings.getBoolean("ads", true);
        view.state.rateMode = settings.getInt("rateMode", 0);
        // "rated" is read here but never written by saveSettings. When true, it forces rateMode to
        // 2 at the end, after the stored rateMode has been loaded.
        boolean rated = settings.getBoolean("rated", false);
        view.paintCanvas.quadraticPath = settings.getBoolean("besierPath", false);
        view.paintCanvas.smoothBitmapPath = settings.getBoolean("smoothBitmapPath", true);
        view.paintCanvas.smoothPreviewPath = settings.getBoolean("smoothPreviewPath", false);
        // The -1 default marks the language as unset, which detectLanguage treats as not yet
        // chosen.
        view.state.language = (byte) settings.getInt("language", -1);
        view.bitmapCache.sizeIndex = (byte) settings.getInt("memoryFund", 1);
        view.paintCanvas.smoothBitmap = (byte) settings.getInt("smoothBitmap", 1);
        view.mainMenu.fileDialog.lastPaletteDir = settings.getString("paletteDir", PainterLayout.storageRoot
                + "/Ultimate Painter/palette");
        view.mainMenu.fileDialog.lastImageDir = settings.getString("imagesDir", PainterLayout.storageRoot
                + "/Ultimate Painter/images");
        view.mainMenu.fileDialog.paletteName = settings.getString("paletteName", "new");
        view.mainMenu.fileDialog.imageName = settings.getString("imageName", "new");
        // Defaults to true, and saveSettings always writes false, so firstStart is true only until the
        // first save.
        view.state.firstStart = settings.getBoolean("firstStart", true);
        view.state.consentState = settings.getInt("gdpr", 0);
        // Missing sizes default to the screen size, and both are then capped at 2048, matching
        // createBitmap; a 2560x1600 screen gives 2048x1600.
        view.state.canvasWidth = settings.getInt("width", view.state.screenWidth);
        view.state.canvasHeight = settings.getInt("height", view.state.screenHeight);
        // navbarEnabled defaults to true only when the immersive helper exists, that is on API 19
        // and later.
        view.state.navbarEnabled = settings.getBoolean("navbar", view.state.navBar != null);
        if(view.state.canvasWidth > 2048) {
            view.state.canvasWidth = 2048;
        }
        if(view.state.canvasHeight > 2048) {
            view.state.canvasHeight = 2048;
        }
        if(rated) {
            view.state.rateMode = 2;
        }
    }

    /**
     * Save settings to persistent storage
     */
    public void saveSettings(byte mode) {
        SharedPreferences settings = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();

        // Mode 0 writes both groups, mode 2 only the general options, and mode 1 only directories
        // and names; any other mode writes nothing yet still commits.
        if(mode == 0 || mode == 2) {
            settingsEditor.putBoolean("ads", view.state.ads.enabled);
            settingsEditor.putInt("rateMode", view.state.rateMode);
            settingsEditor.putBoolean("besierPath", view.paintCanvas.quadraticPath);
            settingsEditor.putBoolean("smoothBitmapPath", view.paintCanvas.smoothBitmapPath);
            settingsEditor.putBoolean("smoothPreviewPath", view.paintCanvas.smoothPreviewPath);
            settingsEditor.putInt("language", view.state.language);
            settingsEditor.putInt("memoryFund", view.bitmapCache.sizeIndex);
            settingsEditor.putInt("smoothBitmap", view.paintCanvas.smoothBitmap);
            settingsEditor.putBoolean("firstStart", false);
            settingsEditor.putInt("gdpr", view.state.consentState);
            settingsEditor.putInt("width", view.state.canvasWidth);
            settingsEditor.putInt("height", view.state.canvasHeight);
            settingsEditor.putBoolean("navbar", view.state.navbarEnabled);
        }
        if(mode == 0 || mode == 1) {
            settingsEditor.putString("paletteDir", view.mainMenu.fileDialog.lastPaletteDir);
            settingsEditor.putString("imagesDir", view.mainMenu.fileDialog.lastImageDir);
            settingsEditor.putString("paletteName", view.mainMenu.fileDialog.paletteName);
            settingsEditor.putString("imageName", view.mainMenu.fileDialog.imageName);
        }
        // commit writes synchronously, and its boolean result is ignored.
        settingsEditor.commit();
    }
}
