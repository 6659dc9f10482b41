/*
 * Shows the user's stored favourite Minecraft items in a two-column grid and keeps that grid in
 * step with storage. reloadFavorites() rebuilds the item list and a name map from
 * SharedPreference. It runs when the view is created, on every resume, and whenever a
 * FavoritesChangedEvent arrives. After each reload, updateData() and notifyDataSetChanged() hand
 * the new list and map to the adapter as a pair. EventBus delivers events only between onStart()
 * and onStop().
 */
package com.dradevik.minebuilderformcpe.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradevik.minebuilderformcpe.R;
import com.dradevik.minebuilderformcpe.adapter.MinecraftAdapter;
import com.dradevik.minebuilderformcpe.entities.Minecraft;
import com.dradevik.minebuilderformcpe.events.FavoritesChangedEvent;
import com.dradevik.minebuilderformcpe.model.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteFragment extends Fragment {
    /**
     * reloadFavorites() replaces this reference rather than filling it. The adapter keeps the list
     * it was built with until updateData() passes it the new one.
     */
    public List<Minecraft> favorites;
    private RecyclerView recyclerView;
    private SharedPreference preferences;
    public MinecraftAdapter favoritesAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Maps each favourite's name to itself, so a lookup by name works as a membership test. The
     * same map object is cleared and refilled in place. Duplicate names collapse into one entry.
     */
    private HashMap<String, String> favoriteNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all, container, false);
        preferences = new SharedPreference(getActivity());

        recyclerView = (RecyclerView) view.findViewById(R.id.rvcategory);

        favorites = new ArrayList<Minecraft>();

        favoriteNames = new HashMap<String, String>();

        // Must run before the adapter is created. reloadFavorites() replaces the empty list above
        // with the stored one.
        reloadFavorites();

        favoritesAdapter = new MinecraftAdapter(getActivity(), favorites, favoriteNames);

        layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(favoritesAdapter);

        return view;
    }


    /**
     * Needs preferences and favoriteNames to exist, so it is only valid from onCreateView()
     * onward. An empty stored list leaves both collections empty.
     */
    public void reloadFavorites() {
        favorites = preferences.getFavoriteMinecraftList();
        favoriteNames.clear();
        for (int i = 0; i < favorites.size(); i++){
            favoriteNames.put(favorites.get(i).getName(),favorites.get(i).getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume", "FavoriteFragment");
        reloadFavorites();
        // onResume() always follows onCreateView(), so the adapter exists here. Both collections
        // are passed together so they stay consistent.
        favoritesAdapter.updateData(favorites, favoriteNames);
        favoritesAdapter.notifyDataSetChanged();
    }

    /**
     * MAIN delivery puts this handler on the UI thread, so it can update the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FavoritesChangedEvent event) {
        Log.i("onEvent", "FavouriteMessageEvent");
        reloadFavorites();
        Log.i("onEvent", favorites.size() + "");
        favoritesAdapter.updateData(favorites, favoriteNames);
        favoritesAdapter.notifyDataSetChanged();

    }

    @Override
    public void onStart() {
        // Registered here and unregistered in onStop(). Each register must be matched by an
        // unregister.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
