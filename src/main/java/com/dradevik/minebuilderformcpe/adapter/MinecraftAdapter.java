/*
 * Shows builds in the same grid cell layout as FavoriteAdapter, with a different heart action. A
 * heart tap removes the tapped build from the displayed list, drops its name from the favorites
 * map, and saves the remaining displayed list as the stored favorite list. So this adapter's list
 * is what gets saved as favorites. It then redraws and posts a MessageEvent on the EventBus.
 * Tapping a cell replaces the frame container's fragment with a DetailFragment on the back stack.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevik.minebuilderformcpe.R;
import com.dradevik.minebuilderformcpe.entities.Minecraft;
import com.dradevik.minebuilderformcpe.events.MessageEvent;
import com.dradevik.minebuilderformcpe.fragments.DetailFragment;
import com.dradevik.minebuilderformcpe.model.SharedPreference;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

public class MinecraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<Minecraft> minecrafts;
    private HashMap<String, String> favorites;
    private SharedPreference preferences;
    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    public MinecraftAdapter(Activity activity, List<Minecraft> minecrafts, HashMap<String, String> favorites) {
        this.activity = activity;
        this.minecrafts = minecrafts;
        this.favorites = favorites;
        preferences = new SharedPreference(this.activity);
        inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public MinecraftViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new MinecraftViewHolder(inflater.inflate(R.layout.custom_gridview_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        final Minecraft minecraft = getMinecraft(position);
        // A new holder is built from the row view on each bind, so the view lookups and the font
        // walk repeat.
        MinecraftViewHolder holder = new MinecraftViewHolder(rawHolder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(position);
            }
        });
        com.bumptech.glide.Glide.with(activity).load(com.dradevik.minebuilderformcpe.Config.thumbsBaseUrl + minecraft.getThumb_url()).placeholder(R.drawable.ic_building).centerCrop().into(holder.thumbImage);
        holder.nameText.setText(minecraft.getName());
        // Full regular-expression match: only the exact string "true" shows the premium badge.
        if (minecraft.getPremium().matches("true")) {
            holder.premiumImage.setVisibility(View.VISIBLE);
        } else {
            holder.premiumImage.setVisibility(View.GONE);
        }

        // The heart icon comes only from the name map, so it can differ from the list this adapter
        // saves.
        if (favorites.containsKey(minecraft.getName())) {
            holder.starImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_heart_fill));
        } else {
            holder.starImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_heart));
        }

        holder.starImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap removes the build whatever the heart shows. remove uses equals on the
                // build object, then the name is dropped from the map.
                minecrafts.remove(minecraft);
                favorites.remove(minecraft.getName());
                // The whole remaining displayed list overwrites the stored favorite list. For
                // example, three shown builds and one tapped leaves two stored.
                preferences.setFavoriteMinecraftList(minecrafts);
                notifyDataSetChanged();
                // Posted after the redraw so listeners can refresh their own data.
                EventBus.getDefault().post(new MessageEvent());
            }
        });
    }

    private void openDetail(int position) {
        Bundle bundle = new Bundle();
        // The build is passed to the detail fragment as a Serializable under the "minecraft" key.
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
     * replace takes the current fragment out of the container, and the back-stack entry brings it
     * back on Back. The activity must be a FragmentActivity.
     */
    public void showFragment(Fragment fragment, String name) {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentManager.findFragmentById(R.id.frame_container);
        fragmentTransaction.replace(R.id.frame_container, fragment, name);
        fragmentTransaction.addToBackStack(name);
        fragmentTransaction.commit();
    }

    /**
     * Depth-first walk. Groups with children recurse and return, and leaf TextViews or Buttons get
     * the font loaded from assets.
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
     * Replaces the references only. notifyDataSetChanged must follow for the grid to show the new
     * data.
     */
    public void updateData(List<Minecraft> minecrafts, HashMap<String, String> favorites) {
        this.favorites = favorites;
        this.minecrafts = minecrafts;
    }

    public class MinecraftViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        ImageView starImage;
        ImageView premiumImage;
        TextView nameText;
        LinearLayout container;

        /**
         * Looks up the cell's views and applies the font to the container once per holder.
         */
        public MinecraftViewHolder(View itemView) {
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
