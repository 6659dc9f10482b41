/*
 * Shows builds in a RecyclerView grid. Each cell has a thumbnail, a name, a premium badge and a
 * heart that toggles favorite status. Two things decide favorite state: a map of favorite names
 * passed in by the caller sets the heart icon, and the stored favorite list in SharedPreference is
 * reloaded, edited and saved on each heart tap. After a toggle, the adapter posts a
 * FavoritesChangedEvent on the EventBus and redraws. Tapping a cell adds a DetailFragment over the
 * frame container and puts it on the back stack.
 */
package com.dradevik.minebuilderformcpe.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevik.minebuilderformcpe.R;
import com.dradevik.minebuilderformcpe.entities.Minecraft;
import com.dradevik.minebuilderformcpe.events.FavoritesChangedEvent;
import com.dradevik.minebuilderformcpe.fragments.DetailFragment;
import com.dradevik.minebuilderformcpe.model.SharedPreference;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<Minecraft> minecrafts;
    /**
     * Keys are build names and each value equals its key, so only membership matters. Two builds
     * with the same name share one entry.
     */
    private HashMap<String, String> favorites;
    private SharedPreference preferences;
    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    public FavoriteAdapter(Activity activity, List<Minecraft> minecrafts, HashMap<String, String> favorites) {
        this.activity = activity;
        this.minecrafts = minecrafts;
        this.favorites = favorites;
        preferences = new SharedPreference(this.activity);
        inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public FavoriteViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so layout parameters on the layout's root are not
        // applied from a parent.
        return new FavoriteViewHolder(inflater.inflate(R.layout.custom_gridview_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        final Minecraft minecraft = getMinecraft(position);
        // A fresh holder is built from the row view on every bind, so the view lookups and the
        // font walk run again each time.
        FavoriteViewHolder holder = new FavoriteViewHolder(rawHolder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(position);
            }
        });
        // The thumbnail URL is Config.thumbsBaseUrl followed by the build's thumb path. The
        // building icon shows while the image loads.
        com.bumptech.glide.Glide.with(activity).load(com.dradevik.minebuilderformcpe.Config.thumbsBaseUrl + minecraft.getThumb_url()).placeholder(R.drawable.ic_building).centerCrop().into(holder.thumbImage);
        holder.nameText.setText(minecraft.getName());
        // matches is a full regular-expression match, so only the exact string "true" shows the
        // badge. For example, "TRUE" or " true" hide it.
        if (minecraft.getPremium().matches("true")) {
            holder.premiumImage.setVisibility(View.VISIBLE);
        } else {
            holder.premiumImage.setVisibility(View.GONE);
        }

        if (favorites.containsKey(minecraft.getName())) {
            holder.starImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_heart_fill));
        } else {
            holder.starImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_heart));
        }

        holder.starImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap on a favorite. The stored list is reloaded, its first entry with a matching
                // name is removed, the name leaves the map and the list is saved. The local list
                // hides the field of the same name, so the map is reached through
                // FavoriteAdapter.this.
                if (favorites.containsKey(minecraft.getName())) {
                    // The cast requires the stored list to come back as an ArrayList.
                    ArrayList<Minecraft> favorites = (ArrayList<Minecraft>) preferences.getFavoriteMinecraftList();
                    for (int i = 0; i < favorites.size(); i++) {
                        if (favorites.get(i).getName().equals(minecraft.getName())) {
                            favorites.remove(i);
                            // Only the first matching entry is removed, so one tap removes one
                            // duplicate.
                            break;
                        }
                    }
                    // The map is updated so the rebind triggered by notifyDataSetChanged draws the
                    // empty heart. The displayed list is unchanged, so the build stays visible
                    // until updateData supplies a new list.
                    FavoriteAdapter.this.favorites.remove(minecraft.getName());
                    preferences.setFavoriteMinecraftList(favorites);
                    Log.i("ada", favorites.size() + "");
                    holder.starImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_heart));
                    // Posted so other screens holding favorite data can reload it.
                    EventBus.getDefault().post(new FavoritesChangedEvent());
                    notifyDataSetChanged();
                } else {
                    ArrayList<Minecraft> favorites = (ArrayList<Minecraft>) preferences.getFavoriteMinecraftList();
                    // The build is appended without checking the stored list. Only the map check
                    // above keeps a name from being added twice.
                    favorites.add(minecraft);
                    FavoriteAdapter.this.favorites.put(minecraft.getName(), minecraft.getName());
                    preferences.setFavoriteMinecraftList(favorites);
                    Log.i("ada", favorites.size() + "");
                    holder.starImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_heart_fill));
                    EventBus.getDefault().post(new FavoritesChangedEvent());
                    notifyDataSetChanged();
                }
            }
        });
    }

    private void openDetail(int position) {
        Bundle bundle = new Bundle();
        // The whole build object goes into the arguments as a Serializable under the "minecraft"
        // key.
        bundle.putSerializable("minecraft", this.getMinecraft(position));
        DetailFragment detailFragment = new DetailFragment();
        detailFragment.setArguments(bundle);
        showFragment(detailFragment, "TAG_DETAIL_FRAGMENT");
    }

    @Override
    public int getItemCount() {
        return this.minecrafts.size();
    }

    public Minecraft getMinecraft(int position) {
        return minecrafts.get(position);
    }

    /**
     * The activity must be a FragmentActivity or the cast fails. add keeps the current fragment
     * under the new one, and the back-stack entry lets Back remove the detail view.
     */
    public void showFragment(Fragment fragment, String name) {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentManager.findFragmentById(R.id.frame_container);
        fragmentTransaction.add(R.id.frame_container, fragment, name);
        fragmentTransaction.addToBackStack(name);
        fragmentTransaction.commit();
    }

    /**
     * Walks the view tree depth first. A group with children recurses into each child and returns.
     * A leaf TextView or Button gets the font, which is loaded from assets again for each leaf.
     */
    public void applyTypeface(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            if (vg.getChildCount() != 0) {
                for (int i = 0; i < vg.getChildCount(); i++) {
                    applyTypeface(vg.getChildAt(i));
                }
                return;
            }
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            Typeface font = Typeface.createFromAsset(activity.getAssets(), "minecraftia/minecraftia.ttf");
            tv.setTypeface(font);
        } else if (view instanceof Button) {
            Button bt = (Button) view;
            Typeface font = Typeface.createFromAsset(activity.getAssets(), "minecraftia/minecraftia.ttf");
            bt.setTypeface(font);
        }
    }

    /**
     * Only swaps the references. The caller must call notifyDataSetChanged for the grid to redraw.
     */
    public void updateData(List<Minecraft> minecrafts, HashMap<String, String> favorites) {
        this.favorites = favorites;
        this.minecrafts = minecrafts;
    }

    /**
     * Finds the cell's views once per holder and applies the font to the whole container.
     */
    public class FavoriteViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        ImageView starImage;
        ImageView premiumImage;
        TextView nameText;
        LinearLayout container;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.imgThumb);
            starImage = (ImageView) itemView.findViewById(R.id.imgStar);
            premiumImage = (ImageView) itemView.findViewById(R.id.imgPremium);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            container = (LinearLayout) itemView.findViewById(R.id.lnContainItem);
            applyTypeface(container);
        }
    }
}
