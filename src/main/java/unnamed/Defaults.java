package unnamed;

import com.milalor.mobile.sdk.MilalorSettings;

import java.util.Locale;

/**
 * Shared defaults of the SDK: the locale used for formatting and the log level that every
 * {@link Logger} obeys.
 */
public final class Defaults {
    public static final Locale LOCALE = Locale.US;

    /**
     * Priority below which nothing is logged; INFO until the settings give another level.
     */
    public static volatile int logPriority = MilalorSettings.LogLevel.INFO.priority;

    private Defaults() {
    }

    public static void setLogLevel(final MilalorSettings.LogLevel logLevel) {
        if (logLevel != null) {
            logPriority = logLevel.priority;
        }
    }

    public static boolean isLoggable(final int priority) {
        return priority >= logPriority;
    }

    public static Logger getLogger(final String name) {
        return new Logger(name);
    }
}
