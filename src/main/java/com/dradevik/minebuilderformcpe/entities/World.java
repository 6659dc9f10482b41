package com.dradevik.minebuilderformcpe.entities;

import java.io.File;
import java.util.Locale;

/**
 * A saved world, or a backup of one: its shown name and date, its folder name and the folder.
 */
public class World {

    private String name;
    private String date;
    private String folder_name;
    private File file;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Size on disk of the folder given to setFile, all files below it summed, as short text: "512
     * B", "84 KB" below one megabyte, then "1.2 MB". Measured on each call. No folder gives "0 B".
     */
    public String getCapacity() {
        long bytes = file == null ? 0 : sizeOf(file);
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return Math.round(bytes / 1024.0) + " KB";
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }
}
