/*
 * Builds a login request. A Builder fills a Bundle with typed values, then build() passes that
 * Bundle and the app id to a private constructor. Generic puts drop any key that
 * Request.isDefaultKey reserves, unless Util.runningOnYun is true for the builder's Context.
 * putAppId skips that check, so it is the only way to set the reserved app id key on an ordinary
 * host. A dropped put only logs a warning and still returns the builder, so a chain keeps going
 * with the value missing.
 */
package com.mibelor.lysdk.client.request;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mibelor.lysdk.client.util.Util;

public class LoginRequest extends Request {

    /**
     * The same Bundle instance the builder filled; puts made on the builder after build() also
     * change this request.
     */
    private final Bundle bundle;
    /**
     * Kept beside the Bundle for getAppId; stays null if putAppId was never called.
     */
    private final String appId;

    private LoginRequest(Builder builder) {
        super();
        appId = builder.appId;
        bundle = builder.bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        // Prints only the Bundle; the app id appears inside it under "appId" when putAppId set it.
        return "LoginRequest{" +
                "mBundle=" + bundle +
                '}';
    }

    /**
     * Builder for build {@link LoginRequest}.
     */
    public static final class Builder {

        private final Bundle bundle = new Bundle();
        /**
         * Used only by isKeyAllowed to ask Util.runningOnYun whether reserved keys may be written.
         */
        private Context context;
        private String appId;

        public Builder(Context context) {
            this.context = context;
        }

        public final Builder putAppId(String appId) {
            this.appId = appId;
            // Written directly, skipping isKeyAllowed, because "appId" is a reserved key that
            // putString would reject when not running on Yun.
            bundle.putString(KEY_APP_ID, appId);
            return this;
        }

        /**
         * Put an string value in to key-value pairs. Must be a CharSequence.
         *
         * @param key   the key.
         * @param value the CharSequence value.
         * @return this
         */
        public final Builder putString(String key, String value) {
            if (isKeyAllowed(key)) {
                // Same key replaces any earlier value of any type.
                bundle.putCharSequence(key, value);
            } else {
                // The value is discarded, not queued, and the builder is returned as if the put
                // had succeeded.
                Log.w("LoginRequest", "putString fail, key is not available :" + key);
            }
            return this;
        }

        /**
         * Put an int value in to key-value pairs.
         *
         * @param key   the key.
         * @param value the int value.
         * @return this
         */
        public final Builder putInt(String key, int value) {
            if (isKeyAllowed(key)) {
                bundle.putInt(key, value);
            } else {
                Log.w("LoginRequest", "putInt fail, key is not available :" + key);
            }
            return this;
        }

        /**
         * Put an long value in to key-value pairs.
         *
         * @param key   the key.
         * @param value the long value.
         * @return this
         */
        public final Builder putLong(String key, long value) {
            if (isKeyAllowed(key)) {
                bundle.putLong(key, value);
            } else {
                Log.w("LoginRequest", "putLong fail, key is not available :" + key);
            }
            return this;
        }

        /**
         * Put an boolean value in to key-value pairs.
         *
         * @param key   the key.
         * @param value the boolean value.
         * @return this
         */
        public final Builder putBoolean(String key, boolean value) {
            if (isKeyAllowed(key)) {
                bundle.putBoolean(key, value);
            } else {
                Log.w("LoginRequest", "putBoolean fail, key is not available :" + key);
            }
            return this;
        }

        /**
         * Put an double value in to key-value pairs.
         *
         * @param key   the key.
         * @param value the double value.
         * @return this
         */
        public final Builder putDouble(String key, double value) {
            if (isKeyAllowed(key)) {
                bundle.putDouble(key, value);
            } else {
                Log.w("LoginRequest", "putDouble fail, key is not available :" + key);
            }
            return this;
        }

        /**
         * Put an float value in to key-value pairs.
         *
         * @param key   the key.
         * @param value the float value.
         * @return this
         */
        public final Builder putFloat(String key, float value) {
            if (isKeyAllowed(key)) {
                bundle.putFloat(key, value);
            } else {
                Log.w("LoginRequest", "putFloat fail, key is not available :" + key);
            }
            return this;
        }

        /**
         * Put an byte value in to key-value pairs.
         *
         * @param key   the key.
         * @param value the byte value.
         * @return this
         */
        public final Builder putByte(String key, byte value) {
            if (isKeyAllowed(key)) {
                bundle.putByte(key, value);
            } else {
                Log.w("LoginRequest", "putByte fail, key is not available :" + key);
            }
            return this;
        }

        /**
         * Put an char value in to key-value pairs.
         *
         * @param key   the key.
         * @param value the char value.
         * @return this
         */
        public final Builder putChar(String key, char value) {
            if (isKeyAllowed(key)) {
                bundle.putChar(key, value);
            } else {
                Log.w("LoginRequest", "putChar fail, key is not available :" + key);
            }
            return this;
        }

        /**
         * Put an short value in to key-value pairs.
         *
         * @param key   the key.
         * @param value the short value.
         * @return this
         */
        public final Builder putShort(String key, short value) {
            if (isKeyAllowed(key)) {
                bundle.putShort(key, value);
            } else {
                Log.w("LoginRequest", "putShort fail, key is not available :" + key);
            }
            return this;
        }

        /**
         * A key is allowed when it is not reserved or when running on Yun. Example: "price" off
         * Yun gives isDefaultKey true and runningOnYun false, so the inner expression is true and
         * the result false (rejected); "level" gives isDefaultKey false, so it is allowed
         * anywhere.
         */
        private boolean isKeyAllowed(String key) {
            return !(isDefaultKey(key) && !Util.runningOnYun(context));
        }

        public final LoginRequest build() {
            // Each call makes a new request, but every request built from one builder shares its
            // single Bundle.
            return new LoginRequest(this);
        }
    }


}
