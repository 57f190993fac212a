package com.milalor.mobile.sdk;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.Defaults;
import unnamed.Logger;

/**
 * <p>Main builder class for configuring the Milalor SDK initialization.</p>
 * <p>Use {@link MilalorSettings#newBuilder(String, MilalorSettings.MilalorFlavor)} to get an instance of the builder.</p>
 */
public class MilalorSettings {

    /*########################## Logging ############################################################################*/
    protected static Logger logger;

    static {
        // Touch the shared defaults so that class is initialized before the logger.
        Locale locale = Defaults.LOCALE;
        logger = new Logger("MilalorSettings");
    }

    /*########################## Variables ##########################################################################*/
    protected String appToken;
    protected String sessionId;
    protected String customId;
    protected MilalorFlavor flavor;

    protected boolean debugMode;
    protected boolean backgroundMode;
    protected int maxRetries;
    protected int batchSize;
    protected long connectTimeout;
    protected long sessionTimeout;
    protected long pollInterval;
    protected int sampleRate;
    protected boolean touchSegmentDisabled;
    /**
     * The collector's URL that segments are POSTed to; without one nothing is sent.
     */
    protected String endpoint;

    /**
     * Applies when withLogLevel is never called or is given null.
     */
    protected LogLevel logLevel= LogLevel.INFO;

    protected Map queryMaxCounts;
    protected boolean analyticsEnabled;
    protected boolean crashReportingEnabled;
    protected boolean sslEnabled;

    protected Map sensoryEnabled;
    protected Map sensoryIntervals;

