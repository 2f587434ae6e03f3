/*
 * Every log call funnels into println. It drops a message below the configured level unless
 * debugEnabled is set, fills in a missing message from the throwable, and passes the rest to one
 * shared node. The nested Logger, AndroidLogger and Sdk classes only forward to the static
 * methods, each at a fixed priority.
 */
package as.leap;

import android.util.Log;

/**
 * The SDK's log: every call goes down the LogNode chain (a LogNodeDecorator over a
 * ConsoleLogNode) when its priority reaches LASConfig.getLogLevel(), or always when debug
 * logging is enabled (TestUtils.debug()).
 */
public final class LASLog {

    /**
     * Public and mutable: while it is true, every priority is logged, whatever
     * LASConfig.getLogLevel() returns.
     */
    public static boolean debugEnabled = false;

    /**
     * One chain, built when the class loads and shared by every caller.
     */
    private static final LogNodeDecorator node = new LogNodeDecorator(new ConsoleLogNode());

    private static final String DEFAULT_TAG = "LAS";

    public static final Logger logger = new Logger();
    /**
     * logger and internal are separate instances of the same class and behave alike.
     */
    public static final Logger internal = new Logger();
    public static final AndroidLogger androidLogger = new AndroidLogger();

    private LASLog() {
    }

    private static boolean isLoggable(int priority) {
        // Priorities are android.util.Log constants (VERBOSE 2 up to ERROR 6), so a level equal to
        // Log.WARN lets w and e through and drops v, d and i.
        return debugEnabled || priority >= LASConfig.getLogLevel();
    }

    private static void println(int priority, String tag, String msg, Throwable tr) {
        if (!isLoggable(priority)) {
            return;
        }
        // With no message, the throwable's message is used. When there is no throwable, or its
        // getMessage() is null, the text becomes the string "null".
        if (msg == null) {
            msg = tr == null ? "null" : String.valueOf(tr.getMessage());
        }
        node.println(priority, tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void e(String msg) {
        println(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable tr) {
        println(Log.ERROR, tag, null, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, Throwable tr) {
        e(tag, tr);
    }

    /**
     * A test message, without a tag of its own.
     */
    public static void t(String msg) {
        // Logged at DEBUG under the fixed tag "[TEST]", so it passes the same level check as d.
        println(Log.DEBUG, "[TEST]", msg, null);
    }

    /**
     * Debug messages under a caller's tag.
     */
    public static final class Logger {
        public void log(String tag, String msg) {
            d(tag, msg);
        }
    }

    public static final class AndroidLogger {
        public void debug(String tag, String msg) {
            d(tag, msg);
        }

        public void error(String tag, String msg) {
            e(tag, msg);
        }

        public void error(String tag, Throwable tr) {
            e(tag, tr);
        }

        /**
         * Same as error(tag, tr).
         */
        public void logException(String tag, Throwable tr) {
            e(tag, tr);
        }
    }

    /**
     * The SDK's own traces (analytics sessions and senders).
     */
    public static final class Sdk {
        public static void v(String tag, String msg) {
            LASLog.v(tag, msg);
        }

        public static void d(String tag, String msg) {
            LASLog.d(tag, msg);
        }

        public static void w(String tag, String msg) {
            LASLog.w(tag, msg);
        }
    }
}
