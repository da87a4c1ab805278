/*
 * Base for single-use operations sent to a target package. execute runs once, answers through
 * onNoTarget when no target resolves, and otherwise fills the shared extras and registers the task
 * under its random id while runTask runs. Subclasses supply getType and runTask; dispatchResponse
 * stores the result that response() returns.
 */
package com.mibelor.lysdk.client;

import android.content.Context;
import android.os.Bundle;

import com.mibelor.lysdk.client.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class Task {

    public static final String TAG = "lysdk.client";

    static final int TYPE_REPORT_TIME = 4;

    /**
     * Guarded by the Task class lock; an entry exists only while runTask runs, so getTask returns
     * null before and after that.
     */
    private static Map<String, Task> taskRegistry = new HashMap<String, Task>();

    private PackageResolver resolver;
    protected File appConfigFile;

    private Context context;
    private String taskId;
    /**
     * Volatile, so a value stored by dispatchResponse on one thread is seen by response() on
     * another.
     */
    private volatile Response result;
    private boolean executed;


    public Task(Context context) {
        this.context = context;
        this.appConfigFile = new File(new File(this.context.getCacheDir().getParentFile(), ".lysdk"), "app.json");
        this.resolver = new PackageResolver(this.context, this);
        this.taskId = UUID.randomUUID().toString();
    }

    public static synchronized Task getTask(String taskId) {
        return taskRegistry.get(taskId);
    }

    public String getTaskId() {
        return taskId;
    }

    public Response response() {
        return result;
    }

    public boolean isExecuted() {
        return this.executed;
    }

    void dispatchResponse(Response result) {
        // A code of Integer.MAX_VALUE triggers Util.requestExit before the result is stored.
        if (result.code() == Integer.MAX_VALUE) {
            Util.requestExit(context);
        }
        this.result = result;
    }

    public String getTargetPackageName() {
        return resolver.findTargetPackageName();
    }

    public Context getContext() {
        return context;
    }

    public Bundle getExtra() {
        return resolver.getDefault();
    }

    protected abstract int getType();

    public final Response execute() {
        if (executed) {
            throw new RuntimeException("task has been executed");
        }
        this.executed = true;

        if (getTargetPackageName() == null) {
            return onNoTarget();
        } else {
            onInflateBundle(getExtra());
            getExtra().putString("taskId", taskId);
            synchronized (Task.class) {
                taskRegistry.put(taskId, this);
            }

            // runTask gets a copy, so its edits do not change the resolver's Bundle that later
            // getExtra calls return.
            Response response = runTask(new Bundle(getExtra()));
            synchronized (Task.class) {
                taskRegistry.remove(taskId);
            }
            return response;
        }
    }

    protected void onInflateBundle(Bundle extra) {

    }

    protected Response onNoTarget() {
        return new Response(Bundle.EMPTY);
    }

    abstract Response runTask(Bundle extra);
}
