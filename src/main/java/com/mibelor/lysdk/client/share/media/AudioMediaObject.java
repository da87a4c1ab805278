/*
 * Audio variant of the URL share item, reported as MEDIA_AUDIO.
 */
package com.mibelor.lysdk.client.share.media;

import android.os.Bundle;

/**
 * audio
 */
public class AudioMediaObject extends UrlMediaObject{

    public AudioMediaObject(String dataUrl, String clickUrl) {
        super(dataUrl);
        // Runs after super(dataUrl), so it replaces the clickUrl that constructor had copied from
        // dataUrl.
        this.clickUrl = clickUrl;
    }

    public AudioMediaObject(Bundle extra) {
        super(extra);
    }
    @Override
    public int getMediaType() {
        return MEDIA_AUDIO;
    }
}
