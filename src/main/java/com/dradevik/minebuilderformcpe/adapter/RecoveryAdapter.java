/*
 * Lists the worlds saved in one named backup folder. Each row shows a name, a date and a delete
 * icon. Rows are recycled through the view tag, with the font applied only when a row is first
 * inflated. The delete icon calls deleteRecursively on that world's folder on external storage.
 * The row leaves the list and the list redraws only if the folder was removed, and a toast reports
 * either outcome.
 */
package com.dradevik.minebuilderformcpe.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.minebuilderformcpe.R;
import com.dradevik.minebuilderformcpe.entities.World;

import java.io.File;
import java.util.List;

public class RecoveryAdapter extends BaseAdapter {
    private Activity activity;
    private String backupName;
    /**
     * Built once when the object is created, from the external storage root plus
     * "/games/com.mojang/". Backups sit under "backup/<backupName>/" below it.
     */
    protected final String minecraftPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/";
    private LayoutInflater inflater = null;
    private List<World> worlds;

    public RecoveryAdapter(Activity activity, List<World> worlds, String backupName) {
        this.activity = activity;
        this.worlds = worlds;
        this.backupName = backupName;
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A holder is created on each call. On a recycled row it is replaced by the one stored in
        // the tag.
        RecoveryViewHolder holder = new RecoveryViewHolder();
        if (convertView == null) {
            vi = inflater.inflate(R.layout.custom_listview_recovery, null);
            holder.nameText = (TextView) vi.findViewById(R.id.txtName);
            holder.dateText = (TextView) vi.findViewById(R.id.txtDate);
            holder.deleteButton = (ImageView) vi.findViewById(R.id.imgDelete);
            // The font is set only when the row is inflated. Recycled rows keep it.
            applyTypeface(vi);
            vi.setTag(holder);
        } else {
            holder = (RecoveryViewHolder) vi.getTag();
        }
        final World world = worlds.get(position);
        holder.nameText.setText(world.getName());
        holder.dateText.setText(world.getDate());
        // The listener is set again on every bind so it refers to the world now shown in this row.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes <minecraftPath>backup/<backupName>/<folder name>. The row is removed
                // only when the folder is gone.
                if (!deleteRecursively(new File(minecraftPath + "backup/" + backupName + "/" + world.getFolder_name()))) {
                    Toast.makeText(activity, "Delete failed !!!", Toast.LENGTH_SHORT).show();
                    return;
                }
                worlds.remove(world);
                notifyDataSetChanged();
                Toast.makeText(activity, "Delete Successfully.", Toast.LENGTH_SHORT).show();
            }
        });
        return vi;
    }

    /**
     * Removes a file, or a folder together with all folders and files in it.
     *
     * @param file to remove
     * @return whether it is gone
     */
    public boolean deleteRecursively(File file) {
        // Children go first because File.delete fails on a folder that is not empty. Their results
        // are not checked, so only the final delete of the folder decides the return value. For
        // example, a folder holding one file returns true once both are gone.
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursively(child);

        return file.delete();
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
     * Stored in each row's tag so recycled rows skip the view lookups.
     */
    public class RecoveryViewHolder {
        TextView nameText;
        TextView dateText;
        ImageView deleteButton;
    }
}
