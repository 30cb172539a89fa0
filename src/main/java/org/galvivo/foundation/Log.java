package org.galvivo.foundation;

import java.util.Locale;

/**
 * Simple logging manager class - we route all logging via this class, in order to provide
 * the ability to control log usage.
 *
 */

public final class Log {

    /**
     * Log level indicating that all logging should be disabled.
     */
    public final static int LEVEL_DISABLED = 0;

    /**
     * Log level indicating that only errors should be logged.
     */
    public final static int LEVEL_ERRORS_ONLY = 1;

    /**
     * Log level indicating that warning and errors should be logged.
     */
    public final static int LEVEL_ERRORS_AND_WARNINGS = 2;

    /**
     * Log level indicating that debug, warnings and errors should be logged.
     */
    public final static int LEVEL_DEBUG = 3;

    /**
     * Log level indicating that information, debug, warnings and errors should be logged.
     */
    public final static int LEVEL_INFO = 4;

    /**
     * The current log level (messages of a higher level are not logged).
     */
    public static int level = LEVEL_ERRORS_ONLY;

    ///////////////////////////////////////////////////////////////////////////
    //region Static Methods - Logging Operations.
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Log a debug message.
     *
     * @param tag     The log tag - ideally this should be set to the log output source class.
     * @param message The message to log.
     */
    public static void d(String tag, String message) {
        // Levels are ordered by verbosity, so a message passes when the current level is at or
        // above its own; at the default LEVEL_ERRORS_ONLY only errors are written.
        if (Log.level >= LEVEL_DEBUG) {
            android.util.Log.d(tag, "[Debug] " + message);
        }
    }

    /**
     * Log a formatted debug message.
     *
     * @param tag     The log tag - ideally this should be set to the log output source class.
     * @param message The message to log.
     * @param args    msg format args.
     */
    public static void d(String tag, String message, Object... args) {
        if (Log.level >= LEVEL_DEBUG) {
            // Formatting runs only after the level check, so a suppressed message costs no
            // String.format call. Uses the default locale, so numbers may be formatted with
            // locale-specific digits or separators.
            android.util.Log.d(tag, "[Debug] " + String.format(Locale.getDefault(), message, args));
        }
    }

    /**
     * Log an error message.
     *
     * @param tag     The log tag - ideally this should be set to the log output source class.
     * @param message The message to log.
     */
    public static void e(String tag, String message) {
        // Passes at every level except LEVEL_DISABLED (0), because LEVEL_ERRORS_ONLY is 1.
        if (Log.level >= LEVEL_ERRORS_ONLY) {
            android.util.Log.e(tag, "[Error] " + message);
        }
    }

    /**
     * Log a formatted error message.
     *
     * @param tag     The log tag - ideally this should be set to the log output source class.
     * @param message The message to log.
     * @param args    msg format args.
     */
    public static void e(String tag, String message, Object... args) {
        if (Log.level >= LEVEL_ERRORS_ONLY) {
            // A mismatch between the format string and args throws IllegalFormatException here
            // rather than being logged.
            android.util.Log.e(tag, "[Error] " + String.format(Locale.getDefault(), message, args));
        }
    }

    /**
     * Log an information message.
     *
     * @param tag     The log tag - ideally this should be set to the log output source class.
     * @param message The message to log.
     */
    public static void i(String tag, String message) {
        // Info is the most verbose level (4), above debug (3), so only LEVEL_INFO enables these
        // messages.
        if (Log.level >= LEVEL_INFO) {
            android.util.Log.i(tag, "[Info] " + message);
        }
    }

    /**
     * Log a formatted information message.
     *
     * @param tag     The log tag - ideally this should be set to the log output source class.
     * @param message The message to log.
     * @param args    msg format args.
     */
    public static void i(String tag, String message, Object... args) {
        if (Log.level >= LEVEL_INFO) {
            android.util.Log.i(tag, "[Info] " + String.format(Locale.getDefault(), message, args));
        }
    }

    /**
     * Log a warning message.
     *
     * @param tag     The log tag - ideally this should be set to the log output source class.
     * @param message The message to log.
     */
    public static void w(String tag, String message) {
        // Warnings need level 2 or more; at level 1 they are dropped while errors still pass.
        if (Log.level >= LEVEL_ERRORS_AND_WARNINGS) {
            android.util.Log.w(tag, "[Warning] " + message);
        }
    }

    /**
     * Log a formatted warning message.
     *
     * @param tag     The log tag - ideally this should be set to the log output source class.
     * @param message The message to log.
     * @param args    Format args
     */
    public static void w(String tag, String message, Object... args) {
        if (Log.level >= LEVEL_ERRORS_AND_WARNINGS) {
            android.util.Log.w(tag, "[Warning] " + String.format(Locale.getDefault(), message, args));
        }
    }

    //endregion
    ///////////////////////////////////////////////////////////////////////////
    //region Public Static Properties - Logging Controls.
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The current log level.
     *
     * @return The {@link Log#LEVEL_ERRORS_ONLY}, {@link Log#LEVEL_ERRORS_AND_WARNINGS} or
     * {@link Log#LEVEL_DEBUG} (etc) log level.
     */
    public static int getLevel() {
        return Log.level;
    }

    /**
     * Set the current log level.
     *
     * @param value The {@link Log#LEVEL_ERRORS_ONLY}, {@link Log#LEVEL_ERRORS_AND_WARNINGS} or
     *              {@link Log#LEVEL_DEBUG} (etc) log level.
     */
    public static void setLevel(int value) {
        // No range check: values below 0 disable everything, and values above LEVEL_INFO behave
        // like LEVEL_INFO.
        Log.level = value;
    }

    //endregion
}
