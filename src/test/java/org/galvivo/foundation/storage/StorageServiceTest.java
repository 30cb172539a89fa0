/*
 * Checks that StorageService reports the app's files and cache directories, plus a shared folder
 * under the cache that exists once asked for. It also checks that a file in that folder maps to a
 * content URI of the app's shared file provider.
 */
package org.galvivo.foundation.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import org.galvivo.foundation.apphost.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.LaunchedApp;

@RunWith(RobolectricTestRunner.class)
public class StorageServiceTest {

    @Test
    public void pathsAndSharedFileUri() {
        LaunchedApp.launch();
        Context context = AppHost.getApplicationContext();
        assertEquals(context.getFilesDir().getAbsolutePath(), StorageService.getInternalStoragePath());
        assertEquals(context.getCacheDir().getAbsolutePath(), StorageService.getCacheStoragePath());
        File shared = new File(context.getCacheDir(), "shared");
        assertEquals(shared.getAbsolutePath(), StorageService.getSharedStoragePath());
        assertTrue(shared.isDirectory());

        Uri uri = StorageService.getUriForSharedFile(new File(StorageService.getSharedStorageRoot(), "save.png"));
        // The authority is the package name plus .sharedfileprovider, and the path keeps the
        // shared segment and the file name.
        assertEquals("content://com.alrero.wordink.sharedfileprovider/shared/save.png", uri.toString());
    }
}
