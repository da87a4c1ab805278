/*
 * Share item for a local file, held as a content Uri obtained from StubContentProvider. The Uri
 * travels in the Bundle as a string under share_filePath, beside the base fields.
 * grantUriPermission and revokeUriPermission both act on that same Uri for the receiving package.
 */
package com.mibelor.lysdk.client.share.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mibelor.lysdk.client.app.StubContentProvider;

import java.io.File;

/**
 * File
 */
public class FileMediaObject extends MediaObject {
    public Uri filePath;

    public FileMediaObject(Context context, File file) {
        filePath = StubContentProvider.getUriForFile(context, file);
    }

    @Override
    public void grantUriPermission(Context context,String who) {
        context.grantUriPermission(who,filePath,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }

    @Override
    public void revokeUriPermission(Context context,String who) {
        // Revokes only read and write access. This Context call takes no package, so it applies to
        // every package holding the grant, not just who.
        context.revokeUriPermission(filePath,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    @Override
    public int getMediaType() {
        return MEDIA_FILE;
    }

    public FileMediaObject(Bundle extra) {
        super(extra);
        filePath = Uri.parse(extra.getString("share_filePath"));
    }

    @Override
    public Bundle toBundle() {
        Bundle extra = super.toBundle();
        extra.putString("share_filePath",filePath.toString());
        return extra;
    }
}
