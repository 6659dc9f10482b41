package com.dradevik.minebuilderformcpe;

public class Config {
    /**
     * Gates both banner and interstitial display in BaseActivity.
     */
    public static boolean adsEnabled=true;

    /**
     * The app's server, asked for the version check.
     */
    public static String apiBaseUrl="http://www.api-host.example/api/mcpe/builderforminecraft/";

    /**
     * The host of a build's images and .schematic file.
     */
    public static String downloadsBaseUrl="http://downloads.example/skinsforminecraft/mcpe/mcpebuilder/";

    /**
     * The host of the grid's thumbnails.
     */
    public static String thumbsBaseUrl="http://www.buildcatalog.example/thumbs/";
}
