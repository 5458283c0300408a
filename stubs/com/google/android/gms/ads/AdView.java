// Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView): it is not
// rebuilt here, so this plain view serves no ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    public AdView(Activity activity) {
        super(activity);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }

    public void resume() {
    }

    public void pause() {
    }
}
