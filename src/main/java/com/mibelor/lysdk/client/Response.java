/*
 * Wraps a result Bundle and reads from it the result code that the platform's answer carries under
 * KEY_CODE.
 */
package com.mibelor.lysdk.client;

import android.app.Activity;
import android.os.Bundle;

/**
 * The platform's answer to a task: the extras of its activity result, with the result code under
 * {@link #KEY_CODE}.
 */
public class Response {

    public static final String KEY_CODE = "code";

    protected Bundle data;

    public Response(Bundle data) {
        this.data = data;
    }

    public Response(Response response) {
        this(response.data);
    }

    public Bundle data() {
        return data;
    }

    public int code() {
        // A missing code reads as RESULT_CANCELED, so Bundle.EMPTY gives 0 and isSuccessful is
        // false.
        return data.getInt(KEY_CODE, Activity.RESULT_CANCELED);
    }

    public boolean isSuccessful() {
        return code() == Activity.RESULT_OK;
    }
}
