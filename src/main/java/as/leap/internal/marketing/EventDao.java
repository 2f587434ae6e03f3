/*
 * Stores and reads rows of the event table, which pair an event id with a campaign id, through the
 * shared MarketingDbHelper. Each write has one form that opens the helper's writable database and
 * one that takes a caller's database handle. toContentValues and fromCursor convert between
 * EventEntity and table rows for the insert and find paths.
 */
package as.leap.internal.marketing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import as.leap.internal.database.BaseDao;
import as.leap.internal.database.NotNullContentValues;

public class EventDao extends BaseDao<EventEntity> {
    private MarketingDbHelper dbHelper;

    public EventDao(Context context, MarketingDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * A null where clause deletes every row of the event table.
     */
    public void clearForTest(){
        dbHelper.getWritableDatabase().delete(MarketingDbHelper.TABLE_EVENT,null,null);
    }

    public long insert(EventEntity data) {
        return this.insert(dbHelper.getWritableDatabase(), data);
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the row, for example when its eventId or
     * campaignId already exists under the table's UNIQUE constraints.
     */
    public long insert(SQLiteDatabase db, EventEntity data) {
        long _id = db.insert(MarketingDbHelper.TABLE_EVENT, null, toContentValues(data));
        return _id;
    }

    public long insertOrUpdate(EventEntity data) {
        return this.insertOrUpdate(dbHelper.getWritableDatabase(), data);
    }

    /**
     * Tries the insert first. CONFLICT_IGNORE makes a UNIQUE clash return -1 instead of throwing,
     * and then the row with the same eventId is updated. On that path the result is the count of
     * updated rows, not a row id, so it is 1 when one row matches.
     */
    public long insertOrUpdate(SQLiteDatabase db, EventEntity data) {
        ContentValues values = this.toContentValues(data);
        String whereClause = MarketingDbHelper.EVENT_COL_EVENT_ID + " = ? ";
        String[] whereArgs = new String[]{data.getEventId()};
        long _id = db.insertWithOnConflict(MarketingDbHelper.TABLE_EVENT, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (_id == -1) {
            _id = db.update(MarketingDbHelper.TABLE_EVENT, values, whereClause, whereArgs);
        }
        return _id;
    }

    /**
     * Returns null for a null eventId or when no row matches. Otherwise it returns the first
     * matching row, and there is at most one because eventId is UNIQUE.
     */
    public EventEntity find(String eventId) {
        EventEntity entity = null;
        if(eventId != null){
            Cursor cursor = dbHelper.getReadableDatabase().query(MarketingDbHelper.TABLE_EVENT,
                    null,
                    MarketingDbHelper.EVENT_COL_EVENT_ID + " = ?",
                    new String[]{eventId}, null, null, null);
            // The cursor is closed after reading.
            try {
                if (cursor.moveToNext()) {
                    entity = fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return entity;
    }

    @Override
    protected EventEntity fromCursor(Cursor cursor) {
        // Columns are looked up by name, so the query must select them. find passes a null column
        // list, which selects all of them.
        return EventEntity.create(
                cursor.getLong(cursor.getColumnIndex(MarketingDbHelper.EVENT_COL_ID)),
                cursor.getString(cursor.getColumnIndex(MarketingDbHelper.EVENT_COL_EVENT_ID)),
                cursor.getString(cursor.getColumnIndex(MarketingDbHelper.EVENT_COL_CAMPAIGN_ID))
        );
    }


    @Override
    protected ContentValues toContentValues(EventEntity data) {
        // _id is not put, so SQLite assigns it through AUTOINCREMENT on insert, and an update
        // leaves it unchanged.
        NotNullContentValues contentValues = new NotNullContentValues();
        contentValues.putStringIfNotNull(MarketingDbHelper.EVENT_COL_EVENT_ID, data.getEventId());
        contentValues.putStringIfNotNull(MarketingDbHelper.EVENT_COL_CAMPAIGN_ID, data.getCampaignId());
        return contentValues.getValues();
    }

}
