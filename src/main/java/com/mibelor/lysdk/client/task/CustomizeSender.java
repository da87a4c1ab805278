/*
 * Process-wide singleton that broadcasts a message event. The action, the sender's package name, a
 * fixed title and the caller's text go into one Intent, which is sent to any registered receiver.
 */
package com.mibelor.lysdk.client.task;

import android.content.Context;
import android.content.Intent;

/**
 * 发送消息
 */
public class CustomizeSender {


    public static String DOCKER_HELPER_APP_EVENT_REPORT_MSG_ACTION = "android.intent.action.docker.HELPER_REPORT_MSG";
    public static String DOCKER_HELPER_APP_EVENT_REPORT_MSG_REPORT = "msg_reporter";
    public static String DOCKER_HELPER_APP_EVENT_REPORT_MSG_TITLE = "msg_title";
    public static String DOCKER_HELPER_APP_EVENT_REPORT_MSG_CONTENT = "msg_content";
    private Context context;

    private static CustomizeSender instance;

    private CustomizeSender(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold an
        // Activity alive.
        if (context.getApplicationContext() != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
    }

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static CustomizeSender getInstance(Context context) {
        if (instance == null) {
            synchronized (CustomizeSender.class) {
                if (instance == null)
                    instance = new CustomizeSender(context);
            }
        }

        return instance;
    }

    public void sendAsyncCustomizeMessage(String msg) {
        Intent intent = new Intent(DOCKER_HELPER_APP_EVENT_REPORT_MSG_ACTION);
        intent.putExtra(DOCKER_HELPER_APP_EVENT_REPORT_MSG_REPORT, context.getPackageName());
        intent.putExtra(DOCKER_HELPER_APP_EVENT_REPORT_MSG_TITLE, "yun_customize_title");
        intent.putExtra(DOCKER_HELPER_APP_EVENT_REPORT_MSG_CONTENT, msg);
        // Fire-and-forget: returns immediately with no delivery result.
        context.sendBroadcast(intent);
    }
}