    /*########################## Constructors #######################################################################*/
    protected MilalorSettings(String appToken, MilalorFlavor flavor) {
        // Timeouts are in milliseconds: 15 s is 15000, 5 min is 300000 and the 1 s poll interval
        // is 1000.
        this.sessionId = "0";
        this.maxRetries = -1;
        this.batchSize = 50;
        this.connectTimeout = TimeUnit.SECONDS.toMillis(15);
        this.sessionTimeout = TimeUnit.MINUTES.toMillis(5);
        this.pollInterval = TimeUnit.SECONDS.toMillis(1);
        this.customId = null;

        this.appToken= appToken;
        this.flavor= flavor;
        // Every MilalorQueryMaxCount constant gets an entry here; a constant added without one makes
        // getQueryMaxCount return 0.
        this.queryMaxCounts= new HashMap();
        this.queryMaxCounts.put(MilalorQueryMaxCount.MOTION, 2000);
        this.queryMaxCounts.put(MilalorQueryMaxCount.KEYS, 250);
        this.queryMaxCounts.put(MilalorQueryMaxCount.ACCELEROMETER, 1000);
        this.queryMaxCounts.put(MilalorQueryMaxCount.BATTERY, 250);
        this.queryMaxCounts.put(MilalorQueryMaxCount.MAGNETIC_FIELD, 250);
        this.queryMaxCounts.put(MilalorQueryMaxCount.GYROSCOPE, 250);
        this.queryMaxCounts.put(MilalorQueryMaxCount.PROXIMITY, 250);
        this.queryMaxCounts.put(MilalorQueryMaxCount.LIGHT, 250);
        this.queryMaxCounts.put(MilalorQueryMaxCount.PRESSURE, 250);
        this.queryMaxCounts.put(MilalorQueryMaxCount.AMBIENT_TEMPERATURE, 250);
        this.queryMaxCounts.put(MilalorQueryMaxCount.STEP_DETECTOR, 250);
        this.queryMaxCounts.put(MilalorQueryMaxCount.GEOMAGNETIC_ROTATION_VECTOR, 250);
        this.queryMaxCounts.put(MilalorQueryMaxCount.RESOLUTION, 50);
        this.queryMaxCounts.put(MilalorQueryMaxCount.LIFECYCLE, 100);

        this.sensoryEnabled= new HashMap();
        // Every SensoryType starts disabled; isSensoryEnabled reads these flags.
        this.sensoryEnabled.put(SensoryType.BATTERY, false);
        this.sensoryEnabled.put(SensoryType.ACCELEROMETER, false);
        this.sensoryEnabled.put(SensoryType.MAGNETIC_FIELD, false);
        this.sensoryEnabled.put(SensoryType.GYROSCOPE, false);
        this.sensoryEnabled.put(SensoryType.PROXIMITY, false);
        this.sensoryEnabled.put(SensoryType.LIGHT, false);
        this.sensoryEnabled.put(SensoryType.PRESSURE, false);
        this.sensoryEnabled.put(SensoryType.AMBIENT_TEMPERATURE, false);
        this.sensoryEnabled.put(SensoryType.STEP_DETECTOR, false);
        this.sensoryEnabled.put(SensoryType.GEOMAGNETIC_ROTATION_VECTOR, false);

        // Sensor intervals are stored in microseconds: 250 ms gives 250000, 50 ms gives 50000 and
        // 500 ms gives 500000, all well inside int range, so the casts lose nothing.
        final int dataRateGame= (int)TimeUnit.MILLISECONDS.toMicros(250);
        final int dataRateUi= (int)TimeUnit.MILLISECONDS.toMicros(50);
        final int dataRateNormal= (int)TimeUnit.MILLISECONDS.toMicros(50);
        final int dataRateFastest= (int)TimeUnit.MILLISECONDS.toMicros(500);
        final int dataRateDefault= (int)TimeUnit.MILLISECONDS.toMicros(500);
        final int dataRateSlow= (int)TimeUnit.MILLISECONDS.toMicros(500);

        this.sensoryIntervals= new HashMap();
        this.sensoryIntervals.put(SensoryType.ACCELEROMETER, dataRateUi);
        this.sensoryIntervals.put(SensoryType.MAGNETIC_FIELD, dataRateDefault);
        this.sensoryIntervals.put(SensoryType.GYROSCOPE, dataRateGame);
        // A stored 0 is a real interval value, distinct from the -1 that getSensoryInterval
        // returns when a type has no entry.
        this.sensoryIntervals.put(SensoryType.GEOMAGNETIC_ROTATION_VECTOR, 0);
        this.sensoryIntervals.put(SensoryType.PROXIMITY, dataRateNormal);
        this.sensoryIntervals.put(SensoryType.LIGHT, dataRateSlow);
        this.sensoryIntervals.put(SensoryType.PRESSURE, dataRateFastest);
        this.sensoryIntervals.put(SensoryType.AMBIENT_TEMPERATURE, dataRateGame);
        this.sensoryIntervals.put(SensoryType.BATTERY, dataRateGame);
        this.sensoryIntervals.put(SensoryType.STEP_DETECTOR, 0);
    }

    /**
     * Get a fresh builder instance for the SDK.
     *
     * @param appToken is the required app token; must not be null or empty.
     * @param flavor is the required flavor; must not be null.
     * @return SettingsBuilder builder instance to configure the SDK and set the initialization settings.
     */
    public static MilalorSettings.SettingsBuilder newBuilder(String appToken, MilalorFlavor flavor) {
        // Throws IllegalArgumentException from the builder constructor when appToken or flavor is
        // invalid.
        return new MilalorSettings.SettingsBuilder(appToken, flavor);
    }

    /**
     * Option Callback interface
     */
    public interface Callback {
    }

    public static class SettingsBuilder {

        protected MilalorSettings settings;

        /**
         * Validation runs before construction, so no settings object ever holds a null or empty
         * token or a null flavor.
         */
        protected SettingsBuilder(String appToken, MilalorFlavor flavor) {
            if (appToken == null || appToken.isEmpty()) {
                throw new IllegalArgumentException("appToken can't be null or empty!");
            }
            if (flavor == null) {
                throw new IllegalArgumentException("flavor can't be null!");
            }

            this.settings = new MilalorSettings(appToken, flavor);
        }

        /**
         * Returns the same instance on every call, so builder calls made after build() still
         * change that settings object.
         */
        public MilalorSettings build() {
            return this.settings;
        }

