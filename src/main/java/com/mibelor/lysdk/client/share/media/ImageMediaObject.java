/*
 * Image share item with the same file Uri handling and Bundle layout as FileMediaObject; only the
 * reported media type changes, to MEDIA_IMAGE.
 */
package com.mibelor.lysdk.client.share.media;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

/**
 * image
 */
public class ImageMediaObject extends FileMediaObject {

    public ImageMediaObject(Bundle data) {
        super(data);
    }

    public ImageMediaObject(Context context,File file) {
        super(context,file);
    }

    @Override
    public int getMediaType() {
        return MEDIA_IMAGE;
    }

}
