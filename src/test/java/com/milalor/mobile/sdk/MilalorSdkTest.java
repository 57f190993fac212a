package com.milalor.mobile.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import collector.CollectorServer;
import unnamed.FloatSample;
import unnamed.LifecycleMessage;
import unnamed.ScalarSample;
import unnamed.SdkCore;
import unnamed.TouchSample;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's jobs as an app calls them: through MilalorSdk, with the collector stand-in receiving.
 */
@RunWith(RobolectricTestRunner.class)
public class MilalorSdkTest {
    private CollectorServer collector;
    private Activity activity;
    private final SdkCore core = MilalorSdk.sdkCore;

    @Before
    public void setUp() throws Exception {
        collector = CollectorServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // MilalorSdk holds one static core: stop its threads and clear its session for the next test.
        if (core.initialized) {
            core.monitor.stop();
            core.handler.getLooper().quit();
            core.networkModule.handler.getLooper().quit();
        }
        core.initialized = core.active = false;
        core.activeSegment = core.trackingSegment = null;
        core.segmentCounter = 0;
        core.firstEventTime = core.eventTimestamp = 0;
        core.currentUserId = null;
        collector.close();
    }

    private void initialize() {
        MilalorSdk.initialize(activity, MilalorSettings.newBuilder("token", MilalorSettings.MilalorFlavor.PRODUCTION)
                .withEndpoint(collector.url()).withCustomId("custom"));
        settle();
    }

    private static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void swipe(int moves) {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        for (int i = 1; i <= moves; i++) {
            SystemClock.sleep(5);
            touch(MotionEvent.ACTION_MOVE, i, i);
        }
        touch(MotionEvent.ACTION_UP, moves, moves);
    }

    private JSONObject segmentNamed(String name, List<JSONObject> segments) throws Exception {
        for (JSONObject segment : segments) {
            if (name.equals(segment.optString("seg_name", "null"))) {
                return segment;
            }
        }
        fail("no " + name + " segment in " + segments);
        return null;
    }

    @Test
    public void settingsBuilderValidatesAndLooksUpByNumber() {
        assertThrows(IllegalArgumentException.class, () -> MilalorSettings.newBuilder("", MilalorSettings.MilalorFlavor.PRODUCTION));
        assertThrows(IllegalArgumentException.class, () -> MilalorSettings.newBuilder("t", null));
        MilalorSettings settings = MilalorSettings.newBuilder("t", MilalorSettings.MilalorFlavor.AUTHENTIC)
                .withCustomId("a").withCustomId("").withLogLevel(null).build();
        assertEquals("a", settings.getCustomId());
        assertEquals(MilalorSettings.LogLevel.INFO, settings.logLevel);
        assertEquals(MilalorSettings.MilalorFlavor.DEVELOPMENT, MilalorSettings.MilalorFlavor.valueOf(3));
        assertNull(MilalorSettings.SensoryType.valueOf(3));
        assertEquals(MilalorSettings.SensoryType.PROXIMITY, MilalorSettings.SensoryType.valueOf(8));
        assertEquals(MilalorSettings.LogLevel.WARNING, MilalorSettings.LogLevel.getByPriority(5));
    }

    @Test
    public void initializeRefusesMissingPartsThenStartsTheCore() {
        MilalorSettings settings = MilalorSettings.newBuilder("token", MilalorSettings.MilalorFlavor.PRODUCTION)
                .withLogLevel(MilalorSettings.LogLevel.ERROR).build();
        MilalorSdk.initialize(null, settings);
        MilalorSdk.initialize(activity, (MilalorSettings) null);
        assertFalse(core.initialized);

        MilalorSdk.initialize(activity, settings);
        assertTrue(core.initialized);
        assertTrue(activity.getWindow().getCallback() instanceof MilalorWindowCallback);
        assertTrue(core.handler.getLooper().getThread().isAlive());
        assertFalse(unnamed.Defaults.isLoggable(MilalorSettings.LogLevel.WARNING.priority));
        unnamed.Defaults.setLogLevel(MilalorSettings.LogLevel.INFO);
        // Without an endpoint nothing is sent.
        assertNull(core.networkModule);
        core.initialized = false;
        core.handler.getLooper().quit();
        core.monitor.stop();
    }

