/*
 * Holds the key string that PermissionHelper maps to the storage permission.
 */
package com.dradevik.minebuilderformcpe;

public class PermissionKeys {
    public static String storageKey = "STORAGE";
}
