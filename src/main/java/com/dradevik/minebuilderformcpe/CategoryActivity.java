/*
 * Shows a tab pager with a Favorite tab followed by one tab per build category, along with the
 * toolbar menu and a set of dialogs. onCreate binds the views and builds the pager from build data
 * decoded out of three assets. If the launch intent carries message extras, it shows a dialog
 * linking to another app's store page. Online, it then asks the server whether version 10 must be
 * updated; offline, it runs the open counter that drives the rating prompt. StringEvent posts show
 * interstitials while the activity is resumed, and permission results are passed on to the
 * listeners held by MainActivity.
 */
package com.dradevik.minebuilderformcpe;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradevik.minebuilderformcpe.adapter.TabPagerAdapter;
import com.dradevik.minebuilderformcpe.entities.Minecraft;
import com.dradevik.minebuilderformcpe.events.StringEvent;
import com.dradevik.minebuilderformcpe.fragments.AllFragment;
import com.dradevik.minebuilderformcpe.fragments.FavoriteFragment;
import com.dradevik.minebuilderformcpe.result.VerificationResult;
import com.dradevik.minebuilderformcpe.service.Service;
import com.dradevik.minebuilderformcpe.utils.SquareImageView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CategoryActivity extends BaseActivity {


    public static int counter = 0;
    /**
     * Shared by initContent and verifyVersion, and each replaces it with a new progress dialog.
     * verifyVersion's callbacks dismiss whichever dialog the field holds when the response
     * arrives.
     */
    Dialog progressDialog;
    //region INIT_VIEWS
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView hintView;
    private RelativeLayout mainLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    //endregion
    public String categoriesJson;

    /**
     * Category names, sorted case-insensitively in initContent. Index i here maps to pager page i
     * + 1 because page 0 is Favorite.
     */
    private List<String> categories;
    private List<Minecraft> minecraftList;
    private String minecraftPackage;

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act exactly like the back button; returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }

    //region ON_CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before bindViews, because findViewById finds nothing until the
        // layout is inflated. The toolbar, tab and pager fields bound next are used by every later
        // step.
        setContentView(R.layout.activity_category);
        bindViews();
        initServices();
        showBanner();
        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.content));

        setSupportActionBar(toolbar);
        // The toolbar passed to setSupportActionBar just above becomes the action bar, so
        // getSupportActionBar is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Init Models
        categories = new ArrayList<>();
        minecraftList = new ArrayList<>();
        minecraftPackage = "com.mojang.minecraftpe";

        // Builds the pager synchronously before any network work, so the tabs appear whether or
        // not the version check later succeeds.
        initContent();

        //region SHOW DOWNLOAD DIALOG
        Intent intent = getIntent();
        // Notifications built by MyFirebaseMessagingService put these extras on the intent they
        // open, so tapping one lands here and the message fields go straight to
        // showDownloadDialog.
        if (intent.hasExtra("isDownload")) {
            String title, pkg, img, textmessage, isonlymessage;
            pkg = intent.getStringExtra("pkg");
            img = intent.getStringExtra("img");
            title = intent.getStringExtra("title");
            textmessage = intent.getStringExtra("textmessage");
            isonlymessage = intent.getStringExtra("isonlymessage");
            showDownloadDialog(pkg, img, textmessage, title, isonlymessage);
        }
        //endregion

        if (isNetworkAvailable()) {
            // Online, checkOpenCount runs later from verifyVersion's callbacks, and only when no
            // update is required. Offline, it runs right away.
            verifyVersion();
        } else {
            checkOpenCount();
            showSnackbar(mainLayout, getString(R.string.internet_not_available));
        }

        // Reset the instance id when the stored token belongs to another version code
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // 10 is the version code MyFirebaseInstanceIDService saves after subscribing
                    // to its "mc10" topic, so the instance id is deleted on each launch until that
                    // service has saved 10. deleteInstanceId blocks on network I/O, which is why
                    // this runs on a separate thread.
                    if (prefs.getTokenVersionCode() != 10) {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).

                start();

    }


    public void initContent() {

        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.setCancelable(false);
        LayoutParams lp = new LayoutParams();
        Window window = progressDialog.getWindow();

        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        progressDialog.show();

        // Build data arrives as JSON text. If loadEncodedData fails it returns null, Gson then
        // returns null instead of a list, and minecraftList becomes null.
        String stringData = loadEncodedData();
        Log.i("stringData ", "" + stringData);
        Type type = new TypeToken<ArrayList<Minecraft>>() {
        }.getType();
        minecraftList = new Gson().fromJson(stringData, type);
        // Saved to prefs before setupViewPager creates the fragments.
        prefs.setMinecraftList(minecraftList);

        categoriesJson = "[\"Mansion\", \"House\", \"Garden\", \"Arena\", \"Boat\", \"Castle\", \"Dungeon\", \"Entertainment\", \"Floatingisland\", \"Flyingmachine\", \"Game\", \"Island\", \"Medieval\", \"Misc\", \"Modern\", \"Ship\", \"Skywars\", \"SpaceCruiser\", \"Spaceship\", \"Temple\", \"Town\", \"Vehicle\" ]";

        // Arrays.asList gives a fixed-size view of the parsed array; the copy on the next line
        // makes a resizable list of its own.
        categories = Arrays.asList(new Gson().fromJson(categoriesJson, String[].class));
        categories = new ArrayList<String>(categories);

        // Case-insensitive order. "SpaceCruiser" sorts before "Spaceship" because c comes before
        // s, and "Garden" sorts before "House", so the 22 names start Arena, Boat, Castle.
        Collections.sort(categories, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareNames((String) o1, (String) o2);
            }

            public int compareNames(String nameObj1, String nameObj2) {
                return nameObj1.compareToIgnoreCase(nameObj2);
            }
        });

        setupViewPager(viewPager);


        progressDialog.dismiss();

        // setupWithViewPager creates one tab per adapter page from the page titles.
        // applyTabTypeface must therefore run after it; called earlier, it would find no tab
        // views.
        tabLayout.setupWithViewPager(viewPager);
        applyTabTypeface();
        viewPager.setOffscreenPageLimit(0);

    }

    /**
     * Walks TabLayout's own view tree: child 0 is the strip holding one ViewGroup per tab, and
     * every TextView inside a tab gets the Minecraftia font. A Typeface is created from the asset
     * for each label, so 23 tabs mean 23 loads.
     */
    public void applyTabTypeface() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(getAssets(), "minecraftia/minecraftia.ttf"));
                }
            }
        }
    }


    private void bindViews() {

        mainLayout = (RelativeLayout) findViewById(R.id.relativeMain);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        hintView = (TextView) findViewById(R.id.textViewHint);

    }
    //endregion

    public String loadEncodedData() {
        // Reads three asset files, runs each through removeInsertedChar, joins them in the order
        // 1, 2, 3 and Base64-decodes the joined string into UTF-8 text. Order matters because
        // decoding runs once over the whole joined string. Any IOException, including a missing
        // asset, is printed and null is returned.
        try {
            byte[] bytes = readAssetBytes("XTYRdf78ddfdfRTBH");
            byte[] bytes2 = readAssetBytes("XTYRdf45dfdfRTBH");
            byte[] bytes3 = readAssetBytes("XTYRdf23dffRTBH");
            String part1 = new String(bytes, "UTF-8");
            String part2 = new String(bytes2, "UTF-8");
            String part3 = new String(bytes3, "UTF-8");
            part1 = removeInsertedChar(part1);
            part2 = removeInsertedChar(part2);
            part3 = removeInsertedChar(part3);
            byte[] data1 = Base64.decode(part1 + part2 + part3, Base64.DEFAULT);
            String text = new String(data1, "UTF-8");
            return text;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Page 0 is the Favorite fragment. Each category gets an AllFragment whose "tabName" argument
     * keeps the original spelling while the tab title is upper-cased; for example,
     * "Floatingisland" becomes the title "FLOATINGISLAND". With 22 categories the adapter holds 23
     * pages.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new FavoriteFragment(), "Favorite");
        for (int i = 0; i < categories.size(); i++) {
            AllFragment allFragment = new AllFragment();
            Bundle b = new Bundle();
            b.putString("tabName", categories.get(i));
            allFragment.setArguments(b);
            pagerAdapter.addFragment(allFragment, categories.get(i).toUpperCase());
        }
        viewPager.setAdapter(pagerAdapter);
        // Page 1 is the first sorted category, Arena, so the pager opens there and not on
        // Favorite.
        viewPager.setCurrentItem(1);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_help:


                // The help dialog is cancelable, so it closes through the imgClose icon, back, or
                // a tap outside.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_help);

                // A transparent window background removes the default dialog background behind the
                // inflated layout; the same step repeats in each dialog below.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setCancelable(true);

                LayoutParams lp = new LayoutParams();
                Window window = dialog.getWindow();

                lp.copyFrom(window.getAttributes());
                // WRAP_CONTENT in both directions sizes the window to its layout, unlike the
                // full-width progress dialog.
                lp.width = LayoutParams.WRAP_CONTENT;
                lp.height = LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

                ImageView btnClose = (ImageView) dialog.findViewById(R.id.imgClose);

                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            // Opens the rating question directly, whatever the open count is.
            case R.id.action_rate:
                showRatingQuestion();
                break;

            case R.id.action_share:

                // The shared text ends with a Play Store web link built from this app's own
                // package name.
                String shareMessage = getString(R.string.share_app_text) + "\n" + "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "" + shareMessage);
                // createChooser shows the app picker every time, even if the user has set a
                // default app.
                startActivity(Intent.createChooser(shareIntent, "Share using"));
                break;

        }


        return false;
    }

    /**
     * Reached from the Yes button of showRatingQuestion.
     */
    public void showRatingDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_request_rating);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(true);

        LayoutParams lp = new LayoutParams();
        Window window = dialog.getWindow();

        lp.copyFrom(window.getAttributes());
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        Button btnLater = (Button) dialog.findViewById(R.id.btnNo);
        Button btnOkey = (Button) dialog.findViewById(R.id.btnYes);


        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Recording the rating before leaving the app stops checkOpenCount from asking
                // again.
                prefs.setIsRatingGiven(true);

                // The market: scheme opens the Play Store app. If no app handles it, the
                // ActivityNotFoundException branch falls back to the web page for the same
                // package.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });
        dialog.show();
    }

    /**
     * Reached from the No button of showRatingQuestion.
     */
    public void showFeedbackDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_feedback);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(true);

        LayoutParams lp = new LayoutParams();
        Window window = dialog.getWindow();

        lp.copyFrom(window.getAttributes());
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        Button btnLater = (Button) dialog.findViewById(R.id.btnNo);
        Button btnOkey = (Button) dialog.findViewById(R.id.btnYes);


        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Sets the same flag as rating does, so sending feedback also stops further rating
                // questions.
                prefs.setIsRatingGiven(true);
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                    // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps. If
                    // none is installed, the exception is only printed.
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support-mail.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the rating question on every twentieth call and resets the count. Starting from 1,
     * nineteen calls raise the count to 20. The next call finds 20 % 20 == 0, asks only if no
     * rating was given, and sets the count back to 1. A count of 7 simply becomes 8.
     */
    public void checkOpenCount() {
        if (prefs.getOpenCount() % 20 == 0) {
            if (!prefs.getIsRatingGiven()
                    ) {
                showRatingQuestion();
            }
            // The reset happens even when the question is skipped, so the cycle of twenty restarts
            // either way.
            prefs.setOpenCount(1);
        } else {
            long newCount = prefs.getOpenCount() + 1;
            prefs.setOpenCount(newCount);
        }
    }

    /**
     * Starts the rating flow: Yes leads to showRatingDialog and No to showFeedbackDialog, and each
     * of those sets IsRatingGiven when its own Yes is pressed.
     */
    public void showRatingQuestion() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(true);

        LayoutParams lp = new LayoutParams();
        Window window = dialog.getWindow();

        lp.copyFrom(window.getAttributes());
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        Button btnLater = (Button) dialog.findViewById(R.id.btnNo);
        Button btnOkey = (Button) dialog.findViewById(R.id.btnYes);


        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showFeedbackDialog();
            }
        });
        btnOkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showRatingDialog();
            }
        });
        dialog.show();
    }


    /**
     * Delivered on the main thread. An event with an empty message is logged but shows no
     * interstitial.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {

        Log.i("onEvent", "InterstitialEvent " + event.getMessage());

        if (event.getMessage().length() > 0) {
            showInterstitial();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairing register in onResume with unregister in onPause means events arrive only while
        // the activity is in the foreground. EventBus throws if the same subscriber is registered
        // twice without unregistering in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * As in MainActivity: DetailFragment's storage request is answered here, so each result goes
     * to every PermissionHelper in MainActivity.listeners.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PermissionHelper pH : MainActivity.listeners)
            pH.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Sends version code 10 to the verification endpoint. If the response's settings report
     * success, a non-cancellable update dialog is shown; any other answer runs checkOpenCount. A
     * network failure shows a snackbar and also runs checkOpenCount.
     */
    public void verifyVersion() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.setCancelable(false);
        LayoutParams lp = new LayoutParams();
        Window window = progressDialog.getWindow();

        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        progressDialog.show();


        // A Retrofit instance is built on each call from Config.apiBaseUrl, with Gson converting
        // the JSON into VerificationResult.
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl(Config.apiBaseUrl).
                addConverterFactory(GsonConverterFactory.create()).
                build();

        // prepare call in Retrofit 2.0
        Service service = retrofit.create(Service.class);

        Call<VerificationResult> verificationCall = service.repoVerificationvcode("verificationvcode", "" + 10);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers these
        // callbacks on the main thread, so they may show dialogs and snackbars.
        verificationCall.enqueue(new Callback<VerificationResult>() {
            @Override
            public void onResponse(Call<VerificationResult> call, Response<VerificationResult> response) {

                try {
                    // The progress dialog is not cancelable, so it has to be dismissed here before
                    // either branch runs.
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception ex) {

                }

                try {
                    // A missing body or settings object throws at this line. The catch logs it,
                    // and then neither the update dialog nor the counter runs.
                    Log.e("onResponse", "" + response.body().getSettings().getSuccess());
                    if (response.body().getSettings().getSuccess()) {
                        showUpdateDialog(false);

                    } else {
                        checkOpenCount();
                    }
                } catch (Exception ex) {
                    Log.e("onResponseVersionUpdate", "" + ex.getMessage());
                }
            }

            @Override
            public void onFailure(Call<VerificationResult> call, Throwable t) {

                Log.i("onFailure", "" + t.getMessage());

                showSnackbar(mainLayout, getString(R.string.something_went_wrong));
                try {
                    checkOpenCount();
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });

    }

    /**
     * The later setCancelable(cancellable) overrides the earlier true. With false, as
     * verifyVersion passes, back and outside taps do not close the dialog, and the update button
     * opens the store without dismissing it.
     */
    public void showUpdateDialog(boolean cancellable) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_app);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(true);

        LayoutParams lp = new LayoutParams();
        Window window = dialog.getWindow();

        lp.copyFrom(window.getAttributes());
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        Button btnUpdate = (Button) dialog.findViewById(R.id.buttonUpdate);
        dialog.setCancelable(cancellable);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });
        dialog.show();
    }

    /**
     * The arguments come from the notification intent extras. An empty img hides the image;
     * otherwise Glide loads it from that address into the square view.
     */
    public void showDownloadDialog(final String pkg, String img, String textmessage, String title, final String isonlymessage) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_our_app);


        final TextView messagetxt = (TextView) dialog.findViewById(R.id.textmessage);
        final TextView titletxt = (TextView) dialog.findViewById(R.id.title);
        final Button notnowbtn = (Button) dialog.findViewById(R.id.notnow);
        final Button playstorebtn = (Button) dialog.findViewById(R.id.playstore);
        final SquareImageView imageView = (SquareImageView) dialog.findViewById(R.id.image);
        messagetxt.setText(textmessage);
        titletxt.setText(title);
        if (img.length() != 0) {
            imageView.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this).load(img).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        // String.matches needs the whole string to match, so only exactly "true" hides the store
        // button; "True" or "yes" leaves it visible.
        if (isonlymessage.matches("true")) {
            playstorebtn.setVisibility(View.GONE);
        } else {
            playstorebtn.setVisibility(View.VISIBLE);
        }
        playstorebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store link points to pkg, the package named in the message, not to this app.
                Uri uri = Uri.parse("market://details?id=" + pkg);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
                }
            }
        });

        notnowbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
