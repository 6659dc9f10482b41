/*
 * Shows the stored items whose category equals the tab name from the fragment arguments, two per
 * row, and marks which are favorites. reloadMinecraftList rebuilds the filtered list and a
 * name-keyed favorites map from SharedPreference, and the adapter is handed both. The grid
 * refreshes on each resume and on each MessageEvent. MessageEvents are delivered on the main
 * thread, and only between onStart and onStop.
 */
package com.dradevik.minebuilderformcpe.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dradevik.minebuilderformcpe.R;
import com.dradevik.minebuilderformcpe.adapter.FavoriteAdapter;
import com.dradevik.minebuilderformcpe.events.MessageEvent;
import com.dradevik.minebuilderformcpe.entities.Minecraft;
import com.dradevik.minebuilderformcpe.model.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class AllFragment extends Fragment {

    private RecyclerView recyclerView;
    public FavoriteAdapter adapter;
    public List<Minecraft> minecraftList;
    private String tabName;
    private GridLayoutManager layoutManager = null;
    private SharedPreference preference;
    /**
     * Used as a set of favorite names: key and value are both the item's name.
     */
    private HashMap<String, String> favoriteMap;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all, container, false);
        preference = new SharedPreference(getActivity());
        recyclerView = view.findViewById(R.id.rvcategory);

        Bundle bundle = getArguments();
        // A missing "tabName" leaves the filter comparing categories against null, so no item
        // matches.
        tabName = bundle.getString("tabName");
        minecraftList = new ArrayList<>();
        favoriteMap = new HashMap<>();
        // Needs preference and favoriteMap to exist already. It runs before the adapter is built,
        // so the adapter starts with the filtered list and the current favorites.
        reloadMinecraftList();

        // span 2 for 2 items per row

        layoutManager = new GridLayoutManager(getActivity(), 2);
        adapter = new FavoriteAdapter(getActivity(), minecraftList, favoriteMap);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        applyTypeface(view);


        return view;
    }


    /**
     * Keeps, in stored order, the items whose category exactly equals tabName: categories
     * "Houses", "Castles", "Houses" with tabName "Houses" leave two. The list is replaced rather
     * than mutated, and the map is cleared first so removed favorites drop out.
     */
    public void reloadMinecraftList() {
        minecraftList = preference.getMinecraftList();
        List<Minecraft> tempSkinList = new ArrayList<>();
        for (int i = 0; i < minecraftList.size(); i++) {
            if (minecraftList.get(i).getCategory().equals(tabName)) {
                tempSkinList.add(minecraftList.get(i));
            }
        }
        minecraftList = tempSkinList;

        List<Minecraft> favoriteMinecraftList = preference.getFavoriteMinecraftList();
        favoriteMap.clear();
        for (int i = 0; i < favoriteMinecraftList.size(); i++) {
            favoriteMap.put(favoriteMinecraftList.get(i).getName(), favoriteMinecraftList.get(i).getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume", "AllFragment");
        // Catches favorite changes made while this fragment was stopped and not registered on the
        // bus.
        reloadMinecraftList();
        adapter.updateData(minecraftList, favoriteMap);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        Log.i("onEvent", "MessageEvent");
        reloadMinecraftList();
        adapter.updateData(minecraftList, favoriteMap);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        // Paired with the unregister in onStop; the two calls must stay in step.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sets fonts depth first, children before the view itself; each TextView gets the bundled
     * font, loaded from assets anew on every call.
     */
    public void applyTypeface(View v) {
        if (v instanceof ViewGroup) {

            ViewGroup vg = (ViewGroup) v;
            if (vg.getChildCount() != 0) {
                for (int i = 0; i < vg.getChildCount(); i++)
                    applyTypeface(vg.getChildAt(i));
            }
        }
        if (v instanceof TextView) {
            ((TextView) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "minecraftia/minecraftia.ttf"));
        } else if (v instanceof Button) {
            ((Button) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "minecraftia/minecraftia.ttf"));
        }
    }

}
