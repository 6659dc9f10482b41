/*
 * Checks the launch path with Wi-Fi up and a server from Host. Starting from the launcher
 * activity, the app must end on CategoryActivity with the Favorite tab followed by the category
 * tabs in a fixed order. The pager must be on page 1, and that page's grid must hold the
 * category's two builds.
 */
package com.dradevik.minebuilderformcpe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // The argument is the latest version code the server reports; each test gets its own
        // server, which tearDown stops.
        server = Host.startServer(10);
        Host.online(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherOpensTheCatalogOnTheFirstCategoryWithItsBuilds() throws Exception {
        // Host.launch starts the launcher activity and returns the activity it starts next.
        Activity activity = Host.launch();

        assertEquals(CategoryActivity.class, activity.getClass());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Favorite", "ARENA", "BOAT", "CASTLE", "DUNGEON", "ENTERTAINMENT",
                "FLOATINGISLAND", "FLYINGMACHINE", "GAME", "GARDEN", "HOUSE", "ISLAND", "MANSION", "MEDIEVAL",
                "MISC", "MODERN", "SHIP", "SKYWARS", "SPACECRUISER", "SPACESHIP", "TEMPLE", "TOWN", "VEHICLE"), titles);

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Page 0 is Favorite, so page 1 is the first category, ARENA.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView grid = Host.grid(activity, 1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        assertEquals(Arrays.asList("The Colosseum", "Sand Arena"), names);
    }
}
