/*
 * Gives the filesystem paths of the app's internal, cache and shared storage and builds content
 * URIs for shared files. The shared root is a "shared" folder under the cache directory, created
 * on demand. URIs come from a FileProvider whose authority is derived from the package name unless
 * set beforehand.
 */
package org.galvivo.foundation.storage;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import org.galvivo.foundation.apphost.AppHost;

public final class StorageService {

    /**
     * Assign this before the first URI request to use a different provider authority; otherwise it
     * is filled in lazily.
     */
    public static String fileProviderAuthority;

    public static File getSharedStorageRoot() {
        File file = new File(AppHost.getApplicationContext().getCacheDir(), "shared");
        // The result is ignored: mkdirs returns false when the folder already exists.
        file.mkdirs();
        return file;
    }

    public static String getSharedStoragePath() {
        return getSharedStorageRoot().getAbsolutePath();
    }

    public static String getInternalStoragePath() {
        return AppHost.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    public static String getCacheStoragePath() {
        return AppHost.getApplicationContext().getCacheDir().getAbsolutePath();
    }

    public static Uri getUriForSharedFile(File file) {
        Context context = AppHost.getApplicationContext();

        if (StorageService.fileProviderAuthority == null) {
            // A package com.example.game gives the authority com.example.game.sharedfileprovider.
            StorageService.fileProviderAuthority = AppHost.getPackageName() + ".sharedfileprovider";
        }

        // FileProvider throws IllegalArgumentException when the file lies outside its configured
        // paths.
        return FileProvider.getUriForFile(context, StorageService.fileProviderAuthority, file);
    }

}
