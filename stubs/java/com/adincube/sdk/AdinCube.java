// Stand-in for the AdinCube ad mediation SDK entry point (com.adincube.sdk.AdinCube).
// Logs and records each request in REQUESTS; shows no ads.
package com.adincube.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdinCube {
    private static final String TAG = "AdinCube";

    /** Requests in call order: "setAppKey", "Banner.load", "Interstitial.init", "Interstitial.show", "Rewarded.fetch". */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    public static void setAppKey(String key) {
        record("setAppKey");
    }

    private static void record(String request) {
        Log.d(TAG, request);
        REQUESTS.add(request);
    }

    public static class Banner {
        public static void load(BannerView bannerView) {
            record("Banner.load");
        }
    }

    public static class Interstitial {
        public static void init(Activity activity) {
            record("Interstitial.init");
        }

        public static void show(Activity activity) {
            record("Interstitial.show");
        }
    }

    public static class Rewarded {
        public static void fetch(Activity activity) {
            record("Rewarded.fetch");
        }
    }
}
