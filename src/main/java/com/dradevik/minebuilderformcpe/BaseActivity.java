/*
 * Shared base for the app's screens: it sets up Gson, preferences, the application object and the
 * Google Mobile Ads and AdinCube SDKs, then offers helpers for ads, connectivity, asset reading, a
 * retro font and styled snackbars. initServices must run after the subclass calls setContentView,
 * because it looks up the banner view in the inflated layout, and showBanner then loads into that
 * view. showInterstitial only fires when ads are on and a Wi-Fi or mobile network is connected.
 * The font helper walks a view tree recursively, and showSnackbar reuses it for its message text.
 */
package com.dradevik.minebuilderformcpe;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.adincube.sdk.BannerView;
import com.google.android.gms.ads.MobileAds;
import com.dradevik.minebuilderformcpe.application.MyApplication;
import com.dradevik.minebuilderformcpe.model.SharedPreference;

import java.io.IOException;
import java.io.InputStream;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Filled by initServices, like prefs and gson; null until that runs.
     */
    MyApplication app;
    SharedPreference prefs;
    com.google.gson.Gson gson;

    String tag = "BaseActivity";
    /**
     * Null unless the current layout has R.id.bannerView and initServices has run.
     */
    BannerView bannerView;


    public void showBanner(){
        if(Config.adsEnabled){
            // Unlike showInterstitial, this does no network check first.
            com.adincube.sdk.AdinCube.Banner.load(bannerView);
        }
    }

    public void showInterstitial(){
        // When offline this returns silently, so callers need no connectivity check of their own.
        if(Config.adsEnabled && isNetworkAvailable()){
            com.adincube.sdk.AdinCube.Interstitial.show(this);
        }
    }

    public void initServices(){
        gson = new com.google.gson.Gson();
        prefs = new SharedPreference(this);
        app = (MyApplication) getApplication();

        //google ads
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        //adincube
        com.adincube.sdk.AdinCube.setAppKey("YOUR_ADINCUBE_APP_KEY");
        // findViewById only sees views after setContentView, so this must run after the subclass
        // inflates its layout.
        bannerView = (BannerView)findViewById(R.id.bannerView);
        // Prepares interstitials and starts fetching a rewarded ad up front, before any show call.
        com.adincube.sdk.AdinCube.Interstitial.init(this);
        com.adincube.sdk.AdinCube.Rewarded.fetch(this);
    }


    /**
     * True if any network the system reports is of type WIFI or MOBILE and connected; other types
     * are not counted.
     */
    public boolean isNetworkAvailable(){
        ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connManager.getAllNetworkInfo();

        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        for (NetworkInfo info : netInfo) {
            if (info.getTypeName().equalsIgnoreCase("WIFI"))
                if (info.isConnected())
                    haveConnectedWifi = true;
            if (info.getTypeName().equalsIgnoreCase("MOBILE"))
                if (info.isConnected())
                    haveConnectedMobile = true;
        }

        Log.i("haveConnectedWifi", "" + haveConnectedWifi);
        Log.i("haveConnectedMobile", "" + haveConnectedMobile);
        return haveConnectedWifi||haveConnectedMobile;
    }

    /**
     * Drops one character at the index the inline note gives. Example: a 15-character input gives
     * (15 - 1) % 10 = 4, so the fifth character is removed and 14 remain. Input must be non-empty:
     * length 0 gives index -1, and substring throws.
     */
    public static String removeInsertedChar(String input) {
        int period = 10; //the removed char sits at (length - 1) % 10
        int indexedChar = (input.length() - 1) % period;

        return input.substring(0, indexedChar) + input.substring(indexedChar + 1, input.length());
    }

    /**
     * Sizes the buffer from available() and fills it with a single read; returns null if the asset
     * can't be opened or read.
     */
    public byte[] readAssetBytes(String filename){
        byte[] buffer = null;
        try {
            InputStream is = this.getAssets().open(filename);
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return buffer;
    }


    /**
     * Depth-first: a group's children are styled before the group itself is checked, and a new
     * Typeface is loaded from assets for each text view found.
     */
    public void setAllTypefaceMinecraftia(View view) {
        if ( view instanceof ViewGroup ) {
            ViewGroup vg = (ViewGroup) view;
            if(vg.getChildCount()!=0) {
                for (int i = 0; i < vg.getChildCount(); i++) {
                    setAllTypefaceMinecraftia(vg.getChildAt(i));
                }
            }
        }
        if(view instanceof TextView) {
            ((TextView)view).setTypeface(Typeface.createFromAsset(getAssets(), "minecraftia/minecraftia.ttf"));
        }
        else if(view instanceof Button){
            ((Button)view).setTypeface(Typeface.createFromAsset(getAssets(), "minecraftia/minecraftia.ttf"));
        }
    }


    /**
     * Gives the short snackbar a blue background and white Minecraftia text before showing it;
     * view only anchors the snackbar.
     */
    public void showSnackbar(View view, String message){
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.blue_1));
        // Looks up the design library's built-in message TextView inside the snackbar layout.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        setAllTypefaceMinecraftia(textView);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }
}
