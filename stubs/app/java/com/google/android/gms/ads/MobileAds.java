/*
 * Stand-in for the AdMob initialisation (ad services are not rebuilt here): does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
