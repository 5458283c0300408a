/*
 * Loads an image file into the shared PaintCanvas on API 11 and later, decoding it straight into a
 * mutable bitmap. It first reads only the file's dimensions and rejects images over the size limit
 * or the cache budget. It then frees the old image, decodes the new one, and resets zoom, scroll
 * and stroke width. Returns 0 on success, 1 when the image is too large or memory runs out, and 2
 * when the file cannot be decoded and a blank 640x480 image replaces it.
 */
package com.garnobex.painter;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

@TargetApi(11)
public class ModernBitmapLoader {
    public static ModernBitmapLoader instance = null;

    public static ModernBitmapLoader getInstance() {
        if (instance == null) {
            instance = new ModernBitmapLoader();
        }
        return instance;
    }

    public byte decodeInto(String loadPath, boolean alpha, BitmapCache bitmapCache, PaintCanvas paintCanvas) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = (alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        opt.inJustDecodeBounds = true;

        // Determine image size before loading
        BitmapFactory.decodeFile(loadPath, opt);
        int actualWidth = opt.outWidth;
        int actualHeight = opt.outHeight;

        // Checked before anything is released, so a rejected file leaves the current image
        // untouched. The budget test assumes 4 bytes per pixel even for RGB_565, so 1000x800
        // counts as 3,200,000 bytes.
        if(actualWidth > PaintResources.maxSize || actualHeight > PaintResources.maxSize
                || (actualWidth * actualHeight * 4) >= bitmapCache.getBudget()) {
            return 1;
        }
        bitmapCache.clear();

        // Deallocate existing image
        paintCanvas.canvas = null;
        if(paintCanvas.bitmap != null) {
            paintCanvas.bitmap.recycle();
        }
        paintCanvas.bitmap = null;
        System.gc();

        // Load image from file using Android APIs
        opt.inMutable = true;
        opt.inJustDecodeBounds = false;

        try {
            paintCanvas.bitmap = BitmapFactory.decodeFile(loadPath, opt);
        } catch (OutOfMemoryError e) {
            // The previous bitmap was already recycled above, so returning 1 here leaves
            // paintCanvas with no bitmap and no canvas.
            if(paintCanvas.bitmap != null) {
                paintCanvas.bitmap.recycle();
            }
            paintCanvas.bitmap = null;
            return 1;
        }
        if(paintCanvas.bitmap == null) {
            paintCanvas.createBitmap(640, 480, true, bitmapCache);
            return 2;
        }

        // Assign new bitmap for rendering
        paintCanvas.canvas = new Canvas(paintCanvas.bitmap);

        // Initialize state for edited image
        bitmapCache.configure(paintCanvas.bitmap.getWidth(), paintCanvas.bitmap.getHeight(), alpha);
        paintCanvas.imageWidth = paintCanvas.bitmap.getWidth();
        paintCanvas.imageHeight = paintCanvas.bitmap.getHeight();
        paintCanvas.zoomLevel = 6; // 1:1
        paintCanvas.scrollX = 0;
        paintCanvas.scrollY = 0;
        paintCanvas.scrollOriginX = 0;
        paintCanvas.scrollOriginY = 0;
        paintCanvas.clampScroll(0, 0, false);
        paintCanvas.updateStrokeWidth();
        paintCanvas.modified = false;
        return 0;
    }
}
