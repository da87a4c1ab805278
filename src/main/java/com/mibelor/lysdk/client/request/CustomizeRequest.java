/*
 * Collects arbitrary typed key-value pairs in one Bundle without the reserved-key filter that the
 * login and pay builders apply. data() returns the live Bundle rather than a copy, so puts made
 * after it is called still show up in it.
 */
package com.mibelor.lysdk.client.request;

import android.os.Bundle;

/**
 * Custom request for more key-value messages.
 */
public class CustomizeRequest {

    private Bundle bundle = new Bundle();

    public void putString(String key, String value) {
        // Stored as a CharSequence; as with any Bundle put, a later put under the same key
        // replaces this value whatever its type.
        bundle.putCharSequence(key, value);
    }

    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public void putLong(String key, long value) {
        bundle.putLong(key, value);
    }

    public void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    public void putDouble(String key, double value) {
        bundle.putDouble(key, value);
    }

    public void putFloat(String key, float value) {
        bundle.putFloat(key, value);
    }

    public void putByte(String key, byte value) {
        bundle.putByte(key, value);
    }

    public void putChar(String key, char value) {
        bundle.putChar(key, value);
    }

    public void putShort(String key, short value) {
        bundle.putShort(key, value);
    }

    public Bundle data() {
        return bundle;
    }
}
