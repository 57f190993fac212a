/*
 * Drives the SDK only through MilalorSdk's static calls under Robolectric. A collector server,
 * started for each test, receives the segments the SDK posts, and each segment arrives as JSON
 * with its fields and a payload. Tests start the SDK with initialize, feed it window touches and
 * keys, lifecycle calls, sensor events and a battery broadcast, then call settle so that work
 * queued on the SDK's loopers runs before they wait on the collector. SystemClock.sleep moves
 * Robolectric's clock, so the times in a payload can be compared exactly, counted from the start
 * of the segment. tearDown resets the fields of the shared core that the tests change.
 */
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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import collector.CollectorServer;
import unnamed.SdkCore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK as an app calls it: through MilalorSdk, with the collector stand-in receiving.
 */
@RunWith(RobolectricTestRunner.class)
public class MilalorSdkTest {
    /**
     * Started fresh in setUp and closed in tearDown; its url() is the endpoint that initialize
     * hands to the SDK, so every test sees only its own segments.
     */
    private CollectorServer collector;
    private Activity activity;
    /**
     * The tests read this instance directly to check timing, tracking and segment state, and
     * tearDown writes its fields back to their starting values.
     */
    private final SdkCore core = MilalorSdk.sdkCore;

    @Before
    public void setUp() throws Exception {
        collector = CollectorServer.start();
        // setup() runs create, start and resume, so the window exists and is resumed before
        // initialize replaces its callback.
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
        // Back to 0 so the next test's first segment counts as 1, which the token and segment
        // tests assert through seg_count.
        core.segmentCounter = 0;
        // Zeroed so that the next test's first touch sets firstEventTime again, as the window
        // input test asserts.
        core.firstEventTime = core.eventTimestamp = 0;
        core.currentUserId = null;
        collector.close();
    }

    /**
     * Gives a PRODUCTION flavor (sent as env "prod"), the collector's endpoint and the custom id
     * "custom", which segments later carry as additional_id when nothing overrides it.
     */
    private void initialize() {
        MilalorSdk.initialize(activity, MilalorSettings.newBuilder("token", MilalorSettings.MilalorFlavor.PRODUCTION)
                .withEndpoint(collector.url()).withCustomId("custom"));
        settle();
    }

    /**
     * Idles every Robolectric looper whose thread is still alive, running all the tasks queued on
     * it. Loopers that were quit are skipped because their threads have ended.
     */
    private static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now. It is dispatched
     * to the decor view, so it passes through the window callback that the SDK installed.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Sends one down, then `moves` moves 5 ms apart, then one up, for moves + 2 events in all:
     * swipe(3) gives the 5 motions and swipe(60) the 62 that the tests assert.
     */
    private void swipe(int moves) {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        for (int i = 1; i <= moves; i++) {
            SystemClock.sleep(5);
            touch(MotionEvent.ACTION_MOVE, i, i);
        }
        touch(MotionEvent.ACTION_UP, moves, moves);
    }

    /** Ends the segment that the test began and returns the payload that the collector received. */
    private JSONObject endedSegmentPayload() throws Exception {
        MilalorSdk.endSegment();
        settle();
        // Waits up to 5000 ms for one segment; asserting the size fails the test on a stray extra
        // segment as well as on none.
        List<JSONObject> segments = collector.await(1, 5000);
        assertEquals(1, segments.size());
        return segments.get(0).getJSONObject("payload");
    }

    private JSONObject segmentNamed(String name, List<JSONObject> segments) throws Exception {
        for (JSONObject segment : segments) {
            // A segment with no seg_name compares as "null", which is how segmentNamed("null", …)
            // finds a tracking segment.
            if (name.equals(segment.optString("seg_name", "null"))) {
                return segment;
            }
        }
        fail("no " + name + " segment in " + segments);
        // Never reached because fail throws; the return only satisfies the compiler.
        return null;
    }

    @Test
    public void settingsBuilderValidatesAndLooksUpByNumber() {
        // An empty token and a null flavor are both rejected when the builder is created, before
        // build is reached.
        assertThrows(IllegalArgumentException.class, () -> MilalorSettings.newBuilder("", MilalorSettings.MilalorFlavor.PRODUCTION));
        assertThrows(IllegalArgumentException.class, () -> MilalorSettings.newBuilder("t", null));
        MilalorSettings settings = MilalorSettings.newBuilder("t", MilalorSettings.MilalorFlavor.AUTHENTIC)
                .withCustomId("a").withCustomId("").withLogLevel(null).build();
        assertEquals("a", settings.getCustomId());
        assertEquals(MilalorSettings.LogLevel.INFO, settings.logLevel);
        // valueOf and getByPriority look up by number: 3 gives DEVELOPMENT, no sensory type has 3,
        // 8 gives PROXIMITY and priority 5 gives WARNING.
        assertEquals(MilalorSettings.MilalorFlavor.DEVELOPMENT, MilalorSettings.MilalorFlavor.valueOf(3));
        assertNull(MilalorSettings.SensoryType.valueOf(3));
        assertEquals(MilalorSettings.SensoryType.PROXIMITY, MilalorSettings.SensoryType.valueOf(8));
        assertEquals(MilalorSettings.LogLevel.WARNING, MilalorSettings.LogLevel.getByPriority(5));
    }

