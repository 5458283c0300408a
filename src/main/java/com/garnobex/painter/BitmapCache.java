/*
 * Keeps an undo stack of cropped bitmap snapshots, each stored with the top-left position it was
 * cut from, within a memory budget taken from the runtime heap. initialize must run first because
 * it creates the three lists that every other method uses. configure then reserves room for the
 * canvas and empties the stack. cacheRegion drops the oldest snapshots until a new crop fits, and
 * restoreTo pops the newest one back onto a PaintCanvas.
 */
package com.garnobex.painter;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class BitmapCache {

    /**
     * Safety margin kept free beyond the budget, chosen by sizeIndex: 2 MiB for index 0 and 4 MiB
     * for index 1.
     */
    public static final long[] memoryLimits = {(2 * 1024 * 1024), (4 * 1024 * 1024)};

    public byte sizeIndex;

    /**
     * These three lists run in parallel, so entry i of each describes one snapshot; index 0 is the
     * oldest and the last index is the newest.
     */
    public ArrayList<Bitmap> bitmaps;
    public ArrayList<Integer> xPositions;
    public ArrayList<Integer> yPositions;
    public long budget;

    public boolean is32Bit;
    public long bitmapBytes;
    public long reservedBytes;

    public BitmapCache(Activity activity) {
        sizeIndex = 0;
        budget = 0;
        bitmapBytes = 0;
        reservedBytes = 0;
    }

    private void updateUsedBytes() {
        bitmapBytes = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap b = bitmaps.get(i);
            // Costs 4 bytes per pixel in 32-bit mode and 2 otherwise, so a 100×50 snapshot counts
            // as 20000 bytes at 32-bit.
            bitmapBytes += (is32Bit ? 4 : 2) * (b.getWidth() * b.getHeight());
        }
    }

    public void initialize() {
        bitmaps = new ArrayList<Bitmap>();
        xPositions = new ArrayList<Integer>();
        yPositions = new ArrayList<Integer>();

        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long availableMemory = maxMemory - usedMemory;
        // The budget is 80% of the heap still free: with a 64 MiB maximum and 24 MiB in use, 40
        // MiB is free and the budget is 32 MiB.
        long safeBudget = availableMemory * 8 / 10;
        budget = safeBudget;

        // Heaps smaller than 34 MiB get the smaller maximum size.
        if (maxMemory < 34 * 1048576)
            PaintResources.maxSize = 1600;
        else
            PaintResources.maxSize = 2048;
    }

    public void configure(int sw, int sh, boolean is32Bit) {
        clear();
        this.is32Bit = is32Bit;
        // Bytes set aside for the canvas itself, using the same per-pixel cost; sw*sh is
        // multiplied in int before it is widened.
        reservedBytes = (is32Bit ? 4 : 2) * (sw * sh);
        bitmapBytes = 0;
    }

    public void cacheRegion(Bitmap bm, int x1, int y1, int x2, int y2) {
        if (x2 - x1 <= 0 || y2 - y1 <= 0)
            return;

        // Recounts from the list so that eviction starts from the bytes actually held.
        updateUsedBytes();

        long margin = memoryLimits[sizeIndex];
        long req = (is32Bit ? 4 : 2) * ((y2 - y1) * (x2 - x1));

        // drop the oldest snapshots until the new region fits into the budget
        while (budget - reservedBytes - bitmapBytes - margin < req && bitmaps.size() > 0) {
            Bitmap first = bitmaps.get(0);
            bitmapBytes -= (is32Bit ? 4 : 2) * (first.getWidth() * first.getHeight());
            bitmaps.remove(0);
            xPositions.remove(0);
            yPositions.remove(0);
        }

        // If the region still does not fit once the stack is empty, nothing is cached and the call
        // returns quietly.
        if (budget - reservedBytes - bitmapBytes - margin >= req) {
            System.gc();
            // createBitmap copies the rectangle x1..x2 by y1..y2 out of bm, so later drawing on bm
            // leaves the snapshot unchanged.
            Bitmap cropped = Bitmap.createBitmap(bm, x1, y1, x2 - x1, y2 - y1);
            bitmaps.add(cropped);
            xPositions.add(x1);
            yPositions.add(y1);
            bitmapBytes += req;
        }
    }

    public void restoreTo(PaintCanvas canvas) {
        // A pending path takes priority: this call only discards the path, and a later call
        // restores a snapshot.
        if (!canvas.path.isEmpty()) {
            canvas.path.reset();
            canvas.requestRedraw();
        } else {
            // The newest snapshot is the last one; it is removed from all three lists so they stay
            // aligned.
            int top = bitmaps.size();
            if (top > 0) {
                canvas.pasteBitmap(bitmaps.get(top - 1),
                        xPositions.get(top - 1), yPositions.get(top - 1));
                bitmaps.remove(top - 1);
                xPositions.remove(top - 1);
                yPositions.remove(top - 1);
            }

            System.gc();
        }
    }

    public void clear() {
        bitmaps.clear();
        xPositions.clear();
        yPositions.clear();
        System.gc();
    }

    public long getBudget() {
        return budget;
    }

}
