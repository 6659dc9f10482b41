/*
 * Robolectric tests launch the app's screens and services against a local AppServer from Host.
 * They check the version check, the open counter kept in SharedPreference, the rating, feedback
 * and share menu, push notifications, instance-token handling, and the ad calls recorded in
 * AdinCube.REQUESTS. setUp resets every piece of static state these tests share: the server, the
 * connection flag, CategoryActivity.counter, the recorded ad calls, Config.adsEnabled and the
 * default EventBus. tearDown stops whichever server the test ended with. Dialogs and buttons are
 * found through ShadowDialog's list of shown dialogs.
 */
package com.dradevik.minebuilderformcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.adincube.sdk.AdinCube;
import com.dradevik.minebuilderformcpe.fragments.MapSelectionFragment;
import com.dradevik.minebuilderformcpe.model.SharedPreference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    /**
     * The store link for this app's package, which both the update dialog and the rating flow are
     * expected to open.
     */
    private static final String STORE = "market://details?id=com.dradevik.minebuilderformcpe";

    private AppServer server;
    private SharedPreference prefs;

    @Before
    public void setUp() throws Exception {
        // Started with 10. The update test restarts it with 11 to get the update dialog, so here
        // the check finds no update.
        server = Host.startServer(10);
        Host.online(true);
        prefs = new SharedPreference(RuntimeEnvironment.getApplication());
        // Static field that the ad test's every-fourth-detail count depends on, so it would carry
        // over from earlier tests without this reset.
        CategoryActivity.counter = 0;
        AdinCube.REQUESTS.clear();
        Config.adsEnabled = true;
        // earlier tests' activities stay subscribed to the default bus
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @After
    public void tearDown() {
        // Stops the server current at the end, which may be the replacement a test started.
        server.stop();
    }

    @Test
    public void versionCheckWithNewerVersionShowsUpdateDialogOpeningStore() throws Exception {
        server.stop();
        // With 11 the check reports that this version must be updated.
        server = Host.startServer(11);
        Activity activity = Host.launch();

        // The check answers asynchronously, so the dialog is awaited before it is clicked.
        Host.waitFor(() -> dialogWith(R.id.buttonUpdate) != null);
        dialogWith(R.id.buttonUpdate).findViewById(R.id.buttonUpdate).performClick();

        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        // The count stays at its default of 1 when an update is demanded, whereas an up-to-date
        // check moves it to 2.
        assertEquals(1, prefs.getOpenCount());
    }

    @Test
    public void versionCheckUpToDateAdvancesOpenCount() throws Exception {
        Host.launch();

        // Default 1 plus this open gives 2 once the check has answered.
        Host.waitFor(() -> prefs.getOpenCount() == 2);
        assertNull(dialogWith(R.id.buttonUpdate));
    }

    @Test
    public void failedCheckOrOfflineShowsSnackbarAndAdvancesOpenCount() throws Exception {
        // With no server the request fails. The generic error snackbar shows and the count still
        // advances from 1 to 2.
        server.stop();
        Activity failed = Host.launch();
        Host.waitFor(() -> snackbar(failed) != null);
        assertEquals(failed.getString(R.string.something_went_wrong), snackbar(failed));
        assertEquals(2, prefs.getOpenCount());

        // Offline, the snackbar is present straight after launch with no wait, and the count
        // reaches 3, so counting doesn't depend on the check succeeding.
        Host.online(false);
        Activity offline = Host.launch();
        assertEquals(offline.getString(R.string.internet_not_available), snackbar(offline));
        assertEquals(3, prefs.getOpenCount());
    }

    @Test
    public void menuShowsHelpRatingFeedbackAndShare() throws Exception {
        Host.online(false);
        Activity activity = Host.launch();

        shadowOf(activity).clickMenuItem(R.id.action_help);
        Dialog help = dialogWith(R.id.imgClose);
        help.findViewById(R.id.imgClose).performClick();
        assertFalse(help.isShowing());

        // Yes, then rate now, marks the rating as given and opens the store page.
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        tap(R.string.yes);
        tap(R.string.rate_now);
        assertTrue(prefs.getIsRatingGiven());
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());

        // Cleared so the rate menu asks again. No, then send feedback, also sets the flag and
        // starts a mailto SENDTO intent.
        prefs.setIsRatingGiven(false);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        tap(R.string.no);
        tap(R.string.send_feedback);
        assertTrue(prefs.getIsRatingGiven());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text travels in the chooser's inner intent and ends with the web store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "http://play.google.com/store/apps/details?id=com.dradevik.minebuilderformcpe"));
    }

    @Test
    public void twentiethOpenAsksForRatingUnlessGiven() throws Exception {
        // At count 20 a launch shows the rating question, found by its Yes button, and resets the
        // count to 1.
        prefs.setOpenCount(20);
        Host.launch();
        Host.waitFor(() -> prefs.getOpenCount() == 1);
        assertNotNull(button(R.string.yes));

        // Clears the recorded dialogs so the first prompt can't be found in the second half.
        ShadowDialog.reset();
        prefs.setOpenCount(20);
        // With the rating already given the count still resets, but no prompt appears.
        prefs.setIsRatingGiven(true);
        Host.launch();
        Host.waitFor(() -> prefs.getOpenCount() == 1);
        assertNull(button(R.string.yes));
    }

    @Test
    public void pushMessageNotificationOpensDownloadDialog() throws Exception {
        Host.online(false);
        Intent opened = push("pkg", "org.example.other", "title", "New app", "message", "Try it",
                "textmessage", "A new app", "img", server.downloadsBaseUrl() + "none.png", "isonlymessage", "false");
        // a newer message leaves the older notification's content as it was
        push("pkg", "org.example.later", "title", "Later app", "textmessage", "Later", "img", "", "isonlymessage", "false");
        // Starting from the first notification's intent shows that push's title and text. The
        // image shows because img was non-empty.
        Activity activity = Host.start(opened);

        Dialog dialog = dialogWith(R.id.playstore);
        assertEquals("New app", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("A new app", ((TextView) dialog.findViewById(R.id.textmessage)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.image).getVisibility());
        dialog.findViewById(R.id.playstore).performClick();
        assertEquals("market://details?id=org.example.other", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushWithoutPkgPostsNothingAndOnlyMessageHidesStoreButton() throws Exception {
        Host.online(false);
        // Without pkg nothing is posted, so push returns null.
        assertNull(push("title", "New app", "textmessage", "A new app", "img", "", "isonlymessage", "true"));

        // isonlymessage "true" hides the store button, and the empty img hides the image.
        Host.start(push("pkg", "org.example.other", "title", "News", "textmessage", "Only news", "img", "",
                "isonlymessage", "true"));
        Dialog dialog = dialogWith(R.id.playstore);
        assertEquals(View.GONE, dialog.findViewById(R.id.playstore).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void tokenRefreshSubscribesAndStartDeletesIdOfOtherVersion() throws Exception {
        Host.online(false);
        // The stored token version code is still 0, not 10, so a launch should delete the instance
        // id. A new token then differs from the old one.
        String old = FirebaseInstanceId.getInstance().getToken();
        Host.launch();
        Host.waitFor(() -> !old.equals(FirebaseInstanceId.getInstance().getToken()));

        // The token service subscribes to a general topic and to one named after the version, and
        // stores code 10.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent()).create().startCommand(0, 1);
        List<String> topics = FirebaseMessaging.getInstance().getTopics();
        assertEquals(Arrays.asList("MinecraftBuilder", "mc10"), topics.subList(topics.size() - 2, topics.size()));
        assertEquals(10, prefs.getTokenVersionCode());

        // The stored code now matches, so a launch should keep the token. There is nothing to wait
        // for, so the fixed sleep gives any asynchronous deletion time to show.
        String kept = FirebaseInstanceId.getInstance().getToken();
        Host.launch();
        Thread.sleep(300);
        assertEquals(kept, FirebaseInstanceId.getInstance().getToken());
    }

    @Test
    public void adsLoadBannerAndShowInterstitialEveryFourthDetailWhenOnline() throws Exception {
        Activity activity = Host.launch();
        // Launching online loads the banner and initialises the interstitial.
        assertTrue(AdinCube.REQUESTS.containsAll(Arrays.asList("Banner.load", "Interstitial.init")));

        // Three detail opens show no interstitial, and the fourth shows one.
        openDetails(activity, 3);
        assertEquals(0, Collections.frequency(AdinCube.REQUESTS, "Interstitial.show"));
        openDetails(activity, 1);
        assertEquals(1, Collections.frequency(AdinCube.REQUESTS, "Interstitial.show"));

        // Offline, four more opens add no interstitial.
        Host.online(false);
        openDetails(activity, 4);
        assertEquals(1, Collections.frequency(AdinCube.REQUESTS, "Interstitial.show"));

        // After Host.installGame(false), a copied world, the storage permission and a Downloads
        // folder, pressing add map on a detail screen reaches map selection and shows a second
        // interstitial.
        Host.online(true);
        Host.installGame(false);
        Host.copyWorld("world");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
        grid(activity).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fragments.findFragmentById(R.id.frame_container).getView().findViewById(R.id.btnAddMap).performClick();
        Host.waitFor(() -> fragments.findFragmentById(R.id.frame_container) instanceof MapSelectionFragment);
        assertEquals(2, Collections.frequency(AdinCube.REQUESTS, "Interstitial.show"));
    }

    /**
     * Opens the first grid item's details and goes back, times times. The main looper is idled
     * after each step so fragment transactions finish before the next click.
     */
    private void openDetails(Activity activity, int times) {
        for (int i = 0; i < times; i++) {
            grid(activity).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static RecyclerView grid(Activity activity) {
        return Host.grid(activity, 1);
    }

    /** Delivers a push message with the given key/value pairs; returns the posted notification's intent. */
    private Intent push(String... pairs) {
        // pairs must alternate key and value and have an even length.
        Intent intent = new Intent();
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getAllNotifications();
        // Takes the last posted notification, so it returns the intent of the newest notification
        // at the time of the call.
        return posted.isEmpty() ? null : shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
    }

    private static void tap(int text) {
        button(text).performClick();
        // Idles so the click's dialog changes run before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The btnNo or btnYes with the given text in a showing dialog. */
    private static View button(int text) {
        String label = RuntimeEnvironment.getApplication().getString(text);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            for (int id : new int[]{R.id.btnNo, R.id.btnYes}) {
                TextView b = d.findViewById(id);
                // ShadowDialog also lists dismissed dialogs, hence the isShowing check.
                if (d.isShowing() && b != null && label.contentEquals(b.getText())) return b;
            }
        }
        return null;
    }

    private static Dialog dialogWith(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) return d;
        }
        return null;
    }

    private static String snackbar(Activity activity) {
        // The support library's snackbar text view, looked up in the whole window. It is null when
        // no snackbar is shown.
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

}
