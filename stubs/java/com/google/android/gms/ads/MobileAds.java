// Stand-in for the Google Mobile Ads entry point (com.google.android.gms.ads.MobileAds).
// Logs the app id; loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.d("MobileAds", "initialize " + applicationId);
    }
}
