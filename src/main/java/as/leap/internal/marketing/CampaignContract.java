/*
 * Names the campaign table and its columns for CampaignDao.
 */
package as.leap.internal.marketing;

import android.provider.BaseColumns;

public class CampaignContract {
    /**
     * One row per campaign, looked up by campaignId, plus the _id column from BaseColumns, which
     * CampaignDao.fromCursor reads as the local id.
     */
    public static class CampgaignEntry implements BaseColumns {
        /**
         * fromCursor reads these names back, so renaming one here changes both the writes and
         * the reads.
         */
        public static final String TABLE_NAME = "campaign";
        public static final String COLUMN_CAMPAIGN_ID = "campaignId";
        public static final String COLUMN_CREATIVE_ID = "creativeId";
        public static final String COLUMN_VISIBILITY = "visibility";
        public static final String COLUMN_START = "start";
        public static final String COLUMN_END = "end";
        public static final String COLUMN_SCHEDULING = "scheduling";
        public static final String COLUMN_TARGET_PER = "targetPer";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_META_DATA = "metaData";
        public static final String COLUMN_PERCENT = "percent";
        public static final String COLUMN_TARGET_EVENT = "targetEvent";
        public static final String COLUMN_TITLE = "title";
    }
}
