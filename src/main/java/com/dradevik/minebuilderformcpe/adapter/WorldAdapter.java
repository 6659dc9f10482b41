/*
 * Shows worlds in a ListView, each row with name, date and capacity text. Rows are recycled
 * through the view tag, and the font is applied only when a row is first inflated. Rows have no
 * click handling here.
 */
package com.dradevik.minebuilderformcpe.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dradevik.minebuilderformcpe.R;
import com.dradevik.minebuilderformcpe.entities.World;

import java.util.List;

public class WorldAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater = null;
    private List<World> worlds;

    public WorldAdapter(Activity activity, List<World> worlds) {
        this.activity = activity;
        this.worlds = worlds;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return worlds.size();
    }

    public Object getItem(int position) {
        return worlds.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * With no view to recycle, the row is inflated, its views are found and cached in a holder in
     * the tag. Otherwise the cached holder is reused, and only the texts are rebound from the
     * world at this position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        WorldViewHolder holder = new WorldViewHolder();
        if (convertView == null) {
            vi = inflater.inflate(R.layout.custom_listview_map, null);
            holder.nameText = (TextView) vi.findViewById(R.id.txtName);
            holder.dateText = (TextView) vi.findViewById(R.id.txtDate);
            holder.capacityText = (TextView) vi.findViewById(R.id.txtCapacity);
            applyTypeface(vi);
            vi.setTag(holder);
        } else {
            holder = (WorldViewHolder) vi.getTag();
        }
        World world = worlds.get(position);
        holder.nameText.setText(world.getName());
        holder.dateText.setText(world.getDate());
        holder.capacityText.setText(world.getCapacity());
        return vi;
    }

    /**
     * Walks the row's view tree depth first. Groups with children recurse and return, and leaf
     * TextViews or Buttons get the font, loaded from assets for each leaf.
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
     * Cached in the row's tag so recycled rows skip the three view lookups.
     */
    public class WorldViewHolder {
        TextView nameText;
        TextView dateText;
        TextView capacityText;
    }
}
