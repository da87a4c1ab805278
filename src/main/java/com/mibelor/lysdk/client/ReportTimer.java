/*
 * Reports elapsed play time once a minute on its own HandlerThread. start schedules the first run
 * one PERIOD ahead; each run reports the time since the last report and schedules the next, so the
 * runs form a chain on that thread. cancel quits the thread and releases the provider client that
 * getReportClient acquires lazily; both are synchronized so release and acquire never interleave.
 * start must be called once, before any run.
 */
package com.mibelor.lysdk.client;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

/**
 * Every {@link #PERIOD} reports the play time elapsed since the last report, on a thread of its own.
 */
public final class ReportTimer implements Runnable {

    static final long PERIOD = 60 * 1000L;

    private final Context context;
    private final String appId;
    private final User user;
    private final HandlerThread thread = new HandlerThread("lysdk-report");
    private Handler handler;
    private ContentProviderClient reportClient;
    private long lastReport;

    ReportTimer(Context context, String appId, User user) {
        this.context = context;
        this.appId = appId;
        this.user = user;
    }

    void start() {
        thread.start();
        // getLooper waits for the started thread's looper, so the handler and every run are bound
        // to that thread.
        handler = new Handler(thread.getLooper());
        // Elapsed realtime, not wall-clock time, so changes of the clock do not distort the
        // measured span.
        lastReport = SystemClock.elapsedRealtime();
        handler.postDelayed(this, PERIOD);
    }

    synchronized void cancel() {
        // Quitting the looper drops the pending post, which ends the chain of runs.
        thread.quit();
        if (reportClient != null) {
            reportClient.release();
            reportClient = null;
        }
    }

    @Override
    public void run() {
        long now = SystemClock.elapsedRealtime();
        // At the first run, one PERIOD after start, this reports 60000 ms.
        new ReportTask(this).report(now - lastReport);
        lastReport = now;
        handler.postDelayed(this, PERIOD);
    }

    public Context getContext() {
        return context;
    }

    public User getUser() {
        return user;
    }

    public String getAppId() {
        return appId;
    }

    public synchronized ContentProviderClient getReportClient() {
        if (reportClient == null) {
            // An unstable client keeps a crash of the provider's process from taking this process
            // down; it is cached until cancel.
            reportClient = context.getContentResolver()
                    .acquireUnstableContentProviderClient(Uri.parse(user.getReportUri()));
        }
        return reportClient;
    }
}
