package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Captures what the activity's window shows as a Bitmap, for YSDK's screen-image sharing.
 */
public class ScreenCapture {

    /**
     * Draws the window's decor view into a new bitmap of the same size (at least 1×1 while the
     * window has not been laid out yet).
     */
    public Bitmap startScreenCapture(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
