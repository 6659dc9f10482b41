package com.dradevik.minebuilderformcpe.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dradevik.minebuilderformcpe.entities.World;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Small helpers shared by the screens: the store page, toasts, and world folders on disk.
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * Opens the store page of pkg in the store app, or in the browser when no store app is
     * installed.
     */
    public static void openStore(Context context, String pkg) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (!(context instanceof Activity)) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + pkg));
            if (!(context instanceof Activity)) {
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(web);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lists the folders directly inside dir as worlds, in name order: the name from the folder's
     * levelname.txt (lines joined; the folder name when it can't be read), the date of its
     * level.dat as "dd/MM/yyyy HH:mm:ss", the folder name and the folder. Returns null when dir is
     * missing or holds no folder.
     */
    public static ArrayList<World> loadWorlds(String dir) {
        File[] folders = new File(dir).listFiles();
        if (folders == null) {
            return null;
        }
        Arrays.sort(folders);

        ArrayList<World> worlds = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        for (File folder : folders) {
            if (!folder.isDirectory()) {
                continue;
            }
            World world = new World();
            String name = readName(new File(folder, "levelname.txt"));
            world.setName(name != null ? name : folder.getName());
            world.setDate(format.format(new Date(new File(folder, "level.dat").lastModified())));
            world.setFolder_name(folder.getName());
            world.setFile(folder);
            worlds.add(world);
        }
        return worlds.isEmpty() ? null : worlds;
    }

    /**
     * Copies a file to dst, or a folder with everything below it into the folder dst. Missing
     * folders are created and existing files overwritten.
     */
    public static void copyFiles(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.isDirectory() && !dst.mkdirs()) {
                throw new IOException("Cannot create folder " + dst);
            }
            String[] children = src.list();
            if (children == null) {
                throw new IOException("Cannot list folder " + src);
            }
            for (String child : children) {
                copyFiles(new File(src, child), new File(dst, child));
            }
        } else {
            File parent = dst.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create folder " + parent);
            }
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * The file's lines joined without separator, or null when it can't be read.
     */
    private static String readName(File nameFile) {
        if (!nameFile.isFile()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(nameFile));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return text.toString();
    }
}
