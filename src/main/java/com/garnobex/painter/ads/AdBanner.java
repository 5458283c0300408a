/*
 * Wraps a banner AdView and listens to its own load events, tracking the outcome in adState.
 * createView must run first, since every other method does nothing while adView is null.
 * Visibility changes and reloads are posted through a Handler tied to the thread that created this
 * object.
 */
package com.garnobex.painter.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBanner extends AdListener {

	private AdView adView;
	private AdRequest adRequest;
	private Handler handler = new Handler();
	/**
	 * 0 means no result has been reported yet, 1 means the last load failed, and 2 means an ad
	 * loaded.
	 */
	private int adState = 0;

	public View createView(Context context) {
		adView = new AdView((Activity) context);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(this);
		AdRequest.Builder builder = new AdRequest.Builder();
		adRequest = builder.build();
		adView.loadAd(adRequest);
		return adView;
	}

	@Override
	public void onAdFailedToLoad(int err) {
		adState = 1;
	}

	@Override
	public void onAdLoaded() {
		adState = 2;
	}

	@Override
	public void onAdOpened() {
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdLeftApplication() {
	}

	public void setBannerVisible(final boolean visible) {
		if (adView != null) {
			try {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							adView.setVisibility(visible ? View.VISIBLE
									: View.GONE);
						} catch (Exception e2) {
						}
					}
				});
			} catch (Exception e1) {
			}
		}
	}

	public boolean isAvailable() {
		// Returns true both before any result arrives and after a success; only a reported failure
		// makes it false.
		return adState != 1;
	}

	public void load() {
		if (adView != null) {
			try {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Reuses the request built in createView rather than building a new one.
						if (adRequest != null) {
							adView.loadAd(adRequest);
						}
					}
				});
			} catch (Exception e1) {
			}
		}
	}

	public void pause() {
		if (adView != null)
			adView.pause();
	}

	public void resume() {
		if (adView != null)
			adView.resume();
	}

	public void destroy() {
		if (adView != null)
			adView.destroy();
	}

}
