/*
 * Lists saved worlds found on external storage and lets the user pick one to open in a
 * WorldBuildFragment. onCreateView calls loadWorlds, which scans the default worlds folder, falls
 * back to a path from shared preferences, and builds one World per subfolder containing level.dat,
 * sorted by that file's modification time. A non-null result is shown newest first and a click
 * passes the chosen folder name on; a null result shows a blocking dialog offering to launch the
 * game. applyFont styles both the inflated layout and the dialog content.
 */
package com.dradevik.minebuilderformcpe.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevik.minebuilderformcpe.adapter.WorldAdapter;
import com.dradevik.minebuilderformcpe.events.StringEvent;
import com.dradevik.minebuilderformcpe.entities.World;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MapSelectionFragment extends Fragment {

    /**
     * Shared by onCreateView and the click listener: after the in-place reverse it has the same
     * order as the adapter, so a click position indexes it directly.
     */
    ArrayList<World> worlds;
    private static final String TAG = "Fragment_Choose_Map";
    private ListView worldList;
    /**
     * Sized to the number of directory entries and filled at each world's directory index, so
     * slots for folders without level.dat stay null.
     */
    String[] worldNames;
    protected final String worldsFolder = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.dradevik.minebuilderformcpe.R.layout.fragment_selecttion_map, container, false);
        worldList = (ListView) v.findViewById(com.dradevik.minebuilderformcpe.R.id.lvMap);
        // Runs once before the adapter is set, so it styles only views in the inflated layout, not
        // list rows created later.
        applyFont(v);
        worlds = loadWorlds();
        if (worlds != null) {
            // loadWorlds sorts oldest first, so reversing in place puts the most recently modified
            // world at the top.
            Collections.reverse(worlds);
            worldList.setAdapter(new WorldAdapter(getActivity(), worlds));
            worldList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle mapPasser = new Bundle();
                    // Only the folder name travels in the arguments, under the key worldFolder;
                    // the World's File is not passed.
                    mapPasser.putSerializable("worldFolder", worlds.get(position).getFolder_name());
                    Fragment fragment = new WorldBuildFragment();
                    fragment.setArguments(mapPasser);
                    openFragment(fragment, "TAG_EDITOR_FRAGMENT");
                }
            });
            // Posted only on this branch, so the no-world dialog path never sends it.
            org.greenrobot.eventbus.EventBus.getDefault().post(new StringEvent("ShowAd"));
        } else {
            // Not cancelable, so the dialog closes only through its positive button.
            com.afollestad.materialdialogs.MaterialDialog gameNotFound = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                    .title("No world found")
                    .content(com.dradevik.minebuilderformcpe.R.string.please_enter_minecraft_and_create_a_new_world)
                    .positiveText("YES")
                    .cancelable(false)
                    .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                            // The positive button launches the "com.mojang.minecraftpe" package,
                            // when it is installed, and then backs out of this screen.
                            Intent game = MapSelectionFragment.this.getActivity().getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                            if (game != null)
                                MapSelectionFragment.this.startActivity(game);
                            MapSelectionFragment.this.getActivity().onBackPressed();
                            super.onPositive(dialog);
                        }
                    })
                    .build();
            // Applied to the dialog's content view before show, so its text views use the same
            // typeface as the list screen.
            applyFont(gameNotFound.getWindow().getDecorView().findViewById(android.R.id.content));
            gameNotFound.show();
        }

        return v;

    }

    /**
     * Adds on top of this fragment rather than replacing it and records the transaction on the
     * back stack, so Back removes the editor and returns to the list. The TAG parameter, not the
     * class log tag, names both the fragment and the back-stack entry.
     */
    public void openFragment(final Fragment fragment, String TAG) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.findFragmentById(com.dradevik.minebuilderformcpe.R.id.frame_container);
        ft.add(com.dradevik.minebuilderformcpe.R.id.frame_container, fragment, TAG);
        ft.addToBackStack(TAG);
        ft.commit();
    }

    public String getCustomPath() {
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "custom_path", getActivity().MODE_PRIVATE);
        // Returns "0" when no custom path is stored, which loadWorlds then uses as a relative
        // path.
        return prefs.getString("custom_path", "0");
    }

    /**
     * Returns null, never an empty list, when neither folder lists entries, when no entry contains
     * level.dat, or when anything in the scan or sort throws; the caller tests only for null.
     */
    public ArrayList<World> loadWorlds() {
        ArrayList<World> worlds;
        worlds = new ArrayList<>();
        Log.i(TAG, "===Starting===");
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/minecraftWorlds");
        Log.i(TAG, "Try default dir: " + file.toString());
        File[] files = file.listFiles();
        // listFiles returns null for a missing path or a non-directory, so null and empty both
        // trigger the custom-path fallback.
        if (files == null || files.length == 0) {
            Log.i(TAG, "Error default!");
            file = new File(getCustomPath());
            Log.i(TAG, "Try custom dir: " + file.toString());
            files = file.listFiles();
            if (files == null || files.length == 0) {
                Log.i(TAG, "Maps not found!");
                return null;
            } else {
                worldNames = new String[files.length];
                Log.i(TAG, "Success custom!");
            }
        } else {
            worldNames = new String[files.length];
            Log.i(TAG, "Success default!");
        }

        try {
            Log.i(TAG, "Folder not empty, searching maps");
            int mapNum = 0;
            String tittle = "";
            for (int i = 0; i < files.length; i++) {
                // A subfolder counts as a world only if it contains level.dat, whose modification
                // time also supplies the listed date.
                if (new File(files[i].toString() + "/level.dat").exists()) {
                    mapNum++;
                    File nameFile = new File(files[i].toString() + "/levelname.txt");
                    StringBuilder text = new StringBuilder();
                    Date date = new Date(new File(files[i].toString() + "/level.dat").lastModified());
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(nameFile));
                        String line;

                        // Lines are joined with no separator, so a two-line name file yields one
                        // run-together title.
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                        }
                        br.close();
                        tittle = text.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Without a readable name file the world is listed under its folder name.
                        tittle = files[i].getName();

                    }

                    // Second precision, in the same pattern the comparator parses back, so two
                    // worlds saved within the same second compare equal.
                    String Last_Modified_Date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
                    World world = new World();
                    world.setName(tittle);
                    world.setDate(Last_Modified_Date);
                    world.setFolder_name(files[i].getName());
                    world.setFile(files[i]);
                    worlds.add(world);
                    Log.i(TAG, "Date: " + Last_Modified_Date);
                    Log.i(TAG, "Tittle:" + tittle);
                    Log.i(TAG, "Path: " + files[i]);
                    worldNames[i] = tittle;
                }
            }
            if (mapNum == 0) {
                Log.i(TAG, "No maps in folder, showing error");
                return null;
            } else {
                Log.i(TAG, "Maps found, show");
                Log.i(TAG, "Saving global path: " + file.toString());

            }
            // Ascending by parsed date, oldest first; Collections.sort is stable, so equal
            // timestamps keep their directory-listing order.
            Collections.sort(worlds, new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    return compareWorlds((World) obj1, (World) obj2);
                }

                public int compareWorlds(World worldone, World worldtwo) {
                    SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Date dateone = null;
                    Date datetwo = null;
                    try {
                        datetwo = dateformat.parse(worldtwo.getDate());
                        dateone = dateformat.parse(worldone.getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return (dateone.compareTo(datetwo));
                }
            });

            if (worlds.size() > 0)
                return worlds;
            else return null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recurses through ViewGroups that have children and sets the bundled minecraftia typeface on
     * each leaf TextView; a ViewGroup with no children is treated as a leaf. A new Typeface is
     * created from assets for each matching view.
     */
    public void applyFont(View v) {
        if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyFont(vg.getChildAt(i));
            }
        } else {
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "minecraftia/minecraftia.ttf"));
            } else if (v instanceof Button) {
                ((Button) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "minecraftia/minecraftia.ttf"));
            }
        }
    }
}
