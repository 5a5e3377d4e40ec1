// Stand-in for the Weibo SDK's picture attachment, which no registry serves.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;

public class ImageObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }
}
