package com.dradevik.minebuilderformcpe;

public class Config {
    /**
     * Gates both banner and interstitial display in BaseActivity.
     */
    public static boolean adsEnabled=true;
}
