/*
 * Builds and drives a promo area: a container layout holding an inner layout whose background
 * shows another app from MoreGamesConfig and whose tap opens that app's url, plus an optional
 * AdBanner. The enabled flag gates most methods, and once onPause clears it only the constructor
 * sets it again. refreshIfDue moves to the next app at most every 50 seconds. View changes are
 * posted through a Handler.
 */
package com.garnobex.painter.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnobex.painter.PainterLayout;

import java.io.InputStream;

public class AdManager {

    public MoreGamesConfig moreGames;
    public AdBanner banner;
    public View bannerView;
    public RelativeLayout container, innerLayout;
    public boolean enabled;
    public Handler handler;
    public int index;
    public long lastRefresh;
    public String url;
    public PainterLayout controller;

    public AdManager(Context context, boolean withBanner, PainterLayout controller) {
        // Excludes entries whose id is "ultimate painter", accepts every platform type ("any"),
        // uses size index 0 ("med_" images), a text limit of 8 and a grid of 4.
        moreGames = new MoreGamesConfig(context, "ultimate painter", "any", 0, 0, 8, 4);

        handler = new Handler();

        this.controller = controller;
        enabled = true;

        url = "";
        banner = null;
        // The banner is created only on API 14 and above; any Error thrown while constructing it
        // leaves banner null, so the promo runs without it.
        if (withBanner && Build.VERSION.SDK_INT >= 14) {
            try {
                banner = new AdBanner();
            } catch (Error err) {
            }
        }

        // Starts in the range -1..size-2, where -1 means no app is chosen yet; loadBackground
        // increments before use, so the first app shown is one of 0..size-1.
        index = (int) (Math.random() * moreGames.apps.size()) - 1;
        // Back-dated by the 50-second interval so the first refreshIfDue call loads an app at
        // once.
        lastRefresh = System.currentTimeMillis() - 50 * 1000;
    }

    public static void showErrorDialog(Context context, byte language) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Language 0 shows English text; any other value shows Russian.
        builder.setTitle(language == 0 ? "Network Error" : "Нет интернета").setMessage(
                language == 0 ? "Check your internet connection" : "Проверьте подключение к интернету").setCancelable(
                true).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network exists, not whether it is connected.
        return cm.getActiveNetworkInfo() != null;
    }

    public RelativeLayout createLayout(final Context context, int width, int height) {
        if (!enabled)
            return null;

        container = new RelativeLayout(context);

        innerLayout = new RelativeLayout(context);
        container.addView(innerLayout, width, height);

        // Must come after innerLayout exists, because loadBackground posts work that sets its
        // background.
        refreshIfDue(context);

        innerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Taps are ignored while no app is chosen (index -1); when offline, an error
                // dialog appears instead of the link.
                if (index >= 0)
                    if (isOnline(context))
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                        }
                    else
                        showErrorDialog(context, controller.language);
            }
        });

        return container;
    }

    public void onResume() {
        if (!enabled)
            return;

        if (banner != null)
            banner.resume();

        // The layout stays hidden on resume; restartBanner shows it again one second later.
        setLayoutVisible(false);
    }

    public void onPause(Context context) {
        if (banner != null)
            banner.pause();

        setLayoutVisible(false);
        // From here on every method gated on enabled does nothing.
        enabled = false;
    }

    public void setLayoutVisible(final boolean visible) {
        if (!enabled)
            return;

        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (container != null)
                        container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } catch (Exception e) {
        }
    }

    public void pauseBanner() {
        if (!enabled)
            return;

        if (banner != null)
            banner.pause();
    }

    public void attachBanner(Context ctx) {
        if (!enabled)
            return;

        if (banner != null) {
            bannerView = banner.createView(ctx);
            // Requires createLayout to have run first, since container is created there.
            container.addView(bannerView);
        }
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setLayoutVisible(true);
        }
    };

    public void restartBanner(Context ctx) {
        if (!enabled)
            return;

        if (banner != null)
            banner.destroy();

        // Destroys the old banner view and shows the layout after 1000 ms; no new banner view is
        // created here.
        handler.postDelayed(showRunnable, 1000);
    }

    // switches to the next promoted app and shows its image, preferring the localized one
    public void loadBackground(Context context, final PainterLayout controller) {
        // A still-unset index is randomized again before it is advanced.
        if (index == -1)
            index = (int) (Math.random() * moreGames.apps.size()) - 1;

        // Wraps around the list: with 5 apps, index 4 becomes 0.
        index = (index + 1) % moreGames.apps.size();
        url = moreGames.apps.getEntry(index).url;

        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Black is set first, so if no image loads the area stays black.
                    innerLayout.setBackgroundColor(0xff000000);

                    if (index >= 0) {
                        // A non-zero language tries the localized image first, and the return
                        // skips the fallback once it succeeds.
                        if (controller.language != 0) {
                            try {
                                // With size index 0 and an image named x.png, this opens
                                // moregames/ru_flat_med_x.png.
                                InputStream imageData = context.getAssets().open("moregames/ru_flat_"//
                                        + MoreGamesConfig.sizePrefixes[moreGames.sizeIndex]
                                        + moreGames.apps.getEntry(index).image);
                                Drawable bg = Drawable.createFromStream(imageData, "");
                                innerLayout.setBackgroundDrawable(bg);
                                imageData.close();
                                return;
                            } catch (Exception e) {
                            }
                        }

                        try {
                            InputStream imageData = context.getAssets().open("moregames/flat_"//
                                    + MoreGamesConfig.sizePrefixes[moreGames.sizeIndex] + moreGames.apps.getEntry(index).image);
                            Drawable bg = Drawable.createFromStream(imageData, "");
                            innerLayout.setBackgroundDrawable(bg);
                            imageData.close();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void refreshIfDue(Context context) {
        if (!enabled)
            return;

        // A banner that reported a failure is asked to reload on every call, whatever the timer
        // says.
        if (banner != null && !banner.isAvailable()) {
            banner.load();
        }

        long stamp = System.currentTimeMillis();
        // 50 * 1000 ms is the 50-second gap between promo rotations.
        if (stamp - lastRefresh >= 50 * 1000) {
            lastRefresh = stamp;
            loadBackground(context, controller);

            if (banner != null) {
                if (isOnline(context)) {
                    banner.setBannerVisible(true);
                    if (!banner.isAvailable())
                        banner.load();
                } else {
                    banner.setBannerVisible(false);
                }
            }
        }
    }

}
