/*
 * Abstract base for share items that holds the common fields and assigns the transaction id. It
 * defines the Bundle form that subclasses extend with their own share_ keys in toBundle and read
 * back in their Bundle constructors. Subclasses report their kind through getMediaType and may
 * override the Uri permission hooks, which do nothing here.
 */
package com.mibelor.lysdk.client.share.media;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public abstract class MediaObject {

    public static final int MEDIA_TEXT = 1;
    public static final int MEDIA_URL = 2;
    public static final int MEDIA_IMAGE = 3;
    public static final int MEDIA_VIDEO = 4;
    public static final int MEDIA_AUDIO = 5;
    public static final int MEDIA_PROGRAM = 6;
    public static final int MEDIA_FILE = 7;
    public static final byte[] EMPTY_BYTE = new byte[0];
    public String title;
    public String description;
    public byte[] thumbData;
    public String clickUrl;
    public String transaction;
    private Bundle extras;

    public abstract int getMediaType();

    /**
     * An object rebuilt from a Bundle returns that same Bundle, so field changes made after
     * construction do not show in it. Any other object builds a fresh Bundle on every call, so it
     * always reflects the current fields.
     */
    public final Bundle getExtra(){
        if (extras == null){
            return toBundle();
        }
        return extras;
    }

    public MediaObject(){
        transaction = UUID.randomUUID().toString();
    }

    public MediaObject(Bundle extra){
        this.extras = extra;
        title = extra.getString("share_title");
        description = extra.getString("share_description");
        thumbData = extra.getByteArray("share_thumbData");
        transaction = extra.getString("share_transaction");
        clickUrl = extra.getString("share_clickUrl");
    }

    public Bundle toBundle(){
        Bundle data = new Bundle();
        data.putString("share_title", title);
        data.putString("share_description",description);
        data.putByteArray("share_thumbData",thumbData);
        data.putString("share_transaction",transaction);
        data.putString("share_clickUrl",clickUrl);
        return data;
    }

    public void grantUriPermission(Context context,String who){

    }
    public void revokeUriPermission(Context context,String who){

    }
}
