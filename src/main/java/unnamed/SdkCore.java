/*
 * Sets up the recording session once. initialize stores the settings, takes the start times,
 * builds the sensor registry, dispatcher, device report and network module, starts sensor and
 * battery monitoring, and then starts a looper thread whose SegmentHandler gets its first message.
 * attachActivity writes the activity's screen size, density and orientation both into sdkConfig
 * and into the dispatcher's resolution ring buffer. sdkConfig's own lock guards its fields against
 * readers on other threads, and the initialized and active flags are volatile so those threads see
 * them once set.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.milalor.mobile.sdk.MilalorSettings;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's session: its settings, parts and state. {@link #initialize} creates and starts the
 * parts; the {@link SegmentHandler} on its own looper thread does all segment work.
 */
public final class SdkCore {
    public static final Logger LOG = new Logger("SdkCore");
    public static final Logger logger = LOG;

    public volatile boolean initialized;
    public volatile boolean active;
    public MilalorSettings settings;
    public Reference applicationRef;

    public SegmentHandler handler;
    public SensorEventDispatcher dispatcher;
    public SensorRegistry sensorRegistry;
    public SensorMonitor monitor;
    public SensorCallback monitorCallback;
    public DeviceReport deviceReport;
    /**
     * Hands out the device report for segments made outside the handler thread.
     */
    public final AtomicReference<DeviceReport> provider = new AtomicReference<>();
    public RootDetector rootDetector;
    public JsonWriter serializer;
    public RandomString idFactory;
    public NetworkModule networkModule;

    /**
     * The latest configuration (screen, location); segments take a copy.
     */
    public final ConfigHolder sdkConfig = new ConfigHolder();
    /**
     * Key/values that every tracking segment starts with.
     */
    public final Map<String, String> keyValues = Collections.synchronizedMap(new HashMap<String, String>());
    public List<MilalorSettings.SensoryType> sensoryTypes;

    public String sessionId;
    public final String platform = "android";
    public String appVersion;
    /**
     * A random id made once for each SdkCore instance, separate from sessionId.
     */
    public final UUID uniqueId = UUID.randomUUID();
    public boolean isNewUser;
    public String currentUserId;

    /**
     * Uptime and wall-clock time of the start; sessionOffset is the start's wall-clock time that
     * segment timings are relative to.
     */
    public long startTime, baseTime, sessionOffset;
    /**
     * Uptime and wall-clock time of the first touch, 0 until a touch arrives.
     */
    public volatile long firstEventTime, eventTimestamp;

    public Segment activeSegment, trackingSegment;
    public int segmentCounter;
    public boolean maxSegmentReached, maxTrackingReached;

    /**
     * The initialized check runs under this method's lock, so a second or concurrent call returns
     * without rebuilding anything.
     */
    public synchronized void initialize(final Activity activity, final Application application,
                                        final MilalorSettings settings) {
        if (initialized) {
            return;
        }
        this.settings = settings;
        this.applicationRef = new WeakReference<>(application);
        startTime = SystemClock.uptimeMillis();
        baseTime = System.currentTimeMillis();
        sessionOffset = baseTime;

        idFactory = new RandomString();
        sessionId = idFactory.nextString();
        serializer = new JsonWriter();
        try {
            // If the package manager can't find the package, appVersion is null instead of
            // initialization failing.
            appVersion = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = null;
        }

        sensoryTypes = new ArrayList<>();
        // Keeps the types the settings enable, in the enum's declared order.
        for (MilalorSettings.SensoryType type : MilalorSettings.SensoryType.values()) {
            if (settings.isSensoryEnabled(type)) {
                sensoryTypes.add(type);
            }
        }
        sensorRegistry = new SensorRegistry(application);
        DeviceInfo deviceInfo = new DeviceInfo();
        // The dispatcher and the device report share the same DeviceInfo instance.
        dispatcher = new SensorEventDispatcher(sensorRegistry, deviceInfo, settings);
        String deviceId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceReport = new DeviceReport(new DeviceReport.Identity(deviceId), deviceInfo, new DeviceReport.Detector());
        provider.set(deviceReport);
        rootDetector = new RootDetector();

        // Without an endpoint networkModule stays null, so any code that sends must check it
        // first; the timeout is narrowed to int here.
        networkModule = settings.getEndpoint() == null ? null
                : new NetworkModule(settings.getEndpoint(), (int) settings.getConnectTimeout());

        // Must come after the dispatcher is built, because attachActivity writes into its
        // resolution buffer.
        attachActivity(activity);
        monitor = new SensorMonitor(sensorRegistry, settings);
        monitorCallback = new SensorCallback(dispatcher);
        monitor.start(application, monitorCallback);

        HandlerThread thread = new HandlerThread("MilalorSegments");
        thread.start();
        handler = new SegmentHandler(thread.getLooper(), this);
        // active and initialized are set before the first message is sent, so the handler thread
        // sees both set when it handles that message.
        active = true;
        initialized = true;
        handler.sendEmptyMessage(1);
    }

    /**
     * Records the activity's screen configuration into the resolution buffer and the SDK's config.
     */
    public void attachActivity(final Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Configuration configuration = activity.getResources().getConfiguration();
        synchronized (sdkConfig) {
            sdkConfig.timestamp = SystemClock.uptimeMillis();
            sdkConfig.configOne = metrics.widthPixels;
            sdkConfig.configTwo = metrics.heightPixels;
            sdkConfig.configThree = metrics.densityDpi;
            sdkConfig.configFour = configuration.orientation;
        }
        SensorBuffer resolution = dispatcher.resolutionBuffer;
        // Takes the slot after the newest and wraps at the end. With 8 slots and index 7 it writes
        // slot 0, and on the first write index -1 also gives slot 0.
        final int idx = (resolution.index + 1) % resolution.items.length;
        // This is the lock that SampleBuffers.copyInRange takes to read a slot, and index moves
        // only after the slot is filled, so a walk that starts at index finds a complete entry
        // there.
        synchronized (resolution.items[idx]) {
            synchronized (sdkConfig) {
                sdkConfig.copyTo(resolution.items[idx]);
            }
            resolution.index = idx;
        }
    }
}