    @Test
    public void initializeRefusesMissingPartsThenStartsTheCore() {
        MilalorSettings settings = MilalorSettings.newBuilder("token", MilalorSettings.MilalorFlavor.PRODUCTION)
                .withLogLevel(MilalorSettings.LogLevel.ERROR).build();
        // A null activity or null settings returns without setting initialized.
        MilalorSdk.initialize(null, settings);
        MilalorSdk.initialize(activity, (MilalorSettings) null);
        assertFalse(core.initialized);

        MilalorSdk.initialize(activity, settings);
        assertTrue(core.initialized);
        assertTrue(activity.getWindow().getCallback() instanceof MilalorWindowCallback);
        assertTrue(core.handler.getLooper().getThread().isAlive());
        // At ERROR, WARNING is not loggable; the next line sets INFO back so that the level does
        // not carry over into other tests.
        assertFalse(unnamed.Defaults.isLoggable(MilalorSettings.LogLevel.WARNING.priority));
        unnamed.Defaults.setLogLevel(MilalorSettings.LogLevel.INFO);
        // Without an endpoint nothing is sent.
        assertNull(core.networkModule);
        // The test stops the core's threads itself and clears initialized, so tearDown skips the
        // networkModule, which is null here.
        core.initialized = false;
        core.handler.getLooper().quit();
        core.monitor.stop();
    }

