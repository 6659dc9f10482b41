package com.dradevik.minebuilderformcpe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dradevik.minebuilderformcpe.adapter.TabPagerAdapter;
import com.dradevik.minebuilderformcpe.utils.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;

/**
 * The host's part of a run under Robolectric: what a phone's launcher and system do for the app.
 */
public class Host {

    public static final String GAME = "com.mojang.minecraftpe";

    static {
        // Retrofit and OkHttp tell Android by the VM's name: with it, Retrofit hands its callbacks
        // to the main thread, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Installs the game as the package manager reports it, with a launcher activity, and lists its
     * process as running or not.
     */
    public static void installGame(boolean running) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        shadowOf(context.getPackageManager()).installPackage(game);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = GAME;
        launcher.activityInfo.name = GAME + ".MainActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), launcher);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // The app's own process is always listed, as on a phone (an empty list reads as null).
        processes.add(new ActivityManager.RunningAppProcessInfo(context.getPackageName(), android.os.Process.myPid(), new String[]{context.getPackageName()}));
        if (running) {
            processes.add(new ActivityManager.RunningAppProcessInfo(GAME, 1, new String[]{GAME}));
        }
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(processes);
    }

    /**
     * Copies the world stand-in in stubs/world onto external storage, as the game saves a world.
     */
    public static File copyWorld(String folder) throws IOException {
        File world = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/" + folder);
        AppUtils.copyFiles(new File("stubs/world"), world);
        return world;
    }

    /**
     * Starts the server stand-in on a free port and points the app's three host settings at it
     * (the thumbnails' at its files root, so a build's thumbnail and first image are one file).
     */
    public static AppServer startServer(int latestVersionCode) throws IOException {
        AppServer server = AppServer.start(0, latestVersionCode, new File("stubs/files"));
        Config.apiBaseUrl = server.apiBaseUrl();
        Config.downloadsBaseUrl = server.downloadsBaseUrl();
        Config.thumbsBaseUrl = server.downloadsBaseUrl();
        return server;
    }

    /**
     * Sets the phone's networks as the system reports them: Wi-Fi connected or not, mobile data off.
     */
    public static void online(boolean connected) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setActiveNetworkInfo(connected ? wifi : null);
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                type, 0, true, connected ? State.CONNECTED : State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /**
     * Launches the activity the manifest marks as launcher, lets it run until it starts the next
     * activity, and brings that one up.
     */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity first = start(launcher);
        Intent next = waitFor(() -> shadowOf(first).getNextStartedActivity());
        return start(next);
    }

    /**
     * Creates, starts and resumes the activity an intent names, as the system does.
     */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Whether an ImageView shows the image Glide loaded in place of its placeholder, at once or
     * as the last layer of Glide's cross-fade.
     */
    public static boolean loaded(ImageView view) {
        Drawable shown = view.getDrawable();
        if (shown instanceof TransitionDrawable) {
            TransitionDrawable fade = (TransitionDrawable) shown;
            shown = fade.getDrawable(fade.getNumberOfLayers() - 1);
        }
        return shown instanceof GlideBitmapDrawable;
    }

    /**
     * Whether every card on a grid shows its loaded thumbnail.
     */
    public static boolean cardsLoaded(ViewGroup grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (!loaded(grid.getChildAt(i).findViewById(R.id.imgThumb))) return false;
        }
        return true;
    }

    /**
     * The grid of builds on a page of the catalog's pager (page 0 is Favorite).
     */
    public static RecyclerView grid(Activity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return ((TabPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.rvcategory);
    }

    /**
     * Runs the main looper, as time passes, until condition gives something other than null or
     * false, and returns it; fails after five seconds.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
