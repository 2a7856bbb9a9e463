package com.brisaro.indoorpin.sdk.delegate;

import android.graphics.Bitmap;

/**
 * Receives a loaded image.
 */
public interface ImageBackBitmap {
    void imageBackBitmap(Bitmap bitmap);
}
