/*
 * Tells whether external storage is currently mounted with read and write access.
 */
package com.nhn.http;

import android.os.Environment;

public final class StorageUtil {
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
