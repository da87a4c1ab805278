/*
 * Shares a MediaObject by starting com.mibelor.lysdk.app.StubActivity in the target package for a
 * result. with() must set the media first: performLaunchActivity returns false without it, and
 * onInflateBundle and dispatchResponse read it directly. Before launching, the app id is added to
 * the task's extras, a copy of them goes onto an explicit intent, and the media's URI permission
 * is granted to the target package. dispatchResponse revokes that grant after the superclass has
 * handled the response. share() just runs the inherited execute().
 */
package com.mibelor.lysdk.client.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.lysdk.client.InstallPromptTask;
import com.mibelor.lysdk.client.Response;
import com.mibelor.lysdk.client.request.Request;
import com.mibelor.lysdk.client.share.media.MediaObject;

public class ShareAction extends InstallPromptTask {

    public static final int PLATFORM_ALL = 0;
    public static final int PLATFORM_WX = 1;
    public static final int PLATFORM_QQ = 2;
    public static final int PLATFORM_WB = 3;
    public static final int PLATFORM_WX_TIME = 4;
    public static final int PLATFORM_QQ_ZONE = 5;

    private MediaObject media;
    private String appId;

    public ShareAction(Context context, String appId) {
        super(context);
        this.appId = appId;
    }

    public ShareAction with(MediaObject media) {
        Log.d("lysdk.client", "with: " + media);
        this.media = media;
        return this;
    }

    @Override
    public boolean performLaunchActivity(Activity activity, int reqCode) {
        // With no media there is nothing to grant or send, so the launch is refused.
        if (media == null) return false;
        Intent intent = new Intent();
        getExtra().putString(Request.KEY_APP_ID, appId);
        // A new Bundle copied from the extras, so changes to getExtra() after this point do not
        // reach the intent.
        intent.replaceExtras(new Bundle(getExtra()));
        String targetPkg = getTargetPackageName();
        // An empty or null target means there is no package to address the explicit intent to.
        if (TextUtils.isEmpty(targetPkg)) return false;
        // Granted before launch so the target can open the media URIs as soon as its activity
        // starts.
        media.grantUriPermission(activity, targetPkg);
        intent.setClassName(targetPkg, "com.mibelor.lysdk.app.StubActivity");
        // resolveActivity returns null when the target package has no matching activity; the
        // method then returns false instead of letting startActivityForResult throw.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            Log.d("lysdk.client", "onCreate: " + intent);
            activity.startActivityForResult(intent, reqCode);
            return true;
        } else {
            Log.d("lysdk.client", "onCreate: error" + targetPkg);
            return false;
        }
    }

    @Override
    public void dispatchResponse(Activity activity, Response response) {
        super.dispatchResponse(activity, response);
        // Runs after the superclass handles the response, taking back the grant made in
        // performLaunchActivity.
        media.revokeUriPermission(activity, getTargetPackageName());
    }

    public Response share() {
        Log.d("lysdk.client", "share: ");
        return execute();
    }

    @Override
    public final void onInflateBundle(Bundle bundle) {
        // The media travels as its own Bundle under "share_media", with its type kept separately
        // as an int under "share_type".
        bundle.putBundle("share_media", media.toBundle());
        bundle.putInt("share_type", media.getMediaType());
    }

    @Override
    public final int getType() {
        return 5;
    }
}