        /**
         * Set the custom ID. Null or empty values are ignored.
         * @param customId is an optional string value.
         * @return this SettingsBuilder object with custom ID set. Can be chained with subsequent calls to set other properties.
         */
        public MilalorSettings.SettingsBuilder withCustomId(String customId) {
            // Null or empty input keeps the previous value, which starts as null.
            if (customId != null && !customId.isEmpty()) {
                this.settings.customId = customId;
            }
            return this;
        }

        /**
         * Set the collector's URL that segments are sent to. Null or empty values are ignored.
         * @param endpoint the URL, for example of the collector on this machine.
         * @return this SettingsBuilder object. Can be chained with subsequent calls to set other properties.
         */
        public MilalorSettings.SettingsBuilder withEndpoint(String endpoint) {
            if (endpoint != null && !endpoint.isEmpty()) {
                this.settings.endpoint = endpoint;
            }
            return this;
        }

        /**
         * Configure the logging level of the SDK. A null value is ignored.
         *
         * @param logLevel - What log level you'd like to set. Use LogLevel.DISABLED to disable all logging.
         * @return this SettingsBuilder object with custom log level set. Can be chained
         *         with subsequent calls to set other properties.
         */
        public MilalorSettings.SettingsBuilder withLogLevel(LogLevel logLevel) {
            // A null level keeps the current one, INFO unless set before.
            if (logLevel == null) {
                logger.d("setLogLevel", "logLevel is null - ignoring");
                return this;
            }

            this.settings.logLevel= logLevel;
            return this;
        }
    }

    /**
     * Return previously set app token
     * @return appToken used for authentication.
     */
    public String getAppToken() {
        return this.appToken;
    }

    public long getSessionTimeout() {
        return this.sessionTimeout;
    }
    public int getBatchSize() {
        return this.batchSize;
    }
    public long getConnectTimeout() {
        return this.connectTimeout;
    }

    public MilalorSettings.Callback getCallback() {
        return null;
    }
    public String getCustomId() {
        return this.customId;
    }
    public MilalorFlavor getFlavor() {
        return this.flavor;
    }
    public int getMaxRetries() {
        return this.maxRetries;
    }

    /**
     * The most segments a session sends, -1 for no limit; the constructor's maxRetries holds it.
     */
    public int getMaxSegments() {
        return this.maxRetries;
    }
    public boolean isTouchSegmentDisabled() {
        return this.touchSegmentDisabled;
    }
    public String getEndpoint() {
        return this.endpoint;
    }

    /**
     * A missing map, missing key or null value all yield 0.
     */
    public int getQueryMaxCount(MilalorQueryMaxCount queryMaxCount) {
        if (this.queryMaxCounts == null || !this.queryMaxCounts.containsKey(queryMaxCount))
            return 0;

        // Values come from a raw map, so they are cast back to the Integer type stored in the
        // constructor.
        Integer count = (Integer) this.queryMaxCounts.get(queryMaxCount);
        if (count == null)
            return 0;
        return count;
    }
    /**
     * A missing map, missing key or null value all yield -1, never a stored interval.
     */
    public int getSensoryInterval(SensoryType sensoryType) {
        if (this.sensoryIntervals == null || !this.sensoryIntervals.containsKey(sensoryType))
            return -1;

        Integer interval = (Integer) this.sensoryIntervals.get(sensoryType);
        if (interval == null)
            return -1;
        return interval;
    }
    /**
     * A missing map, missing key or null value all count as disabled.
     */
    public boolean isSensoryEnabled(SensoryType sensoryType) {
        if (this.sensoryEnabled == null || !this.sensoryEnabled.containsKey(sensoryType))
            return false;

        Boolean enabled = (Boolean) this.sensoryEnabled.get(sensoryType);
        if (enabled == null)
            return false;
        return enabled;
    }
    public long getPollInterval() {
        return this.pollInterval;
    }
    public int getSampleRate() {
        return this.sampleRate;
    }
    public String getSessionId() {
        return this.sessionId;
    }
    public boolean isCrashReportingEnabled() {
        return this.crashReportingEnabled;
    }
    public boolean isAnalyticsEnabled() {
        return this.analyticsEnabled;
    }
    public boolean isBackgroundMode() {
        return this.backgroundMode;
    }
    public boolean getDebugMode() {
        return this.debugMode;
    }
    public boolean isSslEnabled() {
        return this.sslEnabled;
    }

