// Stand-in for the Google Mobile Ads SDK (not served in a fitting version): every ad load fails as "no fill".
package com.google.android.gms.ads;

/** Lets the ad formats of the sub-packages answer a load with "no fill". */
public final class MobileAdsNoFill {
    public static void answer(AdLoadCallback<?> callback) {
        MobileAds.noFill(callback);
    }
}
