/*
 * Base for records turned into JSON and wrapped in a version 2.0 cache entry.
 */
package as.leap;

import java.math.BigDecimal;

import org.json.JSONObject;

public abstract class EventuallyDTO {

    protected long toSeconds(long millis) {
        // The 2 is BigDecimal's ceiling rounding mode at scale 0, so 1000 ms gives 1 and 1500 ms
        // gives 2.
        return new BigDecimal(millis).divide(new BigDecimal(1000), 2).longValue();
    }

    private ILASCache.Entry buildEntry(String cacheKey, JSONObject jsonObject) {
        ILASCache.Entry entry = ILASCache.Entry.createEntry(cacheKey, "2.0");
        entry.mData = jsonObject.toString();
        return entry;
    }

    public ILASCache.Entry toEntry(String cacheKey) {
        return buildEntry(cacheKey, toJson());
    }

    abstract JSONObject toJson();
}
