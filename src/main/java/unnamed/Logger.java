/*
 * Provides named loggers whose methods all funnel into write, tagged "Milalor/" plus the name.
 * write checks the level held in Defaults before doing anything else, so a filtered message is
 * never formatted. Several methods are aliases of one another: d for debug, notice for info,
 * warning for warn, and the two-argument error for exception.
 */
package unnamed;

import android.util.Log;

/**
 * Writes to the Android log under "Milalor/name", filtered by the level in {@link Defaults}.
 * Messages are formatted with String.format when arguments are given.
 */
public final class Logger {
    public final String name;

    public Logger(final String name) {
        // For example, the name "Network" gives the log tag "Milalor/Network".
        this.name = "Milalor/" + name;
    }

    private void write(final int priority, final String tag, final String format, final Object... args) {
        // The level is checked before formatting, so messages below the current priority cost
        // nothing beyond the call.
        if (!Defaults.isLoggable(priority)) {
            return;
        }
        // With no arguments the format string is logged as is, so a "%" in a plain message is
        // safe; with arguments, a mismatched format throws IllegalFormatException.
        String message = args.length == 0 ? format : String.format(Defaults.LOCALE, format, args);
        // The caller's tag becomes a prefix of the message, because the Android log tag is taken
        // by the logger's own name.
        Log.println(priority, name, tag + ": " + message);
    }

    public void verbose(final String tag, final String format, final Object... args) {
        write(Log.VERBOSE, tag, format, args);
    }

    public void debug(final String tag, final String format, final Object... args) {
        write(Log.DEBUG, tag, format, args);
    }

    public void d(final String tag, final String format, final Object... args) {
        write(Log.DEBUG, tag, format, args);
    }

    public void info(final String tag, final String format, final Object... args) {
        write(Log.INFO, tag, format, args);
    }

    /**
     * A notice is an informational message that the developer should not miss; it logs as INFO.
     */
    public void notice(final String tag, final String format, final Object... args) {
        // Uses the same INFO priority as info, so the level filter treats both alike.
        write(Log.INFO, tag, format, args);
    }

    public void warn(final String tag, final String format, final Object... args) {
        write(Log.WARN, tag, format, args);
    }

    public void warning(final String tag, final String format, final Object... args) {
        write(Log.WARN, tag, format, args);
    }

    public void error(final String tag, final String format, final Object... args) {
        write(Log.ERROR, tag, format, args);
    }

    public void error(final String tag, final Throwable throwable) {
        exception(tag, throwable);
    }

    public void exception(final String tag, final Throwable throwable) {
        // The stack trace is passed as a format with no arguments, so any "%" inside it is not
        // interpreted.
        write(Log.ERROR, tag, Log.getStackTraceString(throwable));
    }
}
