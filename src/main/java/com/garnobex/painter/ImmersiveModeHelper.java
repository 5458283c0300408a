/*
 * Controls the system bars of the activity passed in as context, which must be an Activity because
 * every call casts it. The constructor installs a visibility listener that hides the bars again
 * when the controller's navbarEnabled is set. hideBars and showBars post their flag changes
 * through a Handler created in the constructor, so they run on that thread's looper. Any exception
 * they meet is ignored.
 */
package com.garnobex.painter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

public class ImmersiveModeHelper {

    private Context context;
    private PainterLayout controller;
    private Handler handler;

    public ImmersiveModeHelper(Context context, PainterLayout controller) {
        this.context = context;
        this.controller = controller;
        // new Handler() binds to the looper of the constructing thread, so the constructor must
        // run on a thread that has one, such as the UI thread.
        this.handler = new Handler();
        installVisibilityListener();
    }

    public void installVisibilityListener() {
        // Declared final so that the anonymous listener can reach the decor view.
        final View decorView = ((Activity) context).getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                // With navbarEnabled set, whenever the bars reappear (FULLSCREEN cleared), the
                // full immersive flags are applied again. With null controller, nothing is
                // re-hidden.
                if (controller != null && controller.navbarEnabled) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        );
                    }
                }
            }
        });
    }

    public void hideBars() {
        try {
            handler.post(new Runnable() {
                public void run() {
                    // IMMERSIVE_STICKY makes bars shown by a swipe appear only briefly before they
                    // hide again. The LAYOUT flags keep content laid out as if the bars were
                    // absent, so it does not jump when they toggle.
                    try {
                        ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        );
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void showBars() {
        try {
            handler.post(new Runnable() {
                public void run() {
                    // Leaving out HIDE_NAVIGATION brings back the navigation bar, while FULLSCREEN
                    // keeps the status bar hidden.
                    try {
                        ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN
                        );
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
