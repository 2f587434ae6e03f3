/*
 * Names the event table, which has an eventId column, a campaignId column and _id from
 * BaseColumns.
 */
package as.leap.internal.marketing;

import android.provider.BaseColumns;

public class EventContract {
    public EventContract() {}

    public static class EventEntry implements BaseColumns {
        public static final String TABLE_NAME = "event";
        public static final String COLUMN_EVENT_ID = "eventId";
        public static final String COLUMN_CAMPAIGN_ID = "campaignId";
    }
}
