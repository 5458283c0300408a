/*
 * Shared Robolectric base for the painter tests: it wipes the storage folder before each test,
 * launches Main through StartExample and takes the toolbar, paint view and layout state from the
 * view tree. The input helpers build MotionEvents and run the main looper after each one, so
 * posted work has finished before a test asserts. menu() and tool() turn row and column numbers
 * into tap coordinates from the toolbar's cell size and the menu's scale, and the dialog helpers
 * read the latest AlertDialog and search its view tree. start() must run before any field is used.
 */
package com.garnobex.painter;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts Main as the host does, on an 800x480 landscape screen, and touches its views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class AppTest {

    /**
     * Set by start() and replaced by each later start; null until a test calls it.
     */
    ActivityController<Main> controller;
    Main main;
    PainterLayout app;
    PaintView view;

    /**
     * Runs before each test, so files saved by an earlier test are gone.
     */
    @Before
    public void clearStorage() {
        delete(new File(PainterLayout.storageRoot));
    }

    /**
     * Deletes depth first, since File.delete only removes an empty folder; listFiles returns null
     * for a plain file or a missing path, which ends the recursion.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    void start() {
        start(StartExample.launch());
    }

    void start(ActivityController<Main> started) {
        controller = started;
        main = controller.get();
        // The content frame's first child is the root layout, whose first child holds the toolbar
        // as its first child; the toolbar's editor is the paint view, and its state is the layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        ToolbarView toolbar = (ToolbarView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        view = toolbar.editor;
        app = view.state;
    }

    static void idle(long millis) {
        // idleFor runs the tasks due within the span; with 0 it runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        idle(0);
    }

    static void tap(View target, float x, float y) {
        touch(target, MotionEvent.ACTION_DOWN, x, y);
        touch(target, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags from (x0, y0) to (x1, y1) in ten steps. */
    static void drag(View target, float x0, float y0, float x1, float y1) {
        touch(target, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // Step i lands i tenths of the way, so from (100, 100) to (200, 100) the moves hit x =
            // 110, 120, up to 200.
            touch(target, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(target, MotionEvent.ACTION_UP, x1, y1);
    }

    void tool(int row) {
        ToolbarView toolbar = app.toolBar;
        // ROW_OFFSETS counts quarter cells, and the tap lands half a cell below a row's top at mid
        // width; for example, offset 4 with cellSize 40 gives y = 40 + 20 = 60.
        tap(toolbar, toolbar.getWidth() / 2, ToolbarView.ROW_OFFSETS[row] * toolbar.cellSize / 4 + toolbar.cellSize / 2);
    }

    /** Opens the menu from the toolbar and taps the item in the given column and row. */
    void menu(int column, int row) {
        // Taps tool row 0 unless the view is already in mode 4, the mode the menu taps expect.
        if (view.mode != 4) tool(0);
        float s = view.mainMenu.rawScale;
        // Each scaled size is cast to int before it is used: a 4 margin, then columns 51 wide with
        // a gap of 6. At s = 2, column 1 is centred at 8 + 114 + 51 = 173.
        int x = (int) (4 * s) + column * ((int) (51 * s) + (int) (6 * s)) + (int) (51 * s) / 2;
        // Rows step by 11 plus 2 from an offset of 14, less half a row height; at s = 2, row 0
        // gives 28 - 11 = 17 and row 1 gives 43.
        int y = (int) (14 * s) + row * ((int) (11 * s) + (int) (2 * s)) - (int) (11 * s) / 2;
        tap(view, x, y);
    }

    /** Draws the view into a bitmap of its size. */
    static Bitmap drawn(View target) {
        // createBitmap throws for a zero width or height, so the view must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        target.draw(new Canvas(bitmap));
        return bitmap;
    }

    static AlertDialog dialog() {
        // Returns the latest dialog created, even after it was dismissed; this is why some tests
        // check isShowing.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static CharSequence title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle();
    }

    static void click(AlertDialog dialog, int which) {
        // Runs the looper after the click, so any dialog that the click opens exists when the
        // method returns.
        dialog.getButton(which).performClick();
        idle(0);
    }

    /**
     * Walks the tree depth first, each parent before its children and siblings in layout order;
     * tests pick buttons and fields by this order.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static <T extends View> List<T> find(AlertDialog dialog, Class<T> type) {
        return find(shadowOf(dialog).getView(), type);
    }
}
