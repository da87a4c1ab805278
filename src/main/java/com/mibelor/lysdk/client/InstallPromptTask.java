/*
 * Runs a task by starting StubActivity with the task id and parking the calling thread on a
 * ConditionVariable until a response arrives. The id lets code that holds it find this instance
 * through Task.getTask, forward the extras to the target package with performLaunchActivity, and
 * later call dispatchResponse, which stores the result and opens the gate. If no target package
 * resolves, an Activity context gets a blocking install prompt instead. The blocking calls must
 * not run on the UI thread, because the dialog needs that thread to deliver its answer.
 */
package com.mibelor.lysdk.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.lysdk.client.util.Util;

public abstract class InstallPromptTask extends Task implements DialogInterface.OnClickListener {
    /**
     * Starts closed, so block() waits until dispatchResponse opens it; nothing here closes it
     * again, so any later block returns at once.
     */
    private ConditionVariable responseGate = new ConditionVariable();


    public InstallPromptTask(Context context) {
        super(context);
    }

    @Override
    final Response runTask(Bundle extra) {
        Context context = getContext();
        Intent dispatcher = new Intent(getContext(), StubActivity.class);
        dispatcher.putExtra("taskId",getTaskId());
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
        if (!(context instanceof Activity)) {
            dispatcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(dispatcher);
        responseGate.block();
        return response();
    }

    @Override
    public void dispatchResponse(Response response) {
        super.dispatchResponse(response);
        responseGate.open();
    }

    @Override
    protected final Response onNoTarget() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Dialog dialog = new AlertDialog.Builder(getContext())
                            .setMessage("登录服务未安装，前往下载安装？")
                            .setPositiveButton("确定", InstallPromptTask.this)
                            .setNegativeButton("取消", InstallPromptTask.this)
                            .create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
            // Waits for onClick, which dispatches an empty Response whichever button is pressed,
            // so that empty Response is what comes back here.
            responseGate.block();
            return response();
        }

        // With no Activity no dialog can be shown, so an empty Response is returned at once.
        return new Response(Bundle.EMPTY);
    }
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button opens the download page; both buttons go on to dismiss the
        // dialog and send the empty response.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://m.app-portal.example/download"));
            getContext().startActivity(intent);
        }
        dialog.dismiss();
        // The cast holds because the dialog is only built when the context is an Activity.
        dispatchResponse((Activity) getContext(), new Response(Bundle.EMPTY));
    }

    /**
     * A null response leaves the stored result as it was but still opens the gate, so a waiting
     * runTask returns whatever response() already held, which is initially null.
     */
    public void dispatchResponse(Activity activity, Response response) {
        if (response != null) {
            dispatchResponse(response);
        }
        responseGate.open();
    }

    public boolean performLaunchActivity(Activity activity, int requestCode) {
        Intent intent = new Intent();
        // Copies the resolver's shared default Bundle, so the launch intent does not share it.
        intent.replaceExtras(new Bundle(getExtra()));

        String targetPkg = getTargetPackageName();
        if (TextUtils.isEmpty(targetPkg)) {
            Log.e(Task.TAG, "performLaunchActivity targetPackageName is empty");
            return false;
        }
        intent.setClassName(targetPkg, "com.mibelor.lysdk.app.StubActivity");

        // On the runningOnYun path the intent is launched without checking that it resolves; in
        // local debug mode it is rebuilt with an action and the localdebug flag in place of the
        // explicit class.
        if (Util.runningOnYun(activity)) {
            Log.d(TAG, "yun onCreate: "+intent + " extra:"+intent.getExtras());


            if (Util.isLocalDebugMode(activity)) {
                intent = new Intent();
                intent.replaceExtras(new Bundle(getExtra()));
                intent.setAction("com.excelliance.yungame.local.debug");
                intent.putExtra("localdebug", true);
            }
            activity.startActivityForResult(intent, requestCode);
            return true;
        }

        // On other paths the explicit component must resolve through the PackageManager before
        // launching; otherwise the method returns false.
        ComponentName component = intent.resolveActivity(activity.getPackageManager());
        if (component != null) {
            Log.d(TAG, "ly onCreate: " + intent);
            activity.startActivityForResult(intent, requestCode);
            return true;
        } else {
            Log.d(TAG, "ly onCreate: error"+targetPkg);
        }

        return false;
    }
}
