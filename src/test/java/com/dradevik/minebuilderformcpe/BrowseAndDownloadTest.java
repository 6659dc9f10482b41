/*
 * Drives the catalog screen under Robolectric the way a user does, then checks the views, dialogs,
 * toasts, started intents and files that result. The user actions are tapping cards, hearts, the
 * detail view's arrows and Add map. Each test starts with a server from Host serving stubs/files,
 * Wi-Fi reported as connected, an empty MainActivity listener list and a freshly launched
 * CategoryActivity. The main looper only moves inside tap, idle, addMap and Host.waitFor, so every
 * view check follows one of them. Cards are found on a pager page by their displayed name. The
 * open screen is read from frame_container, which is null when neither a detail nor the world list
 * is shown.
 */
package com.dradevik.minebuilderformcpe;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dradevik.minebuilderformcpe.entities.Minecraft;
import com.dradevik.minebuilderformcpe.fragments.DetailFragment;
import com.dradevik.minebuilderformcpe.fragments.MapSelectionFragment;
import com.dradevik.minebuilderformcpe.fragments.WorldBuildFragment;
import com.dradevik.minebuilderformcpe.model.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseAndDownloadTest {

    /**
     * Started before each test and stopped after it; Host.startServer also points Config's base
     * URLs at it.
     */
    private AppServer server;
    private CategoryActivity activity;
    /**
     * Where a downloaded plan is expected to land: download tests compare its bytes with the
     * served schematic, and the denied-permission test checks that it was never written.
     */
    private File plan;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer(10);
        Host.online(true);
        // The list is reached through the class, so it is static state kept across tests; clearing
        // it starts each test with no listeners.
        MainActivity.listeners.clear();
        plan = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "plan.schematic");
        // Creates the Downloads folder if it is absent, so the app's write of plan.schematic has a
        // parent directory.
        plan.getParentFile().mkdirs();
        // Host.launch starts the launcher activity and returns the activity it starts next; the
        // cast fails setup if that is not CategoryActivity.
        activity = (CategoryActivity) Host.launch();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void heartsOnCardsAndDetailKeepTheFavoriteTab() {
        // Page 1 is the first category and page 0 is Favorite; filling the heart on a category
        // card adds that build to the Favorite grid.
        tap(card(1, "The Colosseum").findViewById(R.id.imgStar));
        assertEquals(R.drawable.ic_heart_fill, icon(card(1, "The Colosseum").findViewById(R.id.imgStar)));
        assertEquals(Arrays.asList("The Colosseum"), names(0));

        // Tapping the same build's heart on the Favorite page removes it there and also empties
        // the heart on the category card, so both grids follow one stored list.
        tap(card(0, "The Colosseum").findViewById(R.id.imgStar));
        assertEquals(Arrays.asList(), names(0));
        assertEquals(R.drawable.ic_heart, icon(card(1, "The Colosseum").findViewById(R.id.imgStar)));

        // The detail's heart must reach the same favorites, updating both the Favorite grid and
        // the category card.
        tap(card(1, "Sand Arena"));
        ImageView heart = frame().getView().findViewById(R.id.img_star);
        tap(heart);
        assertEquals(R.drawable.ic_heart_fill, icon(heart));
        assertEquals(Arrays.asList("Sand Arena"), names(0));
        assertEquals(R.drawable.ic_heart_fill, icon(card(1, "Sand Arena").findViewById(R.id.imgStar)));
        // A new SharedPreference reads what was persisted: only Sand Arena, since the Colosseum
        // was removed earlier.
        List<Minecraft> saved = new SharedPreference(activity).getFavoriteMinecraftList();
        assertEquals("Sand Arena", saved.get(0).getName());
        assertEquals(1, saved.size());
    }

    @Test
    public void cardOpensDetailWhoseArrowsCycleTheImagesAndBackCloses() {
        tap(card(1, "The Colosseum"));
        View detail = frame().getView();
        assertEquals("The Colosseum", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnAddMap).getVisibility());
        List<String> shown = new ArrayList<>();
        // Three rights and one left over a three-image build: from image 1 the index goes 2, 3,
        // then wraps to 1, and left from 1 wraps back to 3.
        for (int id : new int[]{R.id.swipe_right, R.id.swipe_right, R.id.swipe_right, R.id.swipe_left}) {
            tap(detail.findViewById(id));
            // The thumbnail's tag holds Glide's request; its model field is the requested URL,
            // with the downloads base replaced by a slash so only the path is compared.
            Object request = detail.findViewById(R.id.imageViewThumb).getTag();
            shown.add(ReflectionHelpers.getField(request, "model").toString().replace(Config.downloadsBaseUrl, "/"));
        }
        String img = "/images/arena/the-colosseum_";
        assertEquals(Arrays.asList(img + "2.jpg", img + "3.jpg", img + "1.jpg", img + "3.jpg"), shown);

        // Back pops the detail, leaving frame_container without a fragment.
        activity.onBackPressed();
        idle();
        assertNull(frame());
    }

    @Test
    public void cardsAndDetailShowTheImagesTheServerServes() throws Exception {
        // Waits for real loads from the server: Host.loaded accepts Glide's bitmap either directly
        // or as the last layer of a cross-fade, and waitFor fails once its polling runs out.
        Host.waitFor(() -> Host.cardsLoaded(grid(1)));
        tap(card(1, "The Colosseum"));
        ImageView image = frame().getView().findViewById(R.id.imageViewThumb);
        Host.waitFor(() -> Host.loaded(image));
    }

    @Test
    public void premiumBuildOffersOnlyBuyPremiumAndOneImageBuildHidesArrows() {
        // Sand Arena has a single image, so neither arrow is visible.
        tap(card(1, "Sand Arena"));
        assertEquals(View.GONE, frame().getView().findViewById(R.id.swipe_left).getVisibility());
        assertEquals(View.GONE, frame().getView().findViewById(R.id.swipe_right).getVisibility());
        activity.onBackPressed();
        idle();

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        idle();
        tap(card(3, "Stone Castle"));
        View detail = frame().getView();
        // For Stone Castle, tapping Buy premium leaves that button visible, and Add map stays
        // hidden.
        tap(detail.findViewById(R.id.btnBuyPremium));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnBuyPremium).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnAddMap).getVisibility());
    }

    @Test
    public void addMapDownloadsThePlanWithProgressThenOpensTheWorldList() throws Exception {
        // The game is installed but not running and world w1 exists, so Add map goes on to the
        // download and then to the world list.
        Host.installGame(false);
        Host.copyWorld("w1");
        addMap("The Colosseum", PERMISSION_GRANTED);
        Host.waitFor(() -> frame() instanceof MapSelectionFragment);

        // Once the world list shows, the progress dialog is still the latest dialog; it must have
        // reached 100 and be dismissed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The saved plan must equal, byte for byte, the schematic file the server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/schematics/the-colosseum.schematic").toPath()),
                Files.readAllBytes(plan.toPath()));
    }

    @Test
    public void worldListShowsWorldsNewestFirstAndOpensTheTappedOne() throws Exception {
        Host.installGame(false);
        File old = Host.copyWorld("old");
        // Only old gets a custom name; new keeps the copied levelname.txt, which reads Test World,
        // and nameless loses that file, so its folder name is shown instead.
        Files.write(new File(old, "levelname.txt").toPath(), "Old World".getBytes());
        // The modified time of level.dat gives each row's date and the order: the times are
        // 3,600,000 ms (one hour) apart, so nameless comes first, then new, then old.
        new File(old, "level.dat").setLastModified(1700000000000L);
        new File(Host.copyWorld("new"), "level.dat").setLastModified(1700003600000L);
        // A folder without world files must not appear as a row.
        new File(old.getParentFile(), "not-a-world").mkdirs();
        File nameless = Host.copyWorld("nameless");
        new File(nameless, "levelname.txt").delete();
        new File(nameless, "level.dat").setLastModified(1700007200000L);
        addMap("The Colosseum", PERMISSION_GRANTED);
        Host.waitFor(() -> frame() instanceof MapSelectionFragment);

        ListView list = frame().getView().findViewById(R.id.lvMap);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.txtName) + "|" + text(row, R.id.txtDate) + "|" + text(row, R.id.txtCapacity));
        }
        // The expected dates use the same pattern in the default time zone, so the check does not
        // depend on where the test runs.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        assertEquals(Arrays.asList("nameless|" + format.format(1700007200000L) + "|1.3 MB",
                "Test World|" + format.format(1700003600000L) + "|1.3 MB",
                "Old World|" + format.format(1700000000000L) + "|1.3 MB"), rows);

        // Row 2 is Old World; the editor fragment must receive its folder name, old, not its
        // displayed name.
        list.performItemClick(list.getChildAt(2), 2, 2);
        idle();
        assertTrue(frame() instanceof WorldBuildFragment);
        assertEquals("old", frame().getArguments().getString("worldFolder"));
    }

    @Test
    public void withNoWorldTheDialogsYesLaunchesTheGame() throws Exception {
        Host.installGame(false);
        // With no world copied, the app shows the No world found dialog after the download instead
        // of the world list.
        addMap("The Colosseum", PERMISSION_GRANTED);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No world found", dialog.getTitleView().getText().toString());
        // Yes starts the game's package, while the detail stays in the container underneath.
        tap(dialog.getActionButton(DialogAction.POSITIVE));
        assertEquals(Host.GAME, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(frame() instanceof DetailFragment);
    }

    @Test
    public void addMapAsksToInstallTheGameOrToCloseIt() {
        // With no game installed, Add map asks to install it, and the positive button opens the
        // store page for the game's package.
        tap(card(1, "The Colosseum"));
        tap(frame().getView().findViewById(R.id.btnAddMap));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_install_minecraft), dialog.getContentView().getText().toString());
        tap(dialog.getActionButton(DialogAction.POSITIVE));
        assertEquals("market://details?id=" + Host.GAME, shadowOf(activity).getNextStartedActivity().getDataString());

        // With the game running, Add map only shows a toast and requests no storage permission.
        Host.installGame(true);
        tap(frame().getView().findViewById(R.id.btnAddMap));
        assertEquals("Close Minecraft application to continue!!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedStorageLeadsToTheSettingsDialog() {
        Host.installGame(false);
        // The result is PERMISSION_DENIED and the shadow grants nothing, which leads the app to
        // its settings dialog.
        addMap("The Colosseum", PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_storage_never_ask_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button opens this app's details in system settings, and no plan is
        // downloaded.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(plan.exists());
    }

    @Test
    public void failedDownloadShowsItsToast() throws Exception {
        Host.installGame(false);
        // Points downloads at a path the server does not serve, so the plan request fails; the
        // next test's startServer sets the URL again.
        Config.downloadsBaseUrl = server.downloadsBaseUrl() + "missing/";
        addMap("The Colosseum", PERMISSION_GRANTED);
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download failed !! Please check your internet connection or try another building !!!",
                ShadowToast.getTextOfLatestToast());
        // After the failed download the detail stays open.
        assertTrue(frame() instanceof DetailFragment);
    }

    /** Opens the build's detail, taps Add map and answers the storage request as the system dialog does. */
    private void addMap(String build, int result) {
        tap(card(1, build));
        tap(frame().getView().findViewById(R.id.btnAddMap));
        // The app must have requested WRITE_EXTERNAL_STORAGE first; if no request was made this is
        // null and the next line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        if (result == PERMISSION_GRANTED) {
            // Granting on the shadow before delivering the result makes the app's later permission
            // checks agree with the answer it receives.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        // The result is handed to the activity directly, using the request's own code, and the
        // looper then runs what it triggers.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    private void tap(View view) {
        // Fails the test when the view has no click listener (performClick returns false), then
        // runs the looper so the click's effects are visible.
        assertTrue(view.performClick());
        idle();
    }

    private void idle() {
        // Runs tasks due within the next 50 ms of simulated time, so short delayed posts run as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private Fragment frame() {
        // The fragment now in the main container, or null when there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private RecyclerView grid(int page) {
        return Host.grid(activity, page);
    }

    private List<String> names(int page) {
        // Only cards the grid has laid out as children are counted, in their on-screen order.
        List<String> names = new ArrayList<>();
        ViewGroup grid = grid(page);
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(text(grid.getChildAt(i), R.id.txtName));
        }
        return names;
    }

    private View card(int page, String name) {
        // An absent name gives index -1; getChildAt then returns null, and the caller's next call
        // on it throws.
        return grid(page).getChildAt(names(page).indexOf(name));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View image) {
        // Compares hearts by the resource id their drawable was created from, not by pixels.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
