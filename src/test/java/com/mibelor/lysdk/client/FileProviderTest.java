/*
 * Checks that StubContentProvider gives each file under one of its roots a Uri that opens through
 * the content resolver, and that it refuses files outside every root, paths that climb out of a
 * root and unknown root names.
 */
package com.mibelor.lysdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.os.Environment;

import com.mibelor.lysdk.client.app.StubContentProvider;

import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileProviderTest extends GameTest {

    private String read(Uri uri) throws Exception {
        // A single read of up to 64 bytes is enough for the short texts written here; an empty
        // file would make read return -1 and the String constructor throw.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            byte[] bytes = new byte[64];
            return new String(bytes, 0, in.read(bytes), "UTF-8");
        }
    }

    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void filesUnderEachRootGetUrisThatOpen() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File obb = write(new File(storage, "Android/obb/game/main.obb"), "obb");
        File data = write(new File(storage, "Android/data/game/a b.txt"), "data");

        Uri obbUri = StubContentProvider.getUriForFile(app, obb);
        Uri dataUri = StubContentProvider.getUriForFile(app, data);

        assertEquals("content://com.mibelor.lysdk.client.provider/lebian_obb_path/game/main.obb", obbUri.toString());
        // getPath is decoded, so the space shows plainly though the Uri carries it escaped.
        assertEquals("/lebian_data_path/game/a b.txt", dataUri.getPath());
        assertEquals("/lebian_apk_root_path/com.game/files/x",
                StubContentProvider.getUriForFile(app, new File("/data/data/com.game/files/x")).getPath());
        assertEquals("obb", read(obbUri));
        assertEquals("data", read(dataUri));
    }

    @Test
    public void filesOutsideTheRootsAreRefused() throws Exception {
        try {
            // The app's files directory lies under no root, so PathStrategy refuses it.
            StubContentProvider.getUriForFile(app, write(new File(app.getFilesDir(), "secret"), "s"));
            fail("a file outside every root got a Uri");
        } catch (IllegalArgumentException expected) {
        }
        Uri base = StubContentProvider.getDefaultUri();
        try {
            // The two ".." steps lead out of the data root, which getFileForUri catches after
            // canonical resolution.
            read(base.buildUpon().appendEncodedPath("lebian_data_path/../../secret").build());
            fail("a path out of its root was opened");
        } catch (SecurityException expected) {
        }
        try {
            // A name with no registered root fails before any file is touched.
            read(base.buildUpon().appendEncodedPath("unknown_root/x").build());
            fail("an unknown root was opened");
        } catch (FileNotFoundException expected) {
        }
    }
}
