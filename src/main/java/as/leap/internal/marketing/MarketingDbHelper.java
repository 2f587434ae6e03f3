/*
 * Defines the local SQLite schema behind the marketing code: a campaign table and an event table,
 * plus public name constants that the DAOs use to build queries and read cursors. Android calls
 * onCreate when the database file is first created and onUpgrade when DATABASE_VERSION grows. The
 * upgrade drops both tables and recreates them, discarding every stored row.
 */
package as.leap.internal.marketing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import as.leap.LASLog;

public class MarketingDbHelper extends SQLiteOpenHelper {
    private static final String TAG = MarketingDbHelper.class.getName();

    /**
     * Raising this number makes the next open run onUpgrade, which wipes both tables.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "LAS_INAPP_MESSAGE.db";

    public final static String TABLE_CAMPAIGN = "campaign";
    public final static String CAMPAIGN_COL_ID = "_id";
    public final static String CAMPAIGN_COL_CAMPAIGN_ID = "campaignId";
    public final static String CAMPAIGN_COL_CREATIVE_ID = "creativeId";
    public final static String CAMPAIGN_COL_START = "start";
    public final static String CAMPAIGN_COL_END = "end";
    public final static String CAMPAIGN_COL_SCHEDULING = "scheduling";
    public final static String CAMPAIGN_COL_TARGET_PER = "targetPer";
    public final static String CAMPAIGN_COL_META_DATA = "metaData";
    public final static String CAMPAIGN_COL_TITLE = "title";
    public final static String CAMPAIGN_COL_TYPE = "type";
    public final static String CAMPAIGN_COL_VISIBILITY = "visibility";
    public final static String CAMPAIGN_COL_TARGET_EVENT = "targetEvent";
    public final static String CAMPAIGN_COL_PERCENT = "percent";

    /**
     * The arguments fill the placeholders in order: the table name first, then one column for each
     * line of the template. Adding a column therefore needs a matching template line and argument
     * at the same position. campaignId is UNIQUE, and start and end are declared LONG, which
     * SQLite gives NUMERIC affinity.
     */
    private final static String CREATE_CAMPAIGN_TABLE = String.format("CREATE TABLE %s (" +
                    "%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "%s TEXT UNIQUE," +
                    "%s TEXT," +
                    "%s LONG," +
                    "%s LONG," +
                    "%s TEXT," +
                    "%s INTEGER," +
                    "%s TEXT," +
                    "%s TEXT," +
                    "%s TEXT," +
                    "%s INTEGER," +
                    "%s TEXT," +
                    "%s INTEGER" +
                    ")",
            TABLE_CAMPAIGN,
            CAMPAIGN_COL_ID,
            CAMPAIGN_COL_CAMPAIGN_ID,
            CAMPAIGN_COL_CREATIVE_ID,
            CAMPAIGN_COL_START,
            CAMPAIGN_COL_END,
            CAMPAIGN_COL_SCHEDULING,
            CAMPAIGN_COL_TARGET_PER,
            CAMPAIGN_COL_META_DATA,
            CAMPAIGN_COL_TITLE,
            CAMPAIGN_COL_TYPE,
            CAMPAIGN_COL_VISIBILITY,
            CAMPAIGN_COL_TARGET_EVENT,
            CAMPAIGN_COL_PERCENT
    );

    public final static String TABLE_EVENT = "event";
    public final static String EVENT_COL_ID = "_id";
    public final static String EVENT_COL_EVENT_ID = "eventId";
    public final static String EVENT_COL_CAMPAIGN_ID = "campaignId";

    /**
     * Both eventId and campaignId are UNIQUE, so an insert that repeats either value conflicts.
     * EventDao.insertOrUpdate depends on that conflict to fall back to an update.
     */
    private final static String CREATE_EVENT_TABLE = String.format("CREATE TABLE %s (" +
                    "%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "%s TEXT UNIQUE," +
                    "%s TEXT UNIQUE)",
            TABLE_EVENT, EVENT_COL_ID, EVENT_COL_EVENT_ID, EVENT_COL_CAMPAIGN_ID
    );

    public MarketingDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CAMPAIGN_TABLE);
        db.execSQL(CREATE_EVENT_TABLE);
        // Only the campaign statement is logged.
        LASLog.i(TAG, "Create Database:" + "\n" + CREATE_CAMPAIGN_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMPAIGN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
        // Recreates both tables, empty, with the current schema.
        this.onCreate(db);
    }

}
