/*
 * Detail screen for one item, passed as the serialized "minecraft" argument: it shows the name and
 * up to three images, toggles the item in the stored favorites, and downloads its file. The add
 * button first checks that the target game package is installed and not running. It then registers
 * a storage permission request, and a grant starts DownloadTask; a finished download opens
 * MapSelectionFragment on top. Favorite changes are written through SharedPreference and announced
 * with MessageEvent and FavoritesChangedEvent. Each opening also advances the shared
 * CategoryActivity counter that triggers the ad request.
 */
package com.dradevik.minebuilderformcpe.fragments;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.minebuilderformcpe.CategoryActivity;
import com.dradevik.minebuilderformcpe.Config;
import com.dradevik.minebuilderformcpe.MainActivity;
import com.dradevik.minebuilderformcpe.PermissionHelper;
import com.dradevik.minebuilderformcpe.PermissionKeys;
import com.dradevik.minebuilderformcpe.R;
import com.dradevik.minebuilderformcpe.events.FavoritesChangedEvent;
import com.dradevik.minebuilderformcpe.events.MessageEvent;
import com.dradevik.minebuilderformcpe.events.StringEvent;
import com.dradevik.minebuilderformcpe.entities.Minecraft;
import com.dradevik.minebuilderformcpe.model.SharedPreference;
import com.dradevik.minebuilderformcpe.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailFragment extends Fragment {

    private ImageView thumbImage;
    private Minecraft minecraft;
    private TextView nameText;
    /**
     * Static, so each new instance overwrites the buttons the previous one bound, and other
     * classes can reach the current ones.
     */
    public static Button addMapButton;
    public static Button buyPremiumButton;
    private HashMap<String, String> favoriteMap;
    private ImageView favoriteImage;
    private SharedPreference preference;
    private ProgressDialog progressDialog;
    /**
     * Holds the last started download so that a new permission grant can cancel it before starting
     * another.
     */
    private AsyncTask downloadTask;
    private ImageView swipeLeft, swipeRight;
    /**
     * Image slot being shown, kept between 1 and 3 by the swipe handlers, which wrap around.
     */
    int imageIndex = 1;
    private String currentImageUrl = "";
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        preference = new SharedPreference(getActivity());
        this.context = getActivity();
        // Name-keyed copy of the stored favorites, read once here and then kept in step by the
        // favorite toggle.
        favoriteMap = new HashMap<>();
        List<Minecraft> favoriteMinecraftList = preference.getFavoriteMinecraftList();
        for (int i = 0; i < favoriteMinecraftList.size(); i++) {
            favoriteMap.put(favoriteMinecraftList.get(i).getName(), favoriteMinecraftList.get(i).getName());
        }
        Bundle bundle = getArguments();

        // Everything below dereferences this item, so the arguments must carry it under
        // "minecraft".
        minecraft = (Minecraft) bundle.getSerializable("minecraft");
        // Views must be bound before the typeface and updateImage calls, which write to them.
        bindViews(view);
        applyTypeface(view);
        updateImage();

        addMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: installed, then not running, then storage permission;
                // the download starts only after all three pass.
                if (!isMinecraftInstalled()) {
                    showInstallDialog();
                } else {
                    if (isProcessRunning("com.mojang.minecraftpe")) {
                        Toast.makeText(getActivity(), "Close Minecraft application to continue!!!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The permission request is kept in MainActivity.listeners, and the
                        // download starts only from its onGranted callback.
                        MainActivity.listeners.add(PermissionHelper.create(PermissionKeys.storageKey, getActivity(), new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                try {
                                    // Cancels a download still in progress before starting a new
                                    // one, since both would target the same output path.
                                    if (downloadTask != null)
                                        downloadTask.cancel(true);
                                    // The full URL is Config.downloadsBaseUrl followed by the
                                    // item's file path.
                                    downloadTask = new DownloadTask().execute(Config.downloadsBaseUrl + minecraft.getFile_url());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }));
                    }
                }
            }
        });

        // The heart starts filled when the item's name is already among the favorites.
        if (favoriteMap.containsKey(minecraft.getName())) {
            favoriteImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_heart_fill));
        } else {
            favoriteImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_heart));
        }

        swipeLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left wraps from the first image to the last: 1 becomes 0, which resets to 3.
                imageIndex--;
                if (imageIndex < 1)
                    imageIndex = 3;
                updateImage();
            }
        });
        swipeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right wraps from the last image to the first: 3 becomes 4, which resets to 1.
                imageIndex++;
                if (imageIndex > 3)
                    imageIndex = 1;
                updateImage();
            }
        });
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites are matched by name only, so two items sharing a name count as one
                // favorite.
                if (favoriteMap.containsKey(minecraft.getName())) {
                    ArrayList<Minecraft> favoriteMinecraftList;
                    favoriteMinecraftList = (ArrayList<Minecraft>) preference.getFavoriteMinecraftList();
                    // Removes only the first stored entry with this name; the map entry goes next,
                    // and then the shortened list is saved.
                    for (int i = 0; i < favoriteMinecraftList.size(); i++) {
                        if (favoriteMinecraftList.get(i).getName().equals(minecraft.getName())) {
                            favoriteMinecraftList.remove(i);
                            break;
                        }
                    }
                    favoriteMap.remove(minecraft.getName());
                    // Storage is written before the events are posted, so a subscriber such as
                    // AllFragment that rereads SharedPreference on MessageEvent sees the new list.
                    preference.setFavoriteMinecraftList(favoriteMinecraftList);
                    favoriteImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_heart));
                    // let the other screens reload the favorites
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent());
                    org.greenrobot.eventbus.EventBus.getDefault().post(new FavoritesChangedEvent());
                } else {

                    ArrayList<Minecraft> favoriteMinecraftList = (ArrayList<Minecraft>) preference.getFavoriteMinecraftList();
                    favoriteMinecraftList.add(minecraft);
                    favoriteMap.put(minecraft.getName(), minecraft.getName());
                    preference.setFavoriteMinecraftList(favoriteMinecraftList);
                    favoriteImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_heart_fill));
                    // let the other screens reload the favorites
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent());
                    org.greenrobot.eventbus.EventBus.getDefault().post(new FavoritesChangedEvent());
                }

            }
        });

        // Visibility changes only when the premium value is exactly the string "true"; for other
        // items both buttons keep their layout visibility.
        if (minecraft.getPremium().equals("true")) {
            // With the flag set, the add button shows and the buy button hides; otherwise it is
            // the reverse.
            if (MainActivity.permissionGranted) {
                addMapButton.setVisibility(View.VISIBLE);
                buyPremiumButton.setVisibility(View.GONE);
            } else {
                addMapButton.setVisibility(View.GONE);
                buyPremiumButton.setVisibility(View.VISIBLE);
            }
        }
        buyPremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // every fourth detail view asks for an ad
        if (CategoryActivity.counter == 3) {
            // Counter values 0, 1 and 2 just increment; the fourth opening finds 3, resets it to 0
            // and posts "ShowAd".
            CategoryActivity.counter = 0;
            org.greenrobot.eventbus.EventBus.getDefault().post(new StringEvent("ShowAd"));
        } else {
            CategoryActivity.counter++;
        }
        return view;
    }


    public void bindViews(View view) {
        addMapButton = view.findViewById(R.id.btnAddMap);
        buyPremiumButton = view.findViewById(R.id.btnBuyPremium);
        swipeLeft = view.findViewById(R.id.swipe_left);
        swipeRight = view.findViewById(R.id.swipe_right);
        favoriteImage = view.findViewById(R.id.img_star);
        nameText = view.findViewById(R.id.txtName);
        thumbImage = view.findViewById(R.id.imageViewThumb);
    }

    /**
     * Scans the running app processes for an exact process-name match; a null name or a null
     * process list counts as not running.
     */
    boolean isProcessRunning(String processName) {
        if (processName == null)
            return false;
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (processName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the name and loads the image for the current slot through Glide, with a placeholder
     * while loading and center cropping. An empty second image URL hides both swipe arrows, so
     * only the first image is ever shown.
     */
    public void updateImage() {
        nameText.setText(minecraft.getName());
        if (imageIndex == 1)
            currentImageUrl = minecraft.getImg1_url();
        else if (imageIndex == 2)
            currentImageUrl = minecraft.getImg2_url();
        else if (imageIndex == 3)
            currentImageUrl = minecraft.getImg3_url();

        if (minecraft.getImg2_url().length() < 1) {
            swipeLeft.setVisibility(View.GONE);
            swipeRight.setVisibility(View.GONE);
        }
        // Image URLs are relative to Config.downloadsBaseUrl, like the file URL.
        com.bumptech.glide.Glide.with(getActivity()).load(Config.downloadsBaseUrl + currentImageUrl).placeholder(R.drawable.ic_building).centerCrop().into(thumbImage);
    }

    /**
     * Adds the fragment on top of whatever is in frame_container rather than replacing it, tagged
     * with its class name. The transaction is recorded on the back stack under the given tag, so
     * Back removes it.
     */
    public void showFragment(Fragment fragment, String tag) {
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.findFragmentById(R.id.frame_container);
        transaction.add(R.id.frame_container, fragment, fragment.getClass().getName());
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Non-cancelable prompt: OK opens the store page for the game package, and CANCEL just
     * dismisses. The font is applied to the dialog's content view after build and before show.
     */
    public void showInstallDialog() {
        com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .content(R.string.message_install_minecraft)
                .positiveText("OK")
                .negativeText("CANCEL")
                .cancelable(false)
                .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        super.onPositive(dialog);
                        AppUtils.openStore(DetailFragment.this.getActivity(), "com.mojang.minecraftpe");
                    }

                    @Override
                    public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
        applyTypeface(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        dialog.show();
    }

    /**
     * Lists every installed package, with no extra flags, and returns true on the first exact
     * package-name match.
     */
    public boolean isMinecraftInstalled() {
        List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
        for (int index = 0; index < packages.size(); index++) {
            PackageInfo packageInfo = packages.get(index);
            if (packageInfo.packageName.equals("com.mojang.minecraftpe")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same depth-first font pass as in AllFragment: children first, then the view itself, with a
     * fresh Typeface loaded per TextView.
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


    /**
     * Downloads one file to Downloads/plan.schematic behind a horizontal progress dialog. On
     * success it opens map selection, and on failure it shows a toast.
     */
    class DownloadTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Stored in the fragment field so updateProgress and onPostExecute can reach it; the 0
            // to 100 range matches the percentages published below.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Downloading file. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        protected Boolean doInBackground(String... fileUrl) {
            InputStream input = null;
            OutputStream output = null;
            try {

                URL url = new URL(fileUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Content length comes from this first connection; it is -1 when the server sends
                // none, which turns progress updates off.
                int totalSize = connection.getContentLength();
                // The body is read from a separate stream opened on the same URL, buffered with
                // 8192 bytes.
                input = new BufferedInputStream(url.openStream(),
                        8192);
                String path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getPath() + "/plan.schematic";

                // Each download overwrites the same file in the public Downloads directory.
                output = new FileOutputStream(path);
                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // The running total is a long, so the percentage below never overflows: 512 of
                    // 2048 bytes gives 51200 / 2048 = 25.
                    total += count;
                    // Without a content length the bar stays where it is.
                    if (totalSize > 0)
                        publishProgress("" + (int) ((total * 100) / totalSize));
                    output.write(data, 0, count);
                }
                // These closes cover only the success path; the catch block closes the streams on
                // failure.
                output.flush();
                output.close();
                input.close();
                return true;

            } catch (Exception e) {
                // A failed download closes the streams it opened.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (Exception ignored) {
                }
                // Any exception, whether a bad URL, a network error or a write error, ends as
                // false and leads to the failure toast.
                return false;
            }
        }

        /**
         * Parses the percentage string published by doInBackground and moves the bar.
         */
        protected void updateProgress(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            try {
                // The dialog is dismissed first in both outcomes; the try keeps any exception here
                // from escaping the callback and prints it instead.
                progressDialog.dismiss();
                if (flag) {
                    showFragment(new MapSelectionFragment(), "TAG_SELECTION_MAP_FRAGMENT");
                } else {
                    Toast.makeText(getActivity(), "Download failed !! Please check your internet connection or try another building !!!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the main thread and forwards each published percentage to updateProgress.
            updateProgress(values);
        }

    }
}
