package com.milalor.mobile.sdk;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import unnamed.SdkCore;
import unnamed.WindowCallbackDelegate;

/**
 * Window callback wrapper that hands events to the SDK before passing them on to the delegate.
 */
public class MilalorWindowCallback extends WindowCallbackDelegate {

    public MilalorWindowCallback(Window.Callback delegate) {
        super(delegate);
    }

    /**
     * Called with every key event on the Window. Forwards the event to the SDK's
     * event handler when the SDK is initialized.
     * @param event KeyEvent object that is triggered
     * @return The delegate's result, or false if there is no delegate.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        SdkCore sdkCore = MilalorSdk.sdkCore;

        if (sdkCore.initialized) {
            sdkCore.dispatcher.onKeyEvent(event);
        }

        return delegate == null ? false: delegate.dispatchKeyEvent(event);
    }

    /**
     * Called with every motion event on the Window. Forwards the event to the SDK's
     * event handler and records the time of the first touch event.
     * @param event MotionEvent object that is triggered
     * @return The delegate's result, or false if there is no delegate.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        SdkCore sdkCore = MilalorSdk.sdkCore;
        if (sdkCore.initialized) {
            if (event != null) {
                sdkCore.dispatcher.onMotionEvent(event);

                if (sdkCore.firstEventTime == 0) {
                    sdkCore.firstEventTime = event.getEventTime();

                    long trackedRuntimeSinceStart =
                            sdkCore.firstEventTime - sdkCore.startTime;
                    sdkCore.eventTimestamp =
                            sdkCore.baseTime + trackedRuntimeSinceStart;
                }
            }
        }

        return delegate == null ? false: delegate.dispatchTouchEvent(event);

    }
}