    @Test
    public void windowTouchesAndKeysFillTheBuffers() {
        initialize();
        SystemClock.sleep(100);
        touch(MotionEvent.ACTION_DOWN, 3, 4);
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));

        TouchSample sample = (TouchSample) core.dispatcher.motionBuffer.items[core.dispatcher.motionBuffer.index];
        assertEquals(1, sample.action);
        assertEquals(3f, sample.x, 0f);
        assertEquals(SystemClock.uptimeMillis(), core.firstEventTime);
        assertEquals(core.baseTime + core.firstEventTime - core.startTime, core.eventTimestamp);
        assertEquals(0, core.dispatcher.keysBuffer.index);
    }

    @Test
    public void lifecycleCallsRecordAndStartOrStopTheMonitor() {
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        initialize();
        MilalorSdk.onPause();
        MilalorSdk.onResume();
        MilalorSdk.onStop();
        LifecycleMessage[] items = (LifecycleMessage[]) core.dispatcher.lifeCycleBuffer.items;
        assertEquals(1, items[0].code);
        assertEquals(2, items[1].code);
        assertEquals(3, items[2].code);
        assertFalse(sensors.hasListener(core.monitorCallback));
    }

    @Test
    public void sensorsAndBatteryReachTheirBuffers() {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(accelerometer);
        initialize();
        assertTrue(shadowOf(manager).hasListener(core.monitorCallback, accelerometer));

        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{1f, 2f, 9.8f}).build());
        FloatSample reading = (FloatSample) core.dispatcher.accelerometerBuffer.items[0];
        assertEquals(9.8f, reading.valueZ, 0f);

        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
        shadowOf(Looper.getMainLooper()).idle();
        ScalarSample battery = (ScalarSample) core.dispatcher.batteryBuffer.items[core.dispatcher.batteryBuffer.index];
        assertEquals(15f, battery.value, 0f);
    }

    @Test
    public void firstTouchSendsOneTouchSegment() throws Exception {
        initialize();
        settle();
        SystemClock.sleep(1000);
        settle();
        assertTrue(collector.segments().isEmpty());

        swipe(3);
        SystemClock.sleep(1000);
        settle();
        JSONObject touch = segmentNamed("TOUCH", collector.await(1, 5000));
        assertEquals(5, touch.getInt("cnt_motion"));
        assertEquals("prod", touch.getString("env"));
        assertTrue(touch.getBoolean("is_new"));
        assertEquals(5, touch.getJSONObject("payload").getJSONArray("touch").length());
        assertTrue(activity.getSharedPreferences("Milalor_temp_shared_preferences", 0).contains("touch_checked"));
    }

    @Test
    public void trackingWithUserIdAndKeyValuesSplitsOnTouchCount() throws Exception {
        initialize();
        MilalorSdk.beginTracking("checkout");
        MilalorSdk.setUserId("user-1");
        MilalorSdk.setKeyValues("level", "3");
        settle();
        swipe(60);
        SystemClock.sleep(15000);
        settle();

        List<JSONObject> segments = collector.await(3, 5000);
        assertEquals("user-1", segmentNamed("USERID", segments).getString("user_id"));
        JSONObject tracking = segmentNamed("null", segments);
        JSONObject payload = tracking.getJSONObject("payload");
        assertEquals(62, tracking.getInt("cnt_motion"));
        assertEquals(1, tracking.getInt("seg_count"));
        assertEquals("checkout", payload.getString("label"));
        assertEquals(3, payload.getInt("end_reason"));
        assertEquals("custom", payload.getString("additional_id"));
        assertEquals("[[\"level\",\"3\"]]", payload.getJSONArray("key_values").toString());
        // The next tracking segment took over with the shared counter.
        assertEquals(2, core.trackingSegment.segmentIndex);
    }

    @Test
    public void rootCheckUsesTheDetectorsOwnPathWithoutTheNativeLibrary() {
        initialize();
        assertFalse(com.milalor.mobile.sdk.root.MilalorRootDetectionNative.nativeLoaded);
        assertFalse(core.deviceReport.identity.rooted);
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        assertTrue(core.rootDetector.isRooted());
    }
}
