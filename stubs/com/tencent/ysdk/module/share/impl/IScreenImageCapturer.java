package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): the game's screenshot for sharing.
 */
public interface IScreenImageCapturer {
    Bitmap caputureImage();
}
