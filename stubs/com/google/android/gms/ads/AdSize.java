// Stand-in for the ad service's banner size (com.google.android.gms.ads.AdSize); a is the banner.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize a = new AdSize();
}
