/*
 * Acts as a go-between activity. With the "exit" extra it finishes and exits the game. Otherwise
 * it looks up the waiting InstallPromptTask by the "taskId" extra, has it launch the platform for
 * a result, and passes that result back to the task as a Response before finishing.
 */
package com.mibelor.lysdk.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mibelor.lysdk.client.util.Util;

/**
 * Started by {@link InstallPromptTask#runTask}: launches the platform app for the waiting task and
 * hands the platform's activity result back to it. Started with "exit", it exits the game.
 */
public class StubActivity extends Activity {

    private static final int REQUEST_CODE = 0x10;

    private InstallPromptTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("exit", false)) {
            finish();
            Util.exit(this);
            return;
        }
        // If no task is found under the id, the activity only finishes.
        task = (InstallPromptTask) Task.getTask(intent.getStringExtra("taskId"));
        if (task == null) {
            finish();
        } else if (!task.performLaunchActivity(this, REQUEST_CODE)) {
            // nothing could be launched: answer anyway, so that the waiting task returns
            task.dispatchResponse(this, new Response(Bundle.EMPTY));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or after no task was found, are ignored.
        if (requestCode != REQUEST_CODE || task == null) {
            return;
        }
        Bundle result = new Bundle();
        if (data != null && data.getExtras() != null) {
            result.putAll(data.getExtras());
        }
        // The code goes in after the extras, overriding any "code" extra the platform sent.
        result.putInt(Response.KEY_CODE, resultCode);
        task.dispatchResponse(this, new Response(result));
        finish();
    }
}
