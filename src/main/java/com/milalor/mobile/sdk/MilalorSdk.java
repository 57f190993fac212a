package com.milalor.mobile.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Locale;

import unnamed.Defaults;
import unnamed.KeyValueSnapshot;
import unnamed.LifecycleMessage;
import unnamed.LifecycleType;
import unnamed.Logger;
import unnamed.Segment;
import unnamed.SdkCore;

@SuppressWarnings("unused")
public abstract class MilalorSdk {
    static {
        // Touches Defaults so that it is initialised before the logger.
        Locale locale = Defaults.LOCALE;
    }

    protected static Logger logger  = new Logger("Milalor");

    protected static final SdkCore sdkCore = new SdkCore();

    protected static ActivityTracker activityTracker;

    protected static WeakReference currentActivity = new WeakReference<>(null);

    /**
     * Initialize the MilalorSdk with the Activity instance and settings.
     * @param activity Application activity.
     * @param settings Milalor SDK settings.
     */
    public static void initialize(Activity activity, MilalorSettings settings) {
        if (sdkCore.initialized) {
            return;
        }

        if (activity == null) {
            logger.error("initialize", "activity is null.");
            return;
        }

        if (settings == null) {
            logger.error("initialize", "settings is null.");
            return;
        }

        String token = settings.appToken;
        if (token == null || token.isEmpty()) {
            logger.error("initialize", "AppToken is either null or empty.");
            return;
        }

        if (sdkCore.initialized) {
            logger.warn("initialize", "A call to init() was made after SDK initialisation.");
            return;
        }

        Application application = activity.getApplication();
        if (application == null) {
            logger.error("initialize", "Application instance can't be obtained.");
            return;
        }

        currentActivity = new WeakReference<>(activity);

        if (activityTracker != null) {
            application.unregisterActivityLifecycleCallbacks(activityTracker);
        }

        activityTracker = new ActivityTracker(settings);
        activityTracker.attach(activity);
        application.
                registerActivityLifecycleCallbacks(activityTracker);

        Defaults.setLogLevel(settings.logLevel);

        sdkCore.initialize(activity, application, settings);
    }

    /**
     * Initialize the milalor SDK with the MilalorSettings builder.
     * @param activity Activity instance
     * @param settingsBuilder Milalor SDK builder instance.
     */
    public static void initialize(Activity activity, MilalorSettings.SettingsBuilder settingsBuilder) {
        initialize(activity, settingsBuilder.build());
    }

    /**
     * Start tracking user activity transactions.
     */
    public static void beginTracking(){
        beginTracking(null);
    }

    /**
     * Start tracking user activity transactions.
     * @param description Optional description passed along with the tracking request.
     */
    public static void beginTracking(String description) {
        if (!sdkCore.initialized) {
            logger.warn("beginTracking","method called before SDK initialized!");
            return;
        }

        if (!sdkCore.initialized) {
            SdkCore.LOG.warn("beginTracking", "Method called before SDK initialized!");
        } else {
            Handler handler = sdkCore.handler;
            handler.sendMessage(Message.obtain(handler, 7, describedSegment(description)));
        }
    }

    /**
     * End tracking user activity transactions: the tracking segment is sent.
     */
    public static void endTracking() {
        if (!sdkCore.initialized) {
            logger.warn("endTracking", "method called before SDK initialized!");
            return;
        }

        Handler handler = sdkCore.handler;
        handler.sendMessage(Message.obtain(handler, 9));
    }

    /**
     * Begin a segment; a segment already begun is ended and sent first.
     * @param description Optional description passed along with the segment.
     */
    public static void beginSegment(String description) {
        if (!sdkCore.initialized) {
            logger.warn("beginSegment", "method called before SDK initialized!");
            return;
        }

        Handler handler = sdkCore.handler;
        handler.sendMessage(Message.obtain(handler, 5, describedSegment(description)));
    }

    /**
     * End the segment begun last: it is sent.
     */
    public static void endSegment() {
        if (!sdkCore.initialized) {
            logger.warn("endSegment", "method called before SDK initialized!");
            return;
        }

        Handler handler = sdkCore.handler;
        handler.sendMessage(Message.obtain(handler, 6));
    }

    /**
     * Begin a segment and end it at once: it is sent.
     * @param description Optional description passed along with the segment.
     */
    public static void beginAndEndSegment(String description) {
        if (!sdkCore.initialized) {
            logger.warn("beginAndEndSegment", "method called before SDK initialized!");
            return;
        }

        Handler handler = sdkCore.handler;
        handler.sendMessage(Message.obtain(handler, 14, describedSegment(description)));
    }

    /**
     * A segment with the description as its label, the device report, the config and the
     * key/values that every segment starts with.
     */
    private static Segment describedSegment(String description) {
        return new Segment(null, description, sdkCore.provider.get(), sdkCore.sdkConfig, new KeyValueSnapshot(sdkCore.keyValues));
    }

