/*
 * Runs one Android runtime permission request, and the constructor starts it at once. The
 * constructor maps a key to a permission, a request code and dialog texts, then calls
 * checkPermission. That call does one of three things: reports success through the callback, asks
 * the system, or points the user to the app's settings page. A "permission_requested" flag in the
 * default shared preferences separates a first request from later ones where no rationale is
 * offered. The owning activity must pass its onRequestPermissionsResult to this object, because a
 * grant made in the system dialog reaches the callback only through that method.
 */
package com.dradevik.minebuilderformcpe;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

public class PermissionHelper {
    private String permission;
    private Activity activity;
    private int requestCode;
    private String rationaleMessage;
    private String settingsMessage;
    private String settingsTitle;
    private PermissionCallback callback;

    public static PermissionHelper create(String key, Activity activity, PermissionCallback callback) {
        return new PermissionHelper(key, activity, callback);
    }

    /**
     * Only the storage key is mapped here. checkPermission runs at the end, so the callback can
     * fire before the constructor returns when the permission is already held.
     */
    public PermissionHelper(String key, Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        if (key.equals(PermissionKeys.storageKey)) {
            this.permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // onRequestPermissionsResult compares incoming results against this code, so results
            // from other requests in the same activity are ignored.
            this.requestCode = 200;
            this.rationaleMessage = this.activity.getString(R.string.permission_storage_msg);
            this.settingsTitle = this.activity.getString(R.string.permission_storage_never_ask_title);
            this.settingsMessage = this.activity.getString(R.string.permission_storage_never_ask_msg);
        }
        checkPermission();
    }

    private void checkPermission() {
        // Before Android M, permissions are granted at install time, so this check is skipped and
        // the code falls through to onGranted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this.activity, this.permission);
            boolean showRationale = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this.activity, this.permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // A true rationale means the user denied earlier without choosing "don't ask
                // again", so the system dialog can still be shown.
                if (showRationale) {
                    requestPermission();
                } else {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
                    // The flag is one app-wide key, not one per permission, and it survives
                    // restarts because it is stored in preferences.
                    boolean permissionRequestedBefore = sharedPrefs.getBoolean("permission_requested", false);
                    // asked before and no rationale to show: the user chose not to be asked again
                    if (permissionRequestedBefore) {
                        showSettingsDialog();
                    } else {
                        requestPermission();
                        // The flag is set after the first request. If the user then denies with
                        // "don't ask again", a later check finds no rationale and a set flag, and
                        // shows the settings dialog instead.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("permission_requested", true);
                        editor.apply();
                    }
                }
                // Returning here keeps onGranted from firing while a request or dialog is pending.
                // A later grant arrives through onRequestPermissionsResult.
                return;
            }
        } 
        if (callback != null) callback.onGranted();
    }

    private void requestPermission() {
        android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[] { this.permission }, requestCode);
    }

    /**
     * Only grantResults[0] is read, because each request asks for exactly one permission. An empty
     * array, which the system gives when the request is interrupted, is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            if (grantResults.length <= 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (callback != null) callback.onGranted();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Checked after the denial. True means a plain denial, so a reminder with a retry
                // button is shown. False means "don't ask again" was picked, and only the settings
                // page can grant it now.
                boolean showRationale = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission);
                if (showRationale) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setTitle(activity.getString(R.string.permission_remind_title));
                    builder.setMessage(rationaleMessage);
                    // This button only closes the dialog. No callback reports a denial.
                    builder.setPositiveButton(activity.getString(R.string.permission_remind_button_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(activity.getString(R.string.permission_remind_button_retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestPermission();
                        }
                    });
                    builder.show();
                } else {
                    showSettingsDialog();
                }
            }
        }
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(settingsTitle);
        builder.setMessage(settingsMessage);
        // The settings button opens the app's details page. The cancel button has no listener, so
        // it only closes the dialog.
        builder.setPositiveButton(activity.getString(R.string.permission_prompt_button_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAppSettings();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.permission_prompt_button_cancel),null);
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The settings page is started in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Only success is reported. Denials show dialogs but never reach the caller.
     */
    public interface PermissionCallback {
        public void onGranted();
    }
}
