/*
 * Decodes an image file into the editor's PaintCanvas. It first checks the image size against
 * PaintResources.maxSize and the BitmapCache budget, then frees the old bitmap and cache, decodes,
 * and resets the canvas's view state. getInstance creates one shared instance on first use.
 */
package com.garnobex.painter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class BitmapLoader {

    public static BitmapLoader instance = null;

    public static BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    // Returns 0 when loaded, 1 when too large or out of memory, 2 when decoding failed.
    public byte loadBitmap(String path, boolean useTransparency, BitmapCache bitmapCache, PaintCanvas dest) {
        Bitmap.Config config = useTransparency ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = config;
        // read only the image size first
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, opts);
        // Four bytes per pixel are counted whatever the config, so a 1000x800 image counts as
        // 3,200,000 bytes and must be below the budget.
        if (opts.outWidth <= PaintResources.maxSize && opts.outHeight <= PaintResources.maxSize && opts.outWidth * opts.outHeight * 4 < bitmapCache.getBudget()) {
            // The old image and cache are released before decoding so that their memory is free
            // for the new bitmap.
            bitmapCache.clear();
            dest.canvas = null;
            if (dest.bitmap != null) {
                dest.bitmap.recycle();
            }
            dest.bitmap = null;
            System.gc();
            opts.inJustDecodeBounds = false;
            try {
                Bitmap loaded = BitmapFactory.decodeFile(path, opts);
                if (loaded == null) {
                    dest.createBitmap(640, 480, true, bitmapCache);
                    return 2;
                }
                // The decoded bitmap is copied as mutable because a Canvas can draw only into a
                // mutable bitmap.
                dest.bitmap = loaded.copy(config, true);
                loaded.recycle();
            } catch (OutOfMemoryError e) {
                dest.bitmap = null;
                return 1;
            }
            dest.canvas = new Canvas(dest.bitmap);
            bitmapCache.configure(dest.bitmap.getWidth(), dest.bitmap.getHeight(), useTransparency);
            dest.imageWidth = dest.bitmap.getWidth();
            dest.imageHeight = dest.bitmap.getHeight();
            dest.zoomLevel = 6;
            dest.scrollX = 0;
            dest.scrollY = 0;
            dest.scrollOriginX = 0;
            dest.scrollOriginY = 0;
            dest.clampScroll(0, 0, false);
            dest.updateStrokeWidth();
            dest.modified = false;
            return 0;
        }
        return 1;
    }
}
