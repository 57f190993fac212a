package com.milalor.mobile.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

/**
 * Puts a {@link MilalorWindowCallback} on the window of the activity given at initialisation and
 * of every activity resumed later, so that their touches and keys reach the SDK.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    protected final MilalorSettings settings;

    public ActivityTracker(MilalorSettings settings) {
        this.settings = settings;
    }

    /**
     * Installs the SDK's callback in front of the window's current one, once per window.
     */
    public void attach(Activity activity) {
        Window window = activity.getWindow();
        if (window == null || window.getCallback() instanceof MilalorWindowCallback) {
            return;
        }
        window.setCallback(new MilalorWindowCallback(window.getCallback()));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        attach(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
