package com.mibelor.lysdk.host;

import android.content.Intent;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in of the system's Uri permission grants, which Robolectric does not keep: a shadow of the
 * app's Context (named in robolectric.properties) that remembers which package may read which Uri.
 */
@Implements(className = "android.app.ContextImpl")
public class UriGrants extends ShadowContextImpl {

    private static final Map<Uri, Set<String>> readers = new HashMap<Uri, Set<String>>();

    @Implementation
    protected void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        // Only the read flag is recorded here, so write grants are dropped. This differs from
        // Android's Context.grantUriPermission, which also grants write access when
        // FLAG_GRANT_WRITE_URI_PERMISSION is set.
        if ((modeFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
            synchronized (readers) {
                readers.computeIfAbsent(uri, key -> new HashSet<String>()).add(toPackage);
            }
        }
    }

    @Implementation
    protected void revokeUriPermission(Uri uri, int modeFlags) {
        if ((modeFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
            synchronized (readers) {
                readers.remove(uri);
            }
        }
    }

    public static boolean isGranted(String packageName, Uri uri) {
        synchronized (readers) {
            return readers.containsKey(uri) && readers.get(uri).contains(packageName);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (readers) {
            readers.clear();
        }
    }
}
