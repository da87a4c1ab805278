/*
 * Task that copies a CustomizeRequest's data into the task extras and runs it synchronously,
 * returning the Response.
 */
package com.mibelor.lysdk.client.task;

import android.content.Context;

import com.mibelor.lysdk.client.InstallPromptTask;
import com.mibelor.lysdk.client.Response;
import com.mibelor.lysdk.client.request.CustomizeRequest;
import com.mibelor.lysdk.client.util.Util;

/**
 * Customize
 */
public class CustomizeTask extends InstallPromptTask {


    public CustomizeTask(Context context) {
        super(context);
    }

    @Override
    public final int getType() {
        // The type code depends on Util.runningOnYun: 3 when it is true, 6 otherwise.
        if (Util.runningOnYun(getContext())) {
            return 3;
        } else {
            return 6;
        }
    }

    public Response sendSyncCustomizeRequest(CustomizeRequest request) {
        // A null request or null data runs the task with the extras as they are.
        if (request != null && request.data() != null) {
            getExtra().putAll(request.data());
        }
        return execute();
    }
}
