package unnamed;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.milalor.mobile.sdk.MilalorSettings;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import collector.CollectorServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the SDK rests on: ring buffers, query windows and caps, segment limits, tracking
 * splits, payload masks and timing, and JSON output.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentRulesTest {
    private CollectorServer collector;
    private Activity activity;
    private MilalorSettings settings;
    private final SdkCore core = new SdkCore();

    @Before
    public void setUp() throws Exception {
        collector = CollectorServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        settings = MilalorSettings.newBuilder("token", MilalorSettings.MilalorFlavor.DEVELOPMENT)
                .withEndpoint(collector.url()).build();
    }

    @After
    public void tearDown() {
        if (core.initialized) {
            core.monitor.stop();
            core.handler.getLooper().quit();
            core.networkModule.handler.getLooper().quit();
        }
        collector.close();
    }

    private void start() {
        core.initialize(activity, activity.getApplication(), settings);
        settle();
    }

    private void send(int what, Object obj) {
        core.handler.sendMessage(Message.obtain(core.handler, what, obj));
        settle();
    }

    private Segment segment(String name) {
        return new Segment(name, null, core.idFactory.nextString(), core.deviceReport, new ConfigHolder(core.sdkConfig));
    }

    private static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        core.dispatcher.onMotionEvent(MotionEvent.obtain(now, now, action, x, 0, 0));
    }

    private static TouchSample move(long time, float x) {
        TouchSample sample = new TouchSample();
        sample.action = 3;
        sample.timestamp = time;
        sample.x = x;
        return sample;
    }

    @Test
    public void ringBufferWrapsAndQueriesKeepTheirWindowAndCap() {
        SensorEventDispatcher dispatcher = new SensorEventDispatcher(null, null, settings);
        SensorBuffer buffer = dispatcher.lifeCycleBuffer;
        assertEquals(200, buffer.items.length);
        for (int i = 0; i < 205; i++) {
            SystemClock.sleep(1);
            dispatcher.onLifeCycleChanged(new LifecycleMessage(LifecycleType.ON_PAUSE));
        }
        long newest = SystemClock.uptimeMillis();
        assertEquals(4, buffer.index);
        LinkedList<LifecycleMessage> all = SampleBuffers.copyInRange(buffer, 0, newest, 0);
        assertEquals(200, all.size());
        assertEquals(newest, all.getFirst().timestamp);
        assertEquals(newest - 199, all.getLast().timestamp);
        assertEquals(11, SampleBuffers.copyInRange(buffer, newest - 20, newest - 10, 0).size());
        assertEquals(5, SampleBuffers.countInRange(buffer, 0, newest, 5));

        List<Double[]> arrays = new ArrayList<>();
        SampleBuffers.collectSnapshots(buffer, arrays, newest - 1, newest, 0);
        SampleBuffers.collectSnapshots(dispatcher.accelerometerBuffer, arrays, 0, newest, 0);
        assertEquals(2, arrays.size());
        assertEquals(newest - 1, arrays.get(0)[0], 0);
        SampleBuffers.shiftFirst(newest, arrays);
        assertEquals(-1.0, arrays.get(0)[0], 0);
    }

    @Test
    public void dedupeKeepsTheEndsOfARestAndDropsRepeatedActions() {
        Map<Integer, TouchSample> first = new HashMap<>();
        Map<Integer, TouchSample> second = new HashMap<>();
        List<TouchSample> list = new LinkedList<>();
        int count = 0;
        // newest first: three moves at rest, then an older move elsewhere
        for (TouchSample sample : new TouchSample[]{move(40, 5), move(30, 5), move(20, 5), move(10, 5), move(5, 1)}) {
            count = SampleBuffers.dedupeSample(first, second, sample, list, count, true);
            list.add(sample);
            count++;
        }
        list.removeAll(Collections.singleton(null));
        assertEquals(3, count);
        assertEquals(3, list.size());
        assertEquals(40, list.get(0).timestamp);
        assertEquals(10, list.get(1).timestamp);

        first.clear();
        second.clear();
        list.clear();
        TouchSample up = move(50, 5);
        up.action = 5;
        TouchSample sameUp = (TouchSample) up.clone();
        sameUp.timestamp = 45;
        list.add(up);
        SampleBuffers.dedupeSample(first, second, up, new LinkedList<>(), 0, false);
        assertEquals(0, SampleBuffers.dedupeSample(first, second, sameUp, list, 1, false));
        assertNull(list.get(0));
    }

    @Test
    public void segmentLimitEndsTheLastSegmentAndRefusesMore() throws Exception {
        ReflectionHelpers.setField(settings, "maxRetries", 1);
        start();
        send(5, segment("A"));
        send(5, segment("B"));
        send(5, segment("C"));
        assertTrue(core.maxSegmentReached);
        assertNull(core.activeSegment);
        List<JSONObject> segments = collector.await(1, 5000);
        assertEquals(1, segments.size());
        JSONObject payload = segments.get(0).getJSONObject("payload");
        assertEquals("A", payload.getString("seg_name"));
        assertEquals(2, payload.getInt("end_reason"));
    }

    @Test
    public void trackingSplitsOnDurationAtTheCheckInterval() throws Exception {
        start();
        send(7, segment("T"));
        long begin = core.trackingSegment.startUptime;
        SystemClock.sleep(14000);
        settle();
        assertEquals(begin, core.trackingSegment.startUptime);
        SystemClock.sleep(300000);
        settle();
        JSONObject payload = collector.await(1, 5000).get(0).getJSONObject("payload");
        assertEquals(4, payload.getInt("end_reason"));
        assertEquals("T", core.trackingSegment.name);
        assertEquals(2, core.trackingSegment.segmentIndex);
    }

    @Test
    public void payloadCarriesMasksTimingWindowsAndDeviceCounts() throws Exception {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(accelerometer);
        Map<MilalorSettings.SensoryType, Boolean> enabled = ReflectionHelpers.getField(settings, "sensoryEnabled");
        enabled.put(MilalorSettings.SensoryType.ACCELEROMETER, true);
        start();
        SystemClock.sleep(100);
        send(5, segment("A"));
        long segmentStart = core.activeSegment.startUptime;
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{1, 2, 3}).build());
        SystemClock.sleep(100);
        touch(MotionEvent.ACTION_DOWN, 7);
        SystemClock.sleep(50);
        touch(MotionEvent.ACTION_UP, 7);
        SystemClock.sleep(100);
        send(6, null);

        JSONObject request = collector.await(1, 5000).get(0);
        JSONObject payload = request.getJSONObject("payload");
        assertEquals(512, payload.getInt("sensory_mask"));
        assertEquals(256, payload.getInt("device_sensors"));
        JSONObject timing = payload.getJSONObject("timing");
        assertEquals(segmentStart - core.startTime, timing.getLong("startOffset"));
        assertEquals(250, timing.getLong("endOffset") - timing.getLong("startOffset"));
        // The enabled accelerometer is read over the whole segment, before the first touch too.
        assertEquals("[[0,1,2,3]]", payload.getJSONArray("accelerometer").toString());
        assertEquals("[[100,100,1,7,0,1,1,0,0],[150,150,5,7,0,1,1,0,0]]", payload.getJSONArray("touch").toString());
        // {deviceId, source, toolType, count}: both touches came from device 0
        assertEquals(2, payload.getJSONObject("device_report").getJSONArray("sensors").getJSONArray(0).getInt(3));
        assertEquals(0, request.getLong("seg_duration"));
        assertEquals("stage", request.getString("env"));
    }

    @Test
    public void jsonWriterEscapesAndWritesEachKind() {
        Map<Object, Object> map = new LinkedHashMap<>();
        map.put("s", "a\"b\\c\n\u0001é");
        map.put(5, Double.NaN);
        map.put("e", LifecycleType.ON_STOP);
        map.put("list", java.util.Arrays.asList(1L, true, 'x'));
        map.put("obj", new GeoPoint(1.5, 2));
        map.put("k\"ey", new int[] {1, 2});
        map.put(LifecycleType.ON_PAUSE, new float[] {0.5f});
        map.put(new StringBuilder("b\\"), new Object[0]);
        assertEquals("{\"s\":\"a\\\"b\\\\c\\n\\u0001é\",\"5\":null,\"e\":\"ON_STOP\",\"list\":[1,true,\"x\"],"
                + "\"obj\":{\"latitude\":1.5,\"longitude\":2.0},\"k\\\"ey\":[1,2],\"ON_PAUSE\":[0.5],\"b\\\\\":[]}",
                new JsonWriter().serialize(map));
    }

    @Test
    public void jsonWriterStartsCleanAfterACallThatFailedPartway() {
        JsonWriter writer = new JsonWriter();
        Map<String, Object> failing = new LinkedHashMap<>();
        failing.put("a", "x");
        failing.put("day", java.time.LocalDate.of(2026, 12, 19));
        assertNull(writer.serialize(failing));
        assertEquals("{\"b\":1}", writer.serialize(Collections.singletonMap("b", 1)));
    }
}
