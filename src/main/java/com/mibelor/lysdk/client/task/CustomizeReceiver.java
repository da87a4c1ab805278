/*
 * Broadcast receiver that registers itself for one action when it is constructed and forwards the
 * extras of each matching broadcast to a listener. The action is the host package name plus
 * .CustomizeMessage, or a fixed prefix in local debug mode. destroy must be called to unregister
 * it.
 */
package com.mibelor.lysdk.client.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.mibelor.lysdk.client.util.Util;

/**
 * 收到消息
 */
public class CustomizeReceiver extends BroadcastReceiver {
    private Context context;
    private CustomizeMessageListener listener;

    /**
     * 返回消息通知
     */
    public interface CustomizeMessageListener {
        void onCustomizeMessageChange(Bundle extra);
    }

    private String action;

    public CustomizeReceiver(Context context, CustomizeMessageListener listener) {
        this.context = context;

        if (Util.isLocalDebugMode(this.context)) {
            this.action = "com.yun.local.test" + ".CustomizeMessage";
        } else {
            // For a package a.b this gives a.b.CustomizeMessage.
            this.action = context.getPackageName() + ".CustomizeMessage";
        }
        this.listener = listener;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        context.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CustomizeReceiver", "onReceive intent: " + intent);
        if (intent != null) {
            Log.d("CustomizeReceiver", "onReceive : " + intent.getExtras());
            // The filter already limits delivery to this action; this check confirms it again
            // before the listener receives the extras, which may be null.
            if (this.action != null && this.action.equals(intent.getAction())) {
                this.listener.onCustomizeMessageChange(intent.getExtras());
            }
        }

    }


    public void destroy() {
        this.context.unregisterReceiver(this);
    }

}
