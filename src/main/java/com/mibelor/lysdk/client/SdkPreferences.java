/*
 * Implements SharedPreferences over a JSON object read once from a file when the instance is made
 * and rewritten in full on each commit. Reads go to the in-memory object under the instance lock.
 * An editor collects changes in a map; commit copies the object, applies them, writes the file and
 * only then swaps the copy in. Each getPreference call builds a fresh instance, so one instance
 * does not see another's commits.
 */
package com.mibelor.lysdk.client;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences kept as one JSON object in a file of their own (the SDK's .lysdk/app.json).
 */
public final class SdkPreferences implements SharedPreferences {

    private final File file;
    /**
     * Replaced as a whole by commit and never changed in place, so a reader holding the lock sees
     * one consistent state.
     */
    private JSONObject values;

    private SdkPreferences(File file) {
        this.file = file;
        this.values = new JSONObject();
        // A missing file, an unreadable one or one that isn't valid JSON leaves the empty object
        // and is only logged.
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                values = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                Log.w(Task.TAG, "cannot read " + file, e);
            }
        }
    }

    public static SharedPreferences getPreference(File file) {
        return new SdkPreferences(file);
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<String, Object>();
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            all.put(key, values.opt(key));
        }
        return all;
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        // The has check keeps defValue for missing keys only; a present non-string value comes
        // back converted to text by optString.
        return values.has(key) ? values.optString(key) : defValue;
    }

    @Override
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        // A key holding anything but a JSON array, the form putStringSet stores, gives defValues.
        JSONArray array = values.optJSONArray(key);
        if (array == null) {
            return defValues;
        }
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        // optInt converts numbers and numeric strings and falls back to defValue for anything
        // else.
        return values.optInt(key, defValue);
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        return values.optLong(key, defValue);
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        // Floats are kept as doubles, as putFloat stores them, and narrowed on the way out.
        return (float) values.optDouble(key, defValue);
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        return values.optBoolean(key, defValue);
    }

    @Override
    public synchronized boolean contains(String key) {
        return values.has(key);
    }

    @Override
    public Editor edit() {
        // Each call starts an empty editor; nothing reaches the preferences until commit.
        return new JsonEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }

    private final class JsonEditor implements Editor {

        /**
         * Key to new value; a null value marks a removal.
         */
        private final Map<String, Object> changes = new HashMap<String, Object>();
        private boolean clear;

        private Editor put(String key, Object value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            return put(key, value);
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            // Stored as a JSON array so getStringSet can read it back; null removes the key.
            return put(key, values == null ? null : new JSONArray(values));
        }

        @Override
        public Editor putInt(String key, int value) {
            return put(key, value);
        }

        @Override
        public Editor putLong(String key, long value) {
            return put(key, value);
        }

        @Override
        public Editor putFloat(String key, float value) {
            // Widened to double for JSON storage; getFloat narrows it again.
            return put(key, (double) value);
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return put(key, value);
        }

        @Override
        public Editor remove(String key) {
            // JSONObject.put with a null value removes the key at commit.
            return put(key, null);
        }

        @Override
        public Editor clear() {
            // As in SharedPreferences, clear takes effect before the puts at commit, whatever the
            // order of calls.
            clear = true;
            return this;
        }

        @Override
        public boolean commit() {
            synchronized (SdkPreferences.this) {
                try {
                    // Works on a copy made through text, so a failed write leaves values
                    // untouched.
                    JSONObject next = clear ? new JSONObject() : new JSONObject(values.toString());
                    for (Map.Entry<String, Object> change : changes.entrySet()) {
                        next.put(change.getKey(), change.getValue());
                    }
                    // Creates missing parent directories on the first write.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(next.toString().getBytes("UTF-8"));
                    }
                    // Swapped in only after the file is written.
                    values = next;
                    return true;
                } catch (IOException | JSONException e) {
                    Log.w(Task.TAG, "cannot write " + file, e);
                    return false;
                }
            }
        }

        @Override
        public void apply() {
            // Writes synchronously on the calling thread; the result is dropped.
            commit();
        }
    }
}
