/*
 * Holds the logged-in user's id, the report provider Uri derived from the platform package, and
 * whether play time must be reported.
 */
package com.mibelor.lysdk.client;

import com.mibelor.lysdk.client.task.LoginResp;

/**
 * Who logged in, and where the platform takes the play-time reports of a user who is not adult.
 */
public final class User {

    private final String openId;
    private final String reportUri;
    private final boolean report;

    public User(LoginResp loginResp, String targetPackage) {
        this.openId = loginResp.getOpenId();
        this.reportUri = targetPackage == null ? null : "content://" + targetPackage + ".indulgence";
        // Only users who are not adult are reported.
        this.report = !loginResp.isAdult();
    }

    public String getOpenId() {
        return openId;
    }

    public String getReportUri() {
        return reportUri;
    }

    public boolean isReport() {
        return report;
    }
}
