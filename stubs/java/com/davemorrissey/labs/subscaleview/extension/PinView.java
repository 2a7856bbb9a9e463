// Stand-in for a PinView extension of Subsampling Scale Image View, which the library artifact
// does not hold: the image view with the pin bitmap it is given drawn at one source point.
package com.davemorrissey.labs.subscaleview.extension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class PinView extends SubsamplingScaleImageView {
    private final Bitmap pin;
    private PointF sPin;

    public PinView(Context context, Bitmap pin) {
        super(context);
        this.pin = pin;
    }

    public void setPin(PointF sPin) {
        this.sPin = sPin;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sPin != null && isReady()) {
            PointF vPin = sourceToViewCoord(sPin);
            canvas.drawBitmap(pin, vPin.x - pin.getWidth() / 2f, vPin.y - pin.getHeight() / 2f, null);
        }
    }
}
