/*
 * Share item typed MEDIA_PROGRAM; it has only the base fields and no Bundle constructor.
 */
package com.mibelor.lysdk.client.share.media;

public class MiniProgramObject extends MediaObject {

    @Override
    public int getMediaType() {
        return MEDIA_PROGRAM;
    }
}
