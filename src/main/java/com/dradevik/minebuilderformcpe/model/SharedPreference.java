package com.dradevik.minebuilderformcpe.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradevik.minebuilderformcpe.entities.Minecraft;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, kept in one preferences file. Lists of builds are stored as Gson JSON.
 */
public class SharedPreference {

    private static final String PREFS_NAME = "app_prefs";
    private static final String KEY_MINECRAFT_LIST = "minecraft_list";
    private static final String KEY_FAVORITE_LIST = "favorite_minecraft_list";
    private static final String KEY_OPEN_COUNT = "open_count";
    private static final String KEY_RATING_GIVEN = "is_rating_given";
    private static final String KEY_TOKEN_VERSION_CODE = "token_version_code";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public SharedPreference(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The whole catalog. An empty list when none has been stored.
     */
    public List<Minecraft> getMinecraftList() {
        return readList(KEY_MINECRAFT_LIST);
    }

    public void setMinecraftList(List<Minecraft> minecraftList) {
        writeList(KEY_MINECRAFT_LIST, minecraftList);
    }

    /**
     * Never null: a new, empty ArrayList when nothing is stored. Always an ArrayList, so callers
     * may cast it and add to it.
     */
    public List<Minecraft> getFavoriteMinecraftList() {
        return readList(KEY_FAVORITE_LIST);
    }

    public void setFavoriteMinecraftList(List<Minecraft> favoriteMinecraftList) {
        writeList(KEY_FAVORITE_LIST, favoriteMinecraftList);
    }

    /**
     * Starts at 1, so the very first open does not count as a 20th one.
     */
    public long getOpenCount() {
        return prefs.getLong(KEY_OPEN_COUNT, 1);
    }

    public void setOpenCount(long openCount) {
        prefs.edit().putLong(KEY_OPEN_COUNT, openCount).apply();
    }

    public boolean getIsRatingGiven() {
        return prefs.getBoolean(KEY_RATING_GIVEN, false);
    }

    public void setIsRatingGiven(boolean isRatingGiven) {
        prefs.edit().putBoolean(KEY_RATING_GIVEN, isRatingGiven).apply();
    }

    /**
     * 0 until a version code has been stored.
     */
    public int getTokenVersionCode() {
        return prefs.getInt(KEY_TOKEN_VERSION_CODE, 0);
    }

    public void setTokenVersionCode(int tokenVersionCode) {
        prefs.edit().putInt(KEY_TOKEN_VERSION_CODE, tokenVersionCode).apply();
    }

    private ArrayList<Minecraft> readList(String key) {
        String json = prefs.getString(key, "[]");
        Type type = new TypeToken<ArrayList<Minecraft>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    private void writeList(String key, List<Minecraft> list) {
        prefs.edit().putString(key, gson.toJson(list)).apply();
    }
}
