/*
 * Maps files to content Uris and back for a ContentProvider subclass, through a static table of
 * PathStrategy objects keyed by authority. A strategy must be registered for an authority before
 * getUriForFile or openFile is called with it, or both fail with IllegalArgumentException. Going
 * out, a file is made canonical and named by the root that holds it most closely. Coming in, the
 * first path segment picks the root, the rest is resolved against that root and checked to stay
 * inside it, and only then is the file opened.
 */
package com.mibelor.lysdk.client;

import android.content.ContentProvider;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves files under named roots as content Uris: content://authority/rootName/relative/path.
 * A subclass registers the roots of its authority before it is attached.
 */
public abstract class FileProvider extends ContentProvider {

    /**
     * Shared by every provider instance and keyed by authority; the static methods that touch it
     * are synchronized on the class.
     */
    private static final Map<String, PathStrategy> strategies = new HashMap<String, PathStrategy>();

    /**
     * A second registration for the same authority replaces the first.
     */
    public static synchronized void registerPathStrategy(String authority, PathStrategy strategy) {
        strategies.put(authority, strategy);
    }

    private static synchronized PathStrategy getPathStrategy(String authority) {
        PathStrategy strategy = strategies.get(authority);
        if (strategy == null) {
            throw new IllegalArgumentException("no roots registered for " + authority);
        }
        return strategy;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        return getPathStrategy(authority).getUriForFile(file);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The incoming Uri's authority picks the strategy, so one provider class can serve several
        // registered authorities; a Uri that leaves its root fails here with SecurityException.
        File file = getPathStrategy(uri.getAuthority()).getFileForUri(uri);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Holds the named roots of one authority; getFileForUri turns a Uri from getUriForFile back
     * into the same canonical file.
     */
    public static class PathStrategy {

        private final String authority;
        /**
         * Root paths are stored canonical so they compare directly with the canonical paths of
         * files.
         */
        private final Map<String, File> roots = new HashMap<String, File>();

        public PathStrategy(String authority) {
            this.authority = authority;
        }

        public void addRoot(String name, File root) {
            roots.put(name, canonical(root));
        }

        Uri getUriForFile(File file) {
            String path = canonical(file).getPath();
            String bestName = null;
            String bestRoot = null;
            for (Map.Entry<String, File> root : roots.entrySet()) {
                String rootPath = root.getValue().getPath();
                // The longest matching root wins: with roots a=/x and b=/x/y, the file /x/y/z is
                // named by b.
                if (isUnder(path, rootPath) && (bestRoot == null || rootPath.length() > bestRoot.length())) {
                    bestName = root.getKey();
                    bestRoot = rootPath;
                }
            }
            if (bestName == null) {
                throw new IllegalArgumentException("no root holds " + path);
            }
            // Drops the root prefix and any leading slash: root /x/y and file /x/y/z give "z".
            String relative = path.substring(bestRoot.length()).replaceFirst("^/", "");
            // encode keeps the slashes but escapes the rest, so "a b.txt" travels as a%20b.txt and
            // getPath gives it back decoded.
            return new Uri.Builder().scheme("content").authority(authority)
                    .appendPath(bestName).appendEncodedPath(Uri.encode(relative, "/")).build();
        }

        File getFileForUri(Uri uri) throws FileNotFoundException {
            String path = uri.getPath();
            // For /name/rest the name ends at the second slash; a path with no second slash has no
            // name and fails as an unknown root.
            int split = path.indexOf('/', 1);
            File root = split < 0 ? null : roots.get(path.substring(1, split));
            if (root == null) {
                throw new FileNotFoundException("no root for " + uri);
            }
            // Canonical resolution removes ".." steps before the check, so
            // /lebian_data_path/../../secret resolves above its root and is refused.
            File file = canonical(new File(root, path.substring(split + 1)));
            if (!isUnder(file.getPath(), root.getPath())) {
                throw new SecurityException(file + " is outside " + root);
            }
            return file;
        }

        /**
         * The added separator keeps /x/yz from counting as under /x/y.
         */
        private static boolean isUnder(String path, String rootPath) {
            return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
        }

        private static File canonical(File file) {
            try {
                return file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot resolve " + file, e);
            }
        }
    }
}
