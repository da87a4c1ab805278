/*
 * Video share item: a URL item whose data URL is also its click URL, reported as MEDIA_VIDEO.
 */
package com.mibelor.lysdk.client.share.media;

import android.os.Bundle;

/**
 * video
 */
public class VideoMediaObject extends UrlMediaObject {

    public VideoMediaObject(String dataUrl) {
        super(dataUrl);
    }
    public VideoMediaObject(Bundle extra) {
        super(extra);
    }

    @Override
    public int getMediaType() {
        return MEDIA_VIDEO;
    }
}