    @Test
    public void windowTouchesAndKeysOfEveryResumedActivityReachTheSegment() throws Exception {
        initialize();
        // Resumed after initialize: the tracker puts the SDK's callback on its window too.
        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        MilalorSdk.beginSegment("input");
        settle();
        SystemClock.sleep(100);
        touch(MotionEvent.ACTION_DOWN, 3, 4);
        // The first event fixes firstEventTime at the current uptime, and eventTimestamp maps it
        // onto the core's baseTime by adding its offset from startTime.
        assertEquals(SystemClock.uptimeMillis(), core.firstEventTime);
        assertEquals(core.baseTime + core.firstEventTime - core.startTime, core.eventTimestamp);
        SystemClock.sleep(50);
        long down = SystemClock.uptimeMillis();
        later.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0));
        SystemClock.sleep(30);
        later.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(down, down + 30, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0));

        // The key down comes 100 + 50 = 150 ms after the segment began and the up 30 ms later at
        // 180, with both carrying down time 150.
        JSONObject payload = endedSegmentPayload();
        assertEquals(1, payload.getJSONArray("touch").length());
        assertEquals(3, payload.getJSONArray("touch").getJSONArray(0).getInt(3));
        // {time, down time, action (1 down, 2 up)}, relative to the segment's start
        assertEquals("[[150,150,1],[180,150,2]]", payload.getJSONArray("keys").toString());
    }

    @Test
    public void lifecycleCallsAreSentAndStopAndResumeTheMonitor() throws Exception {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The sensor is added before initialize so that the monitor registers its callback for it.
        shadowOf(manager).addSensor(light);
        initialize();
        MilalorSdk.beginSegment("lifecycle");
        settle();
        SystemClock.sleep(10);
        MilalorSdk.onPause();
        SystemClock.sleep(10);
        MilalorSdk.onStop();
        // onStop unregisters the monitor's callback from the sensor, and onResume registers it
        // again.
        assertFalse(shadowOf(manager).hasListener(core.monitorCallback, light));
        SystemClock.sleep(10);
        MilalorSdk.onResume();
        assertTrue(shadowOf(manager).hasListener(core.monitorCallback, light));

        // Each call lands 10 ms after the previous one: pause at 10 with code 1, stop at 20 with
        // code 3, resume at 30 with code 2.
        assertEquals("[[10,1],[20,3],[30,2]]", endedSegmentPayload().getJSONArray("lifecycle").toString());
    }

    @Test
    public void sensorReadingsAndBatteryAreSent() throws Exception {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        Sensor steps = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        for (Sensor sensor : new Sensor[]{accelerometer, light, steps}) {
            shadowOf(manager).addSensor(sensor);
        }
        initialize();
        MilalorSdk.beginSegment("sensors");
        settle();
        SystemClock.sleep(10);
        // Readings arrive 10 ms apart from the segment start, so each sensor's row begins with 10,
        // 20 or 30, followed by its values.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{1f, 2f, 9.5f}).build());
        SystemClock.sleep(10);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{250f}).build());
        SystemClock.sleep(10);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(steps, new float[]{1f}).build());
        SystemClock.sleep(10);
        // Level 30 on a scale of 200 is sent as 30 * 100 / 200 = 15 at 40 ms. The sticky broadcast
        // is delivered on the main looper, which the next line idles.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject payload = endedSegmentPayload();
        assertEquals("[[10,1,2,9.5]]", payload.getJSONArray("accelerometer").toString());
        assertEquals("[[20,250]]", payload.getJSONArray("light").toString());
        assertEquals("[[30]]", payload.getJSONArray("step_detector").toString());
        assertEquals("[[40,15]]", payload.getJSONArray("battery").toString());
    }

    @Test
    public void firstTouchSendsOneTouchSegment() throws Exception {
        initialize();
        settle();
        SystemClock.sleep(1000);
        settle();
        // With no touch, a full second passes and the collector has received nothing.
        assertTrue(collector.segments().isEmpty());

        // The first swipe's 5 events produce a TOUCH segment after a second, marked is_new, and
        // record touch_checked in the SDK's shared preferences.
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
        // 62 motions, then 15 s of waiting, give three segments: one for the user id, the tracking
        // segment ended with end_reason 3, and one more.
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
    public void endTrackingSendsItAndANewTrackingTakesANewUserId() throws Exception {
        initialize();
        MilalorSdk.beginTracking("a");
        MilalorSdk.setUserId("user-A");
        // Refused while tracking already has a user id.
        MilalorSdk.setUserId("user-B");
        // Ending tracking sends it with end_reason 1 and seg_kind 1. That clears its user id, so
        // the new tracking's setUserId is accepted and sends a second USERID segment.
        MilalorSdk.endTracking();
        MilalorSdk.beginTracking("b");
        MilalorSdk.setUserId("user-B");
        settle();

        List<JSONObject> segments = collector.await(3, 5000);
        assertEquals(3, segments.size());
        assertEquals("USERID", segments.get(0).getString("seg_name"));
        JSONObject tracking = segments.get(1).getJSONObject("payload");
        assertEquals("a", tracking.getString("label"));
        assertEquals("user-A", tracking.getString("user_id"));
        assertEquals(1, tracking.getInt("end_reason"));
        assertEquals(1, tracking.getInt("seg_kind"));
        assertEquals("USERID", segments.get(2).getString("seg_name"));
        assertEquals("user-B", segments.get(2).getString("user_id"));
    }

    @Test
    public void segmentCallsSendTheLabelKeyValuesAndAdditionalId() throws Exception {
        initialize();
        // Without a segment, ids are ignored.
        MilalorSdk.setAdditionalId("ignored");
        MilalorSdk.beginSegment("intro");
        MilalorSdk.setKeyValues("level", "3");
        MilalorSdk.setAdditionalId("extra");
        // The explicit segment is sent with seg_kind 2. The next segment takes the default
        // additional id "custom" and counts 2, because the counter is shared.
        MilalorSdk.endSegment();
        MilalorSdk.beginAndEndSegment("flash");
        settle();

        List<JSONObject> segments = collector.await(2, 5000);
        JSONObject intro = segments.get(0).getJSONObject("payload");
        assertEquals("intro", intro.getString("label"));
        assertEquals("[[\"level\",\"3\"]]", intro.getJSONArray("key_values").toString());
        assertEquals("extra", intro.getString("additional_id"));
        assertEquals(2, intro.getInt("seg_kind"));
        JSONObject flash = segments.get(1).getJSONObject("payload");
        assertEquals("flash", flash.getString("label"));
        assertEquals("custom", flash.getString("additional_id"));
        assertEquals(2, flash.getInt("seg_count"));
    }

    @Test
    public void changeAppTokenWaitsForTheEndOfTracking() throws Exception {
        initialize();
        MilalorSdk.beginTracking("a");
        // Requested during tracking, the new token is not applied, so the tracking segment still
        // goes out with "token".
        MilalorSdk.changeAppToken("token-2");
        MilalorSdk.endTracking();
        settle();
        assertEquals("token", collector.await(1, 5000).get(0).getString("app_token"));

        MilalorSdk.changeAppToken("token-2");
        settle();
        // Outside debug mode the new token starts with a clean segment, counted from 1 again.
        JSONObject clean = collector.await(2, 5000).get(1);
        assertEquals("token-2", clean.getString("app_token"));
        assertEquals(1, clean.getInt("seg_count"));
    }

    @Test
    public void releaseStopsTheTouchCheckAndEveryLaterCall() throws Exception {
        initialize();
        // After release, touches and segment calls produce nothing within a second.
        MilalorSdk.release();
        settle();
        swipe(3);
        MilalorSdk.beginAndEndSegment("late");
        SystemClock.sleep(1000);
        settle();
        assertTrue(collector.await(1, 1000).isEmpty());
    }

    @Test
    public void rootCheckOfTheDetectorsOwnPathIsSent() throws Exception {
        // TAGS contains test-keys before initialize. The native root library is not loaded in the
        // JVM, so the rooted flag in the device report comes from the check made without it.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        initialize();
        assertFalse(com.milalor.mobile.sdk.root.MilalorRootDetectionNative.nativeLoaded);
        MilalorSdk.beginSegment("root");
        JSONObject identity = endedSegmentPayload().getJSONObject("device_report").getJSONObject("identity");
        assertTrue(identity.getBoolean("rooted"));
    }

}
