// Stand-in for the Weibo share SDK's ImageObject.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public int width;
    public int height;

    /**
     * Keeps only the size; the Weibo SDK's also stores the image bytes.
     */
    public void setImageObject(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }
}
