/*
 * Pastes a schematic plan into a Minecraft PE world and restores that world from backups. The
 * world folder comes from the "worldFolder" argument. onCreateView() builds the world and backup
 * paths from it, then reads level.dat to fill the X/Y/Z fields with the player's position.
 * Pressing build first starts a BackupTask thread, which copies db/, level.dat and levelname.txt
 * into a time-stamped backup folder. It then runs a BuildTask, which waits for that thread, checks
 * the dimension, and writes plan.schematic from Downloads through a ChunkWriter before showing a
 * result dialog. The recovery dialog lists the backups and copies the chosen one over the world
 * folder. After a restore that does not throw, the level data is read again.
 */
package com.dradevik.minebuilderformcpe.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.minebuilderformcpe.CategoryActivity;
import com.dradevik.minebuilderformcpe.ChunkWriter;
import com.dradevik.minebuilderformcpe.PlayerState;
import com.dradevik.minebuilderformcpe.R;
import com.dradevik.minebuilderformcpe.SchematicReader;
import com.dradevik.minebuilderformcpe.adapter.RecoveryAdapter;
import com.dradevik.minebuilderformcpe.entities.World;
import com.dradevik.minebuilderformcpe.io.LevelDataConverter;
import com.dradevik.minebuilderformcpe.utils.AppUtils;
import com.dradevik.minebuilderformcpe.utils.Vector3;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WorldBuildFragment extends Fragment {
    /**
     * Public and static. Each build sets it from buildY just before the position is parsed.
     */
    public static String buildYValue;
    /**
     * Root under external storage. Worlds live under minecraftWorlds/ and backups under backup/,
     * each in a subfolder named after the world.
     */
    protected final String mojangDir = Environment.getExternalStorageDirectory() + "/games/com.mojang/";
    /**
     * Static, so it is shared by every instance. loadLevelData() reads it through the class, so
     * the most recently created view decides which world gets loaded.
     */
    protected static String worldPath = "";
    /**
     * Each backup is written to a time-stamped subfolder of this path.
     */
    protected String backupPath = "";
    /**
     * Set to true when loadLevelData() catches any exception.
     */
    protected Boolean loadFailed = false;
    public PlayerState levelData;
    public Vector3 location;
    private TextView editX, editY, editZ;
    private CheckBox buildingCheckBox;
    private LinearLayout recoveryButton, buildButton;
    /**
     * Copies of the player's position as floats. The edit fields show the same values cast to int.
     */
    private float locationX, locationY, locationZ;
    private ProgressDialog progressDialog;
    private ArrayList<World> backups;
    /**
     * Copies of the field text taken on the UI thread before the task starts. The background
     * thread reads these copies, not the views.
     */
    private String buildX, buildY, buildZ;
    private String worldFolder = "";
    private RecoveryAdapter recoveryAdapter;
    /**
     * BuildTask joins this thread, so startBackup() must assign it before startBuild() runs.
     */
    private Thread backupThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_editor, container, false);
        applyTypeface(root);
        // The arguments must be present and hold "worldFolder". This line dereferences them
        // directly.
        worldFolder = this.getArguments().getString("worldFolder");
        bindViews(root);
        initProgressDialog();
        // Checked by default, so the fields show the player's position and cannot be edited.
        // Unchecking the box makes them editable.
        buildingCheckBox.setChecked(true);
        editX.setEnabled(false);
        editY.setEnabled(false);
        editZ.setEnabled(false);

        buildingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editX.setEnabled(false);
                    editY.setEnabled(false);
                    editZ.setEnabled(false);
                } else {
                    editX.setEnabled(true);
                    editY.setEnabled(true);
                    editZ.setEnabled(true);
                }
            }
        });
        // Both paths must be set before loadLevelData(), which loads level.dat from worldPath.
        worldPath = mojangDir + "minecraftWorlds/" + worldFolder + "/";
        backupPath = mojangDir + "backup/" + worldFolder + "/";
        // Needs bindViews(root) to have run already, because it writes into the edit fields.
        loadLevelData();
        recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRecoveryDialog();
            }
        });
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The backup runs on its own thread. The build task waits for the copy to finish
                // before it touches the world.
                startBackup();
                startBuild();
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Building...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Any failure here sets loadFailed and shows a toast, and the fields keep their earlier text.
     * The int casts truncate toward zero: 12.7 shows as "12" and -3.9 as "-3".
     */
    private void loadLevelData() {
        try {
            levelData = LevelDataConverter.read(new File(WorldBuildFragment.worldPath, "level.dat"));
            location = levelData.getPlayer().getLocation();
            Log.i("LEVEL", "X: " + Float.toString(location.getX()));
            Log.i("LEVEL", "Y: " + Float.toString(location.getY()));
            Log.i("LEVEL", "Z: " + Float.toString(location.getZ()));
            locationX = location.getX();
            locationY = location.getY();
            locationZ = location.getZ();
            editX.setText((int) location.getX() + "");
            editY.setText((int) location.getY() + "");
            editZ.setText((int) location.getZ() + "");
        } catch (Exception e) {
            e.printStackTrace();
            loadFailed = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(getActivity(), "Error loading level data, please exit Minecraft if it is running or try another world !!!");
                }
            });
        }

    }

    /**
     * Rejects a Y outside 0 to 128 inclusive without starting a task. For example, 130 shows the
     * range toast and leaves the world untouched. X and Z are not checked here; they are parsed
     * only in the background.
     */
    private void startBuild() {
        // Y is read as the build reads it. An empty Y gives 0 and unparsable text gives 80, and
        // both pass the range check. Both then fail in the background and show the error toast.
        float y = 0;
        if (!editY.getText().toString().equals("")) {
            try {
                y = Float.parseFloat(editY.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                y = 80;
            }
        }
        if ((y >= 0) && (y <= 128))
            try {
                buildX = editX.getText().toString();
                buildY = editY.getText().toString();
                buildZ = editZ.getText().toString();
                // A String[] is passed as the whole parameter array, so the cast in
                // doInBackground() succeeds. buildInBackground() reads the build fields, not these
                // params.
                new BuildTask().execute(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WorldBuildFragment.this.getActivity(), "Error!! Current location can not be built !!", Toast.LENGTH_SHORT).show();

                    }
                });
            }
        else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WorldBuildFragment.this.getActivity(), "You are only allowed to build with Y position from 0 to 128 !!", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * Backups are listed from the world's backup folder. When loadWorlds() returns null, only the
     * toast appears and the list dialog is never shown.
     */
    public void showRecoveryDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        View convertView = (getActivity().getLayoutInflater()).inflate(R.layout.layout_dialog_recovery, null);
        alertDialog.setView(convertView);
        applyTypeface(convertView);
        final ListView listView = (ListView) convertView.findViewById(R.id.lvRecovery);
        backups = new ArrayList<World>();
        // The same folder as backupPath. Each entry's folder name is appended to it when a backup
        // is restored.
        final String backupDir = (mojangDir + "backup/" + worldFolder + "/");
        backups = AppUtils.loadWorlds(backupDir);
        if (backups != null) {
            recoveryAdapter = new RecoveryAdapter(getActivity(), backups, worldFolder);
            listView.setAdapter(recoveryAdapter);
            alertDialog.show();

        } else {
            AppUtils.showToast(getActivity(), "No backup found, please create a backup !!!");
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    // Copies the chosen backup folder onto the live world folder, whose db folder
                    // is removed first: the files a build added there would outlive the copy and
                    // bring the build back. If the copy throws, no dialog appears and only the
                    // toast is shown. The list dialog is dismissed either way.
                    recoveryAdapter.deleteRecursively(new File(mojangDir + "minecraftWorlds/" + worldFolder + "/db/"));
                    AppUtils.copyFiles(new File(backupDir
                            + ((World) listView.getItemAtPosition(i)).getFolder_name()), new File(mojangDir + "minecraftWorlds/" + worldFolder + "/"));
                    // The confirmation dialog is built only after both the delete and the copy
                    // finish without an IOException.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_build_recovery);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(true);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                    Window window = dialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    //This makes the dialog take up the full width
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    applyTypeface(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
                    Button dialogButton = (Button) dialog.findViewById(R.id.btnOK);
                    Button dialogCancel = (Button) dialog.findViewById(R.id.btnCancel);
                    TextView messageText = (TextView) dialog.findViewById(R.id.textViewMessage);
                    TextView titleText = (TextView) dialog.findViewById(R.id.textViewTitle);
                    // Overrides the earlier setCancelable(true), so only the two buttons can close
                    // this dialog.
                    dialog.setCancelable(false);
                    titleText.setText("Recovery successful !!!");
                    messageText.setText("Would you like to open Minecraft PE game?");
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            // getLaunchIntentForPackage() returns null when the game isn't
                            // installed. In that case the click only closes the dialog.
                            Intent game = getActivity().getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                            if (game != null)
                                startActivity(game);

                        }
                    });
                    dialogCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(), CategoryActivity.class);
                            // CLEAR_TASK together with NEW_TASK empties the current task, so
                            // CategoryActivity starts as the only screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });


                    dialog.show();
                    // Reads level.dat again so the fields show the player position stored in the
                    // restored world.
                    loadLevelData();
                } catch (IOException e) {
                    AppUtils.showToast(getActivity(), "Restore failed !!!");
                    e.printStackTrace();
                }
                alertDialog.dismiss();

            }

        });
    }

    /**
     * Must run before loadLevelData() and before the click listeners are set, because both use
     * these views.
     */
    private void bindViews(View layout) {
        editX = (TextView) layout.findViewById(R.id.editX);
        editY = (TextView) layout.findViewById(R.id.editY);
        editZ = (TextView) layout.findViewById(R.id.editZ);

        buildButton = (LinearLayout) layout.findViewById(R.id.lnBuil);
        recoveryButton = (LinearLayout) layout.findViewById(R.id.lnRecovery);
        buildingCheckBox = (CheckBox) layout.findViewById(R.id.cbBuilding);

    }


    /**
     * A raw AsyncTask. The result is the world's db path when the build is saved, or null after
     * any failure.
     */
    class BuildTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return buildInBackground((String[]) objects);
        }


        @Override
        protected void onPostExecute(Object result) {
            showResultDialog((String) result);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner only when it is not already showing.
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }

        protected String buildInBackground(String... params) {
            try {
                // Blocks until the backup copy finishes. An interruption here lands in the catch
                // below, and nothing is built.
                backupThread.join();
                // Only dimension 0, the Overworld, builds. Any other value gets the "return to
                // Overworld" message.
                if (levelData.getDimension() == 0) {
                    // ChunkWriter writes into this folder. The same string is returned as the
                    // task's result when the save completes.
                    final String sourceDir = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds/" + worldFolder + "/db/";

                    // The plan is always read from plan.schematic in the public Downloads folder.
                    final String schematicFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/plan.schematic";


                    buildYValue = buildY;

                    SchematicReader schematicBuilder = SchematicReader.load(new File(schematicFile));

                    // Adds 10 to X and Z but not to Y. For example, fields reading 100, 64 and -20
                    // give the position (110, 64, -10). Text that can't be parsed throws
                    // NumberFormatException before the world is opened.
                    Vector3 position = new Vector3(Float.parseFloat(buildX) + 10, Float.parseFloat(buildYValue), Float.parseFloat(buildZ) + 10);
                    // The world's database is opened, and locked until save() closes it, only once
                    // the plan and the position have been read without error.
                    final ChunkWriter chunkWriter = new ChunkWriter(new File(sourceDir), getActivity());
                    schematicBuilder.build(chunkWriter, position, false);

                    System.out.println("Saving chunks...");

                    // A failed save throws to the catch below, like a failed build.
                    System.out.println(chunkWriter.getChunkCount() + " chunks saved");
                    chunkWriter.setActive(false);
                    chunkWriter.save();
                    // Only a saved build returns a result, and only a result shows the dialog.
                    return sourceDir;
                } else {
                    // This branch falls through to return null, so the spinner is closed and no
                    // result dialog appears.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Current location can not be built. Please return to Overworld and try again !!", Toast.LENGTH_SHORT).show();

                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Current location can not be built !!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute(). The spinner is closed first, whether the
         * build succeeded or not.
         */
        protected void showResultDialog(String result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // A failed build has shown its toast already.
            if (result == null)
                return;
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_build_recovery);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            applyTypeface(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
            Button dialogButton = (Button) dialog.findViewById(R.id.btnOK);
            Button dialogCancel = (Button) dialog.findViewById(R.id.btnCancel);
            TextView messageText = (TextView) dialog.findViewById(R.id.textViewMessage);
            TextView titleText = (TextView) dialog.findViewById(R.id.textViewTitle);
            // Replaces the earlier setCancelable(true), so only the buttons close the result
            // dialog.
            dialog.setCancelable(false);
            titleText.setText("Build successful !!!");
            messageText.setText("Would you like to open Minecraft PE game?");
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    Intent game = getActivity().getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                    if (game != null)
                        startActivity(game);

                }
            });
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(getActivity(), CategoryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });


            dialog.show();
        }

    }

    /**
     * The folder name is built from the time in seconds, with Locale.US so the digits stay ASCII.
     * Two backups started within the same second get the same folder.
     */
    public void startBackup() {

        backupThread = new Thread(new BackupTask(worldPath, backupPath + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + "_backup/"));

        backupThread.start();


    }

    /**
     * Copies only db/, level.dat and levelname.txt. It appends these names directly to sourcePath,
     * so sourcePath must end with "/", as worldPath does.
     */
    private class BackupTask implements Runnable {
        private String destPath, sourcePath;

        public BackupTask(String sourcePath, String destPath) {
            this.sourcePath = sourcePath;
            this.destPath = destPath;
        }


        @Override
        public void run() {
            try {
                File sourceLocation = new File(sourcePath + "db/");
                File sourceLevel = new File(sourcePath + "level.dat");
                File sourceName = new File(sourcePath + "levelname.txt");
                File targetLocation = new File(destPath + "db/");
                File targetLevel = new File(destPath + "level.dat");
                File targetName = new File(destPath + "levelname.txt");
                AppUtils.copyFiles(sourceLocation, targetLocation);
                AppUtils.copyFiles(sourceLevel, targetLevel);
                AppUtils.copyFiles(sourceName, targetName);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // By the time a copy fails, the fragment may no longer be attached. The check
                // keeps the toast from being posted without an activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Backup failed !!!", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }
    }

    /**
     * Walks the view tree depth-first and sets the Minecraftia font from assets on every TextView
     * leaf. Buttons are TextViews, so they get the font too. A ViewGroup with no children returns
     * at once. The font file is loaded again for each view it sets.
     */
    public void applyTypeface(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            if (vg.getChildCount() == 0) return;

            for (int i = 0; i < vg.getChildCount(); i++) {
                applyTypeface(vg.getChildAt(i));
            }

        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "minecraftia/minecraftia.ttf"));
        } else if (v instanceof Button) {
            ((Button) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "minecraftia/minecraftia.ttf"));
        }


    }

}
