/*
 * Forwards log calls to Android's logcat by priority; priorities other than VERBOSE through ERROR,
 * such as ASSERT, print nothing.
 */
package as.leap;

import android.util.Log;

import as.leap.exception.LASException;

public class ConsoleLogNode implements LogNode {

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        switch (priority) {
            case Log.VERBOSE:
                android.util.Log.v(tag, msg);
                break;
            case Log.DEBUG:
                android.util.Log.d(tag, msg);
                break;
            case Log.INFO:
                android.util.Log.i(tag, msg);
                break;
            case Log.WARN:
                android.util.Log.w(tag, msg);
                break;
            case Log.ERROR:
                // The throwable is used only at ERROR. An LASException logs its own message in
                // place of msg and with no stack trace, and any failure while logging is
                // swallowed.
                if (tr == null) {
                    android.util.Log.e(tag, msg);
                } else {
                    try {
                        if (tr instanceof LASException) {
                            android.util.Log.e(tag, tr.getMessage());
                        } else {
                            android.util.Log.e(tag, msg, tr);
                        }
                    } catch (Exception e) {
                    }
                }
                break;

        }
    }
}
