/*
 * Pairs a package name with an optional signature digest and converts it to and from JSON under
 * the keys pkg and sign, as PackageResolver does when it hands candidates to Util.request.
 */
package com.mibelor.lysdk.client;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignedPackage {

    private String packageName;
    private String signature;

    public SignedPackage(String packageName, String signature) {
        this.packageName = packageName;
        this.signature = signature;
    }

    public final String getPackageName() {
        return packageName;
    }

    /**
     * Returns null when pkg is missing or empty; a missing sign keeps optString's default instead
     * of null.
     */
    public static SignedPackage from(JSONObject json) {
        String packageName = json.optString("pkg");
        String signature = json.optString("sign");
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        return new SignedPackage(packageName, signature);
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("pkg", packageName);
            // A null signature leaves the sign key out.
            if (signature != null) {
                json.put("sign", signature);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
