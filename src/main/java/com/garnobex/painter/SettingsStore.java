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
    private PaintView state;

    public SettingsStore(Context context, PaintView palette) {
        this.context = context;
        this.state = palette;
    }

    /**
     * Load settings from persistent storage
     */
    public void loadSettings() {
        SharedPreferences settings = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        state.state.adManager.enabled = settings.getBoolean("ads", true);
        state.state.rateMode = settings.getInt("rateMode", 0);
        boolean rated = settings.getBoolean("rated", false);
        state.paintCanvas.quadraticPath = settings.getBoolean("besierPath", false);
        state.paintCanvas.smoothBitmapPath = settings.getBoolean("smoothBitmapPath", true);
        state.paintCanvas.smoothPreviewPath = settings.getBoolean("smoothPreviewPath", false);
        state.state.language = (byte) settings.getInt("language", -1);
        state.bitmapCache.sizeIndex = (byte) settings.getInt("memoryFund", 1);
        state.paintCanvas.smoothBitmap = (byte) settings.getInt("smoothBitmap", 1);
        state.mainMenu.dialogFactory.lastPaletteDir = settings.getString("paletteDir", PainterLayout.storageRoot
                + "/Ultimate Painter/palette");
        state.mainMenu.dialogFactory.lastImageDir = settings.getString("imagesDir", PainterLayout.storageRoot
                + "/Ultimate Painter/images");
        state.mainMenu.dialogFactory.paletteName = settings.getString("paletteName", "new");
        state.mainMenu.dialogFactory.imageName = settings.getString("imageName", "new");
        // Defaults to true, and saveSettings always writes false, so firstStart is true only until the
        // first save.
        state.state.firstStart = settings.getBoolean("firstStart", true);
        state.state.consentState = settings.getInt("gdpr", 0);
        // Size defaults to the screen size and is then capped at 2048, as in createBitmap.
        state.state.canvasWidth = settings.getInt("width", state.state.screenWidth);
        state.state.canvasHeight = settings.getInt("height", state.state.screenHeight);
        // Defaults to on only when the immersive-mode helper exists.
        state.state.navbarEnabled = settings.getBoolean("navbar", state.state.navBar == null ? false : true);
        if(state.state.canvasWidth > 2048) {
            state.state.canvasWidth = 2048;
        }
        if(state.state.canvasHeight > 2048) {
            state.state.canvasHeight = 2048;
        }
        // A stored "rated" flag overrides the rate mode with 2.
        if(rated) {
            state.state.rateMode = 2;
        }
    }

    /**
     * Save settings to persistent storage
     */
    public void saveSettings(byte mode) {
        SharedPreferences settings = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();

        if(mode == 0 || mode == 2) {
            settingsEditor.putBoolean("ads", state.state.adManager.enabled);
            settingsEditor.putInt("rateMode", state.state.rateMode);
            settingsEditor.putBoolean("besierPath", state.paintCanvas.quadraticPath);
            settingsEditor.putBoolean("smoothBitmapPath", state.paintCanvas.smoothBitmapPath);
            settingsEditor.putBoolean("smoothPreviewPath", state.paintCanvas.smoothPreviewPath);
            settingsEditor.putInt("language", state.state.language);
            settingsEditor.putInt("memoryFund", state.bitmapCache.sizeIndex);
            settingsEditor.putInt("smoothBitmap", state.paintCanvas.smoothBitmap);
            settingsEditor.putBoolean("firstStart", false);
            settingsEditor.putInt("gdpr", state.state.consentState);
            settingsEditor.putInt("width", state.state.canvasWidth);
            settingsEditor.putInt("height", state.state.canvasHeight);
            settingsEditor.putBoolean("navbar", state.state.navbarEnabled);
        }
        if(mode == 0 || mode == 1) {
            settingsEditor.putString("paletteDir", state.mainMenu.dialogFactory.lastPaletteDir);
            settingsEditor.putString("imagesDir", state.mainMenu.dialogFactory.lastImageDir);
            settingsEditor.putString("paletteName", state.mainMenu.dialogFactory.paletteName);
            settingsEditor.putString("imageName", state.mainMenu.dialogFactory.imageName);
        }
        // commit() writes synchronously on the calling thread.
        settingsEditor.commit();
    }
}
