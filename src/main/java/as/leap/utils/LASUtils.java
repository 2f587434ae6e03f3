package as.leap.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import as.leap.LASLog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.ContextImageCache;
import unnamed.DateFormatThreadLocal;

public final class LASUtils {
    private LASUtils() {// prevent initalizing
    }

    /**
     * DateFormat instances are not thread-safe, so each thread gets its own one from this
     * ThreadLocal, and both date methods use that per-thread instance.
     */
    private static ThreadLocal<DateFormat> dateFormat = new DateFormatThreadLocal();

    /**
     * parse the given date string to a date, if the given date string
     * can not be parsed successfully , return null and log the error
     * 
     * @param date date string to be parsed
     * @return the parsed date, or null
     */
    public static Date stringToDate(String date) {
        // Only a ParseException becomes null here; any other exception from parse reaches the
        // caller.
        Date result = null;
        try {
            result = dateFormat.get().parse(date);
        } catch (ParseException e) {
            LASLog.e("could not parse date: " + date);
        }
        return result;
    }

    public static String dateToString(Date date) {
        return dateFormat.get().format(date);
    }

    /**
     * Join given collection into one string
     * 
     * @param collection
     * @return string such as this : "line1,line2,line3"
     */
    public static String joinCollection(Collection<String> collection) {
        return joinCollection(collection, Separator.COMMA.value());
    }

    /**
     * Join given strings into one string, separated by commas
     * 
     * @param objs
     * @return string such as this : "line1,line2,line3"
     */
    public static String joinCollection(String... objs) {
        List<String> list = Arrays.asList(objs);
        return joinCollection(list, Separator.COMMA.value());
    }

    /**
     * Divide the given comma separated String into an array of String
     * 
     * @param str
     * @return
     */
    public static String[] divideCollection(String str) {
        // The limit of -1 keeps trailing empty fields, so "a,,b," gives ["a", "", "b", ""] and ""
        // gives [""].
        return str.split(Separator.COMMA.value(), -1);
    }

    /**
     * Join given collection into one string
     * 
     * @param collection
     * @param separator
     * @return string such as this : "line1<spec>line2<spec>line3"
     */
    public static String joinCollection(Collection<String> collection, String separator) {
        // An empty collection yields "". The separator goes only between elements, never before
        // the first or after the last.
        StringBuilder result = new StringBuilder();
        boolean appendFirst = true;
        for (String s : collection) {
            if (appendFirst) {
                result.append(s);
                appendFirst = false;
            } else {
                result.append(separator);
                result.append(s);
            }
        }
        return result.toString();
    }

    /**
     * Widens to the wider of the two operand types, checked from Double down to Byte, so Integer 2
     * plus Long 3 gives Long 5. Java promotes Short and Byte sums to int, so those cases return an
     * Integer. Any other Number subclass throws.
     */
    public static Number addNumbers(Number x, Number y) {
        if (x instanceof Double || y instanceof Double) {
            return x.doubleValue() + y.doubleValue();
        } else if (x instanceof Float || y instanceof Float) {
            return x.floatValue() + y.floatValue();
        } else if (x instanceof Long || y instanceof Long) {
            return x.longValue() + y.longValue();
        } else if (x instanceof Integer || y instanceof Integer) {
            return x.intValue() + y.intValue();
        } else if (x instanceof Short || y instanceof Short) {
            return x.shortValue() + y.shortValue();
        } else if (x instanceof Byte || y instanceof Byte) {
            return x.byteValue() + y.byteValue();
        }
        throw new RuntimeException("Unknown number type.");
    }

    /**
     * The 36-character UUID string loses its four dashes, leaving 32 hex characters.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace(Separator.DASH.value(), "");
    }

    /**
     * Uses the default locale. A null input gives a null result.
     */
    @SuppressLint("DefaultLocale")
    public static String toLowerCase(String str) {
        if (str == null) {
            return null;
        }
        return str.toLowerCase();
    }

    /**
     * Fill the given number string with given char to some length.
     * 
     * @param value
     * @param count
     * @param fillWith
     * @return
     */
    public static String fillWith(int value, int count, char fillWith) {
        // Pads on the left only, so fillWith(7, 3, '0') gives "007". A value that already has at
        // least count characters is returned unchanged.
        String s = value + "";
        while (s.length() < count) {
            s = fillWith + s;
        }
        return s;
    }

    /**
     * @param value
     * @return the string form of the value, or null
     */
    public static String getString(Object value) {
        if (value != null) return value.toString();
        return null;
    }

    @SuppressWarnings("rawtypes")
    public static boolean isNullOrEmpty(Object obj) {
        // A string of only spaces is not empty. Types other than String, Collection and Map never
        // count as empty.
        if (obj == null)
            return true;
        else if (obj instanceof String)
            return "".equals((String) obj);
        else if (obj instanceof Collection)
            return ((Collection) obj).isEmpty();
        else if (obj instanceof Map)
            return ((Map) obj).isEmpty();
        return false;
    }

    public static boolean isNotNullAndNotEmpty(Object obj) {
        return !isNullOrEmpty(obj);
    }

    public static enum Separator {

        /**
         * DOT and ASTERISK are regex metacharacters, so they need quoting before being passed to
         * String.split.
         */
        COMMA(","), ASTERISK("*"), LINE("\n"), DASH("-"), DOT("."), WAVE("~");
        private String value;

        Separator(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }

    private static RequestQueue imageRequestQueue;

    private static synchronized RequestQueue getImageRequestQueue(Context context) {
        if (imageRequestQueue == null) {
            imageRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return imageRequestQueue;
    }

    /**
     * Get image loader
     */
    public static ImageLoader getImageLoader(Context context) {
        // Every call builds a new image cache, while all loaders share one request queue.
        ImageLoader imageLoader = new ImageLoader(getImageRequestQueue(context), new ContextImageCache(context));
        return imageLoader;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative results to the nearest pixel. For
        // example, 3dp at density 1.5 is 4.5 + 0.5, which gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 5px at density 1.5 is 3.33 + 0.5, which truncates to 3.
        return (int) (pxValue / scale + 0.5f);
    }
}
