/*
 * Starts Main as a device would, with storage permission already granted and the store's billing
 * bind served by an in-process InAppBillingStore, then runs the main looper for two seconds of
 * idle time. Tests reuse launch() to get a started activity; start() renders the resulting window
 * to a PNG file.
 */
package com.garnobex.painter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part: the user grants storage, the device's store serves billing, the launcher starts
 * Main on a landscape screen. Run by README's start command; it writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartExample {

    /**
     * This store owns nothing, so the app starts unpaid.
     */
    public static ActivityController<Main> launch() {
        return launch(new InAppBillingStore(RuntimeEnvironment.getApplication()));
    }

    /**
     * Takes the store so callers can mark products owned with own() before the app queries
     * purchases.
     */
    public static ActivityController<Main> launch(InAppBillingStore store) {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions must be granted before the activity is built, because setup() runs its
        // create and resume steps at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Routes a bind for this action and package to the given store; because the store attaches
        // its own interface, Stub.asInterface finds it locally.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // Two seconds of idle time let posted and delayed main-thread work, such as billing or
        // dialog setup, run before the controller is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    @Test
    public void start() throws Exception {
        View window = launch().get().getWindow().getDecorView();
        // The bitmap matches the decor view's size after setup's layout pass, and the window is
        // drawn into it through a Canvas.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        new File("target").mkdirs();
        FileOutputStream out = new FileOutputStream("target/start.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
