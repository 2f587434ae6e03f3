package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One ISO-8601 UTC date format per thread, as in "2015-03-01T08:30:00.000Z".
 */
public class DateFormatThreadLocal extends ThreadLocal<DateFormat> {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own. Locale.US keeps the digits
     * ASCII.
     */
    @Override
    protected DateFormat initialValue() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
