/*
 * Sends an elapsed-time report for the timer's user and app to a content provider and turns the
 * reply into an IndulgenceInfo. report writes the time, openId and appId into the shared extras
 * and calls execute, which gives runTask a copy. Because execute throws on a second call, each
 * ReportTask reports only once.
 */
package com.mibelor.lysdk.client;

import android.content.ContentProviderClient;
import android.os.Bundle;
import android.util.Log;

public final class ReportTask extends Task {

    private ReportTimer timer;

    public ReportTask(ReportTimer timer) {
        super(timer.getContext());
        this.timer = timer;
    }

    @Override
    protected final int getType() {
        return Task.TYPE_REPORT_TIME;
    }

    @Override
    public final synchronized Response response() {
        return super.response();
    }

    public final IndulgenceInfo report(long elapsed) {
        Log.d(TAG, "report :" + elapsed);
        getExtra().putLong("indulgenceTime", elapsed);
        getExtra().putString("openId",timer.getUser().getOpenId());
        getExtra().putString("appId", timer.getAppId());
        return new IndulgenceInfo(execute());
    }

    @Override
    final Response runTask(Bundle extra) {
        ContentProviderClient client = timer.getReportClient();
        Bundle result = Bundle.EMPTY;
        try {
            // A null client or any exception during the call leaves result as Bundle.EMPTY.
            if (client != null) {
                result = client.call("reportTime", null, extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Response(result);
    }

}
