/*
 * Replaces any running report timer with a new one for the given user, so only one timer thread
 * runs at a time.
 */
package com.mibelor.lysdk.client;

import android.content.Context;

/**
 * Keeps the play-time reports of the user who logged in last: one {@link ReportTimer} at a time.
 */
public final class Sdk {

    static ReportTimer timer;

    public static synchronized void initialize(Context context, String appId, User user) {
        if (timer != null) {
            timer.cancel();
        }
        // The application context keeps the long-lived timer from holding an activity.
        timer = new ReportTimer(context.getApplicationContext(), appId, user);
        timer.start();
    }
}