    /**
     * Follows the builder's rule: a null or empty token is logged and ignored, and the old token
     * stays.
     */
    public void setAppToken(String newAppToken) {
        if (newAppToken == null || newAppToken.isEmpty()) {
            logger.d("setAppToken", "newAppToken is null or empty - ignoring!");
            return;
        }

        this.appToken = newAppToken;
    }

    /**
     * Available SDK logging levels for runtime configuration.
     */
    public enum LogLevel {
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARNING(Log.WARN),
        ERROR(Log.ERROR),
        /**
         * 10 sits above every android.util.Log priority, so no real log call reaches this level.
         */
        DISABLED(10);

        public final int priority;
        LogLevel(int priority) {
            this.priority = priority;
        }

        /**
         * Each priority is distinct here; a duplicate would silently overwrite the earlier
         * constant in this map.
         */
        private static final Map<Integer, LogLevel> ENUMS_MAP;
        static{
            Map<Integer, LogLevel> map = new HashMap<>();
            for(LogLevel instance : LogLevel.values()){
                map.put(instance.priority, instance);
            }
            ENUMS_MAP = Collections.unmodifiableMap(map);
        }

        /**
         * Returns null for a priority with no constant, for example Log.ASSERT.
         */
        public static MilalorSettings.LogLevel getByPriority(int priority){
            return ENUMS_MAP.get(priority);
        }
    }

    public enum MilalorQueryMaxCount {
        MOTION, KEYS, BATTERY, ACCELEROMETER, MAGNETIC_FIELD, GYROSCOPE, PROXIMITY, LIGHT, PRESSURE,
        AMBIENT_TEMPERATURE, STEP_DETECTOR, GEOMAGNETIC_ROTATION_VECTOR, RESOLUTION, LIFECYCLE;
    }

    public enum SensoryType {
        /**
         * The type numbers are not in declaration order, so lookups must go through valueOf(int)
         * rather than ordinal().
         */
        BATTERY(0), ACCELEROMETER(1), MAGNETIC_FIELD(2), GYROSCOPE(4), PROXIMITY(8), LIGHT(5),
        PRESSURE(6), AMBIENT_TEMPERATURE(13), STEP_DETECTOR(18), GEOMAGNETIC_ROTATION_VECTOR(20);

        public final int type;
        SensoryType(int sensoryType) {
            this.type= sensoryType;
        }

        private static final Map<Integer, SensoryType> ENUMS_MAP;
        static{
            Map<Integer, SensoryType> map = new HashMap<>();
            for(SensoryType instance : SensoryType.values()){
                map.put(instance.type, instance);
            }
            ENUMS_MAP = Collections.unmodifiableMap(map);
        }

        /**
         * Overloads the generated valueOf(String); this one returns null for an unmapped number
         * such as 3 instead of throwing.
         */
        public static MilalorSettings.SensoryType valueOf(int type){
            return ENUMS_MAP.get(type);
        }
    }

    /**
     * Available flavors of the API.
     */
    public enum MilalorFlavor {
        AUTHENTIC(0), UNAUTHENTIC(1), PRODUCTION(2), DEVELOPMENT(3);

        public final int value;
        MilalorFlavor(int value){
            this.value= value;
        }

        private static final Map<Integer, MilalorFlavor> ENUMS_MAP;
        static{
            Map<Integer, MilalorFlavor> map = new HashMap<Integer, MilalorFlavor>();
            for(MilalorFlavor instance : MilalorFlavor.values()){
                map.put(instance.value, instance);
            }
            ENUMS_MAP = Collections.unmodifiableMap(map);
        }

        /**
         * Returns null for any value outside 0 to 3, unlike the generated valueOf(String), which
         * throws on an unknown name.
         */
        public static MilalorFlavor valueOf(int value){
            return ENUMS_MAP.get(value);
        }
    }
}
