/*
 * URL share item that adds dataUrl, stored under share_dataUrl, and serves as the base for the
 * audio and video items.
 */
package com.mibelor.lysdk.client.share.media;

import android.os.Bundle;

/**
 * url
 */
public class UrlMediaObject extends MediaObject{
    public String dataUrl;

    public UrlMediaObject(String dataUrl){
        this.dataUrl = dataUrl;
        // clickUrl defaults to the data URL; subclasses such as AudioMediaObject may overwrite it
        // afterwards.
        this.clickUrl = dataUrl;
    }
    public UrlMediaObject(Bundle extra) {
        super(extra);
        dataUrl = extra.getString("share_dataUrl");
    }

    @Override
    public int getMediaType() {
        return MEDIA_URL;
    }

    @Override
    public Bundle toBundle() {
        Bundle extra = super.toBundle();
        extra.putString("share_dataUrl",dataUrl);
        return extra;
    }
}
