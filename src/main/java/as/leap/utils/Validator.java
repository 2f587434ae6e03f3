/*
 * Argument checks that throw unchecked exceptions, plus a parser that turns a JSON error body into
 * an LASException. The assertions return normally only when the check passes, so callers place
 * them before using the value.
 */
package as.leap.utils;

import android.text.TextUtils;

import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.exception.LASServerException;
import as.leap.exception.LASTimeoutException;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Validator {

    private static final String tag = Validator.class.getName();

    public static void assertNotNull(Object obj, String name) {
        assertNotNull(obj, name, false);
    }

    /**
     * check if the given object is null (or empty, unless allowed), if so,
     * throw a NullPointerException
     * 
     * @param obj
     */
    @SuppressWarnings("rawtypes")
    public static void assertNotNull(Object obj, String name, boolean allowEmpty) {
        // isNull doubles as the empty flag. message is set once: to the missing text for null,
        // otherwise to the empty text.
        boolean isNull = false;
        String message = null;
        if (obj == null) {
            isNull = true;
            message = "cannot be missing.";
        }

        // Only String, Collection and Map can count as empty; any other non-null object passes.
        // For example, an empty list with allowEmpty false and name items throws
        // NullPointerException with "items cannot be empty".
        if (!isNull && !allowEmpty) {
            if (obj instanceof String) {
                String str = (String) obj;
                isNull = "".equals(str);
                message = message == null && isNull ? "cannot be empty" : message;
            } else if (obj instanceof Collection) {
                Collection c = (Collection) obj;
                isNull = c.isEmpty();
                message = message == null && isNull ? "cannot be empty" : message;
            } else if (obj instanceof Map) {
                Map m = (Map) obj;
                isNull = m.isEmpty();
                message = message == null && isNull ? "cannot be empty" : message;
            }
        }

        if (isNull) {
            throw new NullPointerException(name + " " + message);
        }
    }

    public static void assertIsPositiveNumber(Number number, String name) {
        // Compared as a double, so 0.0001 passes while 0 or -3 throw.
        double doubleValue = number.doubleValue();
        if (doubleValue <= 0) {
            throw new RuntimeException(name + " can not be less than or equal to 0.");
        }
    }

    public static void assertIsPositiveNumberOrZero(Number number, String name) {
        double doubleValue = number.doubleValue();
        if (doubleValue < 0) {
            throw new RuntimeException(name + " can not be negative number.");
        }
    }

    public static void assertTrue(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static void assertNotLargerThan(int left, int rightValue, String paramName) {
        if (left > rightValue) {
            throw new IllegalArgumentException(paramName + " can not be larger than " + rightValue);
        }
    }

    /**
     * There are three outcomes. If errorMessage and errorCode are both non-empty, it returns an
     * LASException with those values. If exactly one is present, it returns code -1 with a generic
     * message. If neither is present, it returns null. optString yields an empty string for absent
     * keys, which is how absence is detected.
     */
    public static LASException validate(JSONObject jsonObj) {
        LASException ex = null;
        final String errorMsg = jsonObj.optString("errorMessage");
        final String errorCode = jsonObj.optString("errorCode");
        if (TextUtils.isEmpty(errorMsg) || TextUtils.isEmpty(errorCode)) {
            if (!TextUtils.isEmpty(errorMsg) || !TextUtils.isEmpty(errorCode)) {
                return new LASException(-1, "UnKnown error occurs.");
            }
        } else {
            try {
                // errorCode must be numeric here. A value such as "abc" throws JSONException,
                // which is rethrown through LASExceptionHandler.
                int code = jsonObj.getInt("errorCode");
                String message = jsonObj.getString("errorMessage");
                ex = new LASException(code, message);
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }
        return ex;
    }

    public boolean isTimeoutException(LASException e) {
        return e instanceof LASTimeoutException;
    }

    /**
     * Code 100 on a server exception is treated as a connection failure.
     */
    public boolean isConnectException(LASException e) {
        return e instanceof LASServerException && 100 == e.getCode();
    }

}
