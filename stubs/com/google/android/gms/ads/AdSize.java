// Stand-in for the ad service's banner size (com.google.android.gms.ads.AdSize).
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
