/*
 * Plain-text share item that adds content to the base fields and stores it under
 * share_textContent.
 */
package com.mibelor.lysdk.client.share.media;

import android.os.Bundle;

/**
 * text
 */
public class TextMediaObject extends MediaObject{
    public String content;
    /**
     * Goes through the base no-arg constructor, so a new transaction id is generated.
     */
    public TextMediaObject(String content){
        this.content = content;
    }

    public TextMediaObject(Bundle extra) {
        super(extra);
        content = extra.getString("share_textContent");
    }

    @Override
    public int getMediaType() {
        return MEDIA_TEXT;
    }
    @Override
    public Bundle toBundle() {
        Bundle extra = super.toBundle();
        extra.putString("share_textContent",content);
        return extra;
    }
}
