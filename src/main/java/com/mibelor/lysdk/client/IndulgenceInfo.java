/*
 * Wraps a Response and copies three values from its data when built: an integer level, which
 * callers compare with the PENDING to VERIFY_IDENTITY constants, plus a title and a message that
 * the getters return unchanged.
 */
package com.mibelor.lysdk.client;

public final class IndulgenceInfo extends Response{

    public static final int PENDING = 0;
    public static final int NORMAL = 1;
    public static final int WARNING = 2;
    public static final int EXCEPTION = 3;
    public static final int TIME_FORBID = 4;
    public static final int VERIFY_IDENTITY = 5;

    private int level;
    private String title;
    private String message;

    /**
     * Protected, so only package code such as ReportTask.report builds one from a raw Response.
     */
    protected IndulgenceInfo(Response base) {
        super(base);
        level = data.getInt("indulgenceLevel");
        title = data.getString("indulgenceTitle");
        message = data.getString("indulgenceMessage");
    }

    public final int getLevel() {
        return level;
    }

    public final String getTitle() {
        return title;
    }

    public final String getMessage() {
        return message;
    }
}