    /**
     * Reports an ON_PAUSE lifecycle event to the SDK.
     */
    public static void onPause() {
        if (!sdkCore.initialized) {
            logger.warn("onPause", "method called before SDK initialized!");
            return;
        }

        if (!sdkCore.initialized) {
            SdkCore.LOG.warn("onPause", "Method called before SDK initialized!");
        } else if (sdkCore.applicationRef == null) {
            SdkCore.LOG.error("onPause", "Application is null!");
        } else {
            SdkCore.LOG.info("onPause", "Called");
            sdkCore.dispatcher.onLifeCycleChanged(new LifecycleMessage(LifecycleType.ON_PAUSE));
        }
    }

    /**
     * Reports an ON_RESUME lifecycle event to the SDK and re-attaches the current activity.
     */
    public static void onResume() {
        if (!sdkCore.initialized){
            logger.warn("onResume", "method called before SDK initialized!");
            return;
        }

        Activity activity = (Activity) currentActivity.get();
        if (activity != null) {
            if (!sdkCore.initialized) {
                SdkCore.LOG.warn("onResume", "Method called before SDK initialized!");
            } else if (sdkCore.applicationRef == null) {
                SdkCore.LOG.error("onResume", "Application is null!");
            } else {
                SdkCore.LOG.info("onResume", "Called");
                sdkCore.dispatcher.onLifeCycleChanged(new LifecycleMessage(LifecycleType.ON_RESUME));
                sdkCore.attachActivity(activity);
                if (sdkCore.monitorCallback != null) {
                    sdkCore.monitor.start((Context) sdkCore.applicationRef.get(), sdkCore.monitorCallback);
                }
            }
        }
    }

    /**
     * Reports an ON_STOP lifecycle event to the SDK.
     */
    public static void onStop() {
        if (!sdkCore.initialized) {
            logger.warn("onStop", "method called before SDK initialized!");
            return;
        }

        if (!sdkCore.initialized) {
            SdkCore.LOG.warn("onStop", "Method called before SDK initialized!");
        } else if (sdkCore.applicationRef == null) {
            SdkCore.LOG.error("onStop", "Application is null!");
        } else {
            SdkCore.LOG.info("onStop", "Called");
            sdkCore.dispatcher.onLifeCycleChanged(new LifecycleMessage(LifecycleType.ON_STOP));
            sdkCore.monitor.stop();
        }
    }

    /**
     * Set key/value pairs which will be recorded into activity data.
     * @param key Key reference for the value.
     * @param value Value to be recorded.
     */
    public static void setKeyValues(String key, String value){
        if (!sdkCore.initialized) {
            logger.warn("setKeyValues", "method called before SDK initialized!");
            return;
        }

        if (key == null || key.isEmpty() || value == null || value.isEmpty()){
            logger.error("setKeyValues", "key or value is null or empty!");
            return;
        }

        if (!sdkCore.initialized) {
            SdkCore.LOG.warn("setKeyValues", "Method called before SDK initialized!");
        } else {
            Handler handler = sdkCore.handler;
            handler.sendMessage(Message.obtain(handler, 10, new String[]{key, value}));
        }
    }

    /**
     * Method to set a user identification that will be recorded into session data.
     * @param userId Unique identifier.
     */
    public static void setUserId(String userId){
        if (!sdkCore.initialized) {
            logger.warn("setUserId", "method called before SDK initialized!");
            return;
        }

        if (userId == null || userId.isEmpty()) {
            logger.error("setUserId", "userId is null or empty!");
            return;
        }

        if (!sdkCore.initialized) {
            SdkCore.LOG.warn("setUserId", "Method called before SDK initialized!");
        } else {
            Handler handler = sdkCore.handler;
            handler.sendMessage(Message.obtain(handler, 12, userId));
        }
    }

    /**
     * Set an additional identification for the active segment and tracking segment, in place of
     * the settings' custom id.
     * @param additionalId Additional identifier.
     */
    public static void setAdditionalId(String additionalId) {
        if (!sdkCore.initialized) {
            logger.warn("setAdditionalId", "method called before SDK initialized!");
            return;
        }

        if (additionalId == null || additionalId.isEmpty()) {
            logger.error("setAdditionalId", "additionalId is null or empty!");
            return;
        }

        Handler handler = sdkCore.handler;
        handler.sendMessage(Message.obtain(handler, 13, additionalId));
    }

    /**
     * Change the AppToken that segments are sent with; refused while a segment or tracking is active.
     * @param appToken The new AppToken.
     */
    public static void changeAppToken(String appToken) {
        if (!sdkCore.initialized) {
            logger.warn("changeAppToken", "method called before SDK initialized!");
            return;
        }

        if (appToken == null || appToken.isEmpty()) {
            logger.error("changeAppToken", "AppToken is null or empty!");
            return;
        }

        Handler handler = sdkCore.handler;
        handler.sendMessage(Message.obtain(handler, 15, appToken));
    }

    /**
     * Release the SDK's session: pending checks are dropped and no further segment is sent.
     */
    public static void release() {
        if (!sdkCore.initialized) {
            logger.warn("release", "method called before SDK initialized!");
            return;
        }

        Handler handler = sdkCore.handler;
        handler.sendMessage(Message.obtain(handler, 11));
    }
}
