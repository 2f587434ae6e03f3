/*
 * Reads and writes campaign rows through a MarketingDbHelper. Writes start from either a Campaign
 * (server data, through campaignToContentValues) or a CampaignEntity (through toContentValues).
 * Both findAll methods return CampaignEntity objects built by fromCursor. The list form of
 * insertOrUpdate runs all its rows in one transaction. findAll either fetches every row or only
 * the rows whose campaignId is in a given list.
 */
package as.leap.internal.marketing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import as.leap.internal.database.BaseDao;
import as.leap.internal.database.NotNullContentValues;
import as.leap.internal.marketing.CampaignContract.CampgaignEntry;

import java.util.ArrayList;
import java.util.List;

public class CampaignDao extends BaseDao<CampaignEntity> {
    private static final String logTag = CampaignDao.class.getName();

    private MarketingDbHelper dbHelper;

    public CampaignDao(Context context, MarketingDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Deletes every row of the campaign table, since a null where clause matches all rows.
     */
    public void clearForTest() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(CampgaignEntry.TABLE_NAME, null, null);
    }

    public long insert(CampaignEntity entity) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return insert(db, entity);
    }

    /**
     * Takes the database from the caller so it can run inside a transaction the caller already
     * holds. The result is the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long insert(SQLiteDatabase db, CampaignEntity entity) {
        ContentValues values = toContentValues(entity);
        return db.insert(CampgaignEntry.TABLE_NAME, null, values);
    }

    public long insertOrUpdate(Campaign campaign) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return insertOrUpdate(db, campaign);
    }

    /**
     * Tries an insert first. When insertWithOnConflict returns -1, meaning the row was ignored on
     * a conflict or the insert failed, it updates the rows whose campaignId equals the campaign's
     * objectId with the same values. The result is therefore a row id after an insert but a count
     * of updated rows after the fallback. On update, a string field that putStringIfNotNull
     * skipped leaves the stored value unchanged.
     */
    public long insertOrUpdate(SQLiteDatabase db, Campaign campaign) {
        ContentValues values = campaignToContentValues(campaign);
        String whereClause = CampgaignEntry.COLUMN_CAMPAIGN_ID + " = ? ";
        String[] whereArgs = {campaign.getObjectId()};

        long rowId = db.insertWithOnConflict(CampgaignEntry.TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);

        if (rowId == -1) {
            rowId = db.update(CampgaignEntry.TABLE_NAME, values, whereClause, whereArgs);
        }
        return rowId;
    }

    public void insertOrUpdate(List<Campaign> campaigns) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // If any insertOrUpdate throws, setTransactionSuccessful is never reached, and
        // endTransaction rolls back every write made for the list.
        db.beginTransaction();
        try {
            for (Campaign campaign : campaigns) {
                insertOrUpdate(db, campaign);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<CampaignEntity> findAll() {
        List<CampaignEntity> campaigns = new ArrayList<CampaignEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] columns = {CampgaignEntry.COLUMN_CAMPAIGN_ID};

        // A null projection returns all columns, which fromCursor needs because it looks up every
        // column by name.
        Cursor cursor = db.query(
                CampgaignEntry.TABLE_NAME,   // The table to query
                null,             // The columns to return
                null,                  // The columns for the WHERE clause
                null,              // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                null // The sort order
        );

        try {
            while (cursor.moveToNext()) {
                CampaignEntity campaignEntity = fromCursor(cursor);
                campaigns.add(campaignEntity);
            }
        } finally {
            // Closed in finally so the cursor is released even if fromCursor throws.
            cursor.close();
        }

        return campaigns;
    }

    public List<CampaignEntity> findAll(List<Campaign> campaigns) {
        List<CampaignEntity> campaignEntities = new ArrayList<CampaignEntity>();

        // An empty list must return here. Otherwise deleteCharAt would remove the "(" itself and
        // the clause would become "campaignId IN )".
        if (campaigns == null || campaigns.isEmpty()) {
            return campaignEntities;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] columns = {CampgaignEntry.COLUMN_CAMPAIGN_ID};

        StringBuilder builderInSql = new StringBuilder();
        String[] selectionArgs = new String[campaigns.size()];
        int argIndex = 0;

        builderInSql.append("(");

        // Adds one placeholder per campaign and binds the ids as arguments. For three campaigns
        // the clause becomes campaignId IN (?,?,?) once deleteCharAt drops the trailing comma.
        // String.valueOf binds a null objectId as the text "null".
        for (Campaign campaign : campaigns) {
            builderInSql.append("?");
            builderInSql.append(",");
            selectionArgs[argIndex++] = String.valueOf(campaign.getObjectId());
        }

        builderInSql.deleteCharAt(builderInSql.length() - 1);
        builderInSql.append(")");

        String sql = CampgaignEntry.COLUMN_CAMPAIGN_ID + " IN " + builderInSql.toString();

        Cursor cursor = db.query(
                CampgaignEntry.TABLE_NAME,   // The table to query
                null,             // The columns to return
                sql,                  // The columns for the WHERE clause
                selectionArgs,              // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                null // The sort order
        );

        try {
            while (cursor.moveToNext()) {
                CampaignEntity campaignEntity = fromCursor(cursor);
                campaignEntities.add(campaignEntity);
            }
        } finally {
            cursor.close();
        }

        return campaignEntities;
    }

    /**
     * Reads each column by name rather than by position, so the table's column order does not
     * matter. The arguments to CampaignEntity.create follow that method's own order.
     */
    @Override
    protected CampaignEntity fromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));

        String campaignId = cursor.getString(
                cursor.getColumnIndex(CampgaignEntry.COLUMN_CAMPAIGN_ID));

        String creativeId = cursor.getString(
                cursor.getColumnIndex(CampgaignEntry.COLUMN_CREATIVE_ID));

        long start = cursor.getLong(
                cursor.getColumnIndex(CampgaignEntry.COLUMN_START));

        long end = cursor.getLong(
                cursor.getColumnIndex(CampgaignEntry.COLUMN_END));

        String scheduling = cursor.getString(
                cursor.getColumnIndex(CampgaignEntry.COLUMN_SCHEDULING));

        int targetPer = cursor.getInt(
                cursor.getColumnIndex(CampgaignEntry.COLUMN_TARGET_PER));

        String metaData = cursor.getString(
                cursor.getColumnIndex(CampgaignEntry.COLUMN_META_DATA));

        String title = cursor.getString(
                cursor.getColumnIndex(CampgaignEntry.COLUMN_TITLE));

        String type = cursor.getString(
                cursor.getColumnIndex(CampgaignEntry.COLUMN_TYPE));

        int visibility = cursor.getInt(
                cursor.getColumnIndex(CampgaignEntry.COLUMN_VISIBILITY));

        String targetEvent = cursor.getString(
                cursor.getColumnIndex(CampgaignEntry.COLUMN_TARGET_EVENT));

        int percent = cursor.getInt(
                cursor.getColumnIndex(CampgaignEntry.COLUMN_PERCENT));

        return CampaignEntity.create(id, campaignId, targetPer, creativeId, start, end, metaData,
                scheduling, title, type, visibility, targetEvent, percent);
    }

    /**
     * Used by insert for entities. Start, end, targetPer, visibility and percent are primitives
     * that get autoboxed, so they are always written; string fields are added only when present.
     */
    @Override
    protected ContentValues toContentValues(CampaignEntity entity) {
        NotNullContentValues values = new NotNullContentValues();

        values.putStringIfNotNull(CampgaignEntry.COLUMN_CAMPAIGN_ID, entity.getObjectId());
        values.putStringIfNotNull(CampgaignEntry.COLUMN_CREATIVE_ID, entity.getCreativeId());
        values.putLongIfNotNull(CampgaignEntry.COLUMN_START, entity.getStart());
        values.putLongIfNotNull(CampgaignEntry.COLUMN_END, entity.getEnd());
        values.putStringIfNotNull(CampgaignEntry.COLUMN_SCHEDULING, entity.getScheduling());
        values.putIntIfNotNull(CampgaignEntry.COLUMN_TARGET_PER, entity.getTargetPer());
        values.putStringIfNotNull(CampgaignEntry.COLUMN_META_DATA, entity.getMetaData());
        values.putStringIfNotNull(CampgaignEntry.COLUMN_TITLE, entity.getTitle());
        values.putStringIfNotNull(CampgaignEntry.COLUMN_TYPE, entity.getType());
        values.putIntIfNotNull(CampgaignEntry.COLUMN_VISIBILITY, entity.getVisibility());
        values.putStringIfNotNull(CampgaignEntry.COLUMN_TARGET_EVENT, entity.getTargetEvent());
        values.putIntIfNotNull(CampgaignEntry.COLUMN_PERCENT, entity.getPercent());

        return values.getValues();
    }

    /**
     * Same column mapping as toContentValues but taken from a Campaign: creativeId comes from
     * getTargetCreativeId, and metaData and targetEvent are the JSON text from getMetaDataString
     * and getTargetEventString.
     */
    protected ContentValues campaignToContentValues(Campaign campaign) {
        NotNullContentValues values = new NotNullContentValues();

        values.putStringIfNotNull(CampgaignEntry.COLUMN_CAMPAIGN_ID, campaign.getObjectId());
        values.putStringIfNotNull(CampgaignEntry.COLUMN_CREATIVE_ID, campaign.getTargetCreativeId());
        values.putLongIfNotNull(CampgaignEntry.COLUMN_START, campaign.getStart());
        values.putLongIfNotNull(CampgaignEntry.COLUMN_END, campaign.getEnd());
        values.putStringIfNotNull(CampgaignEntry.COLUMN_SCHEDULING, campaign.getScheduling());
        values.putIntIfNotNull(CampgaignEntry.COLUMN_TARGET_PER, campaign.getTargetPer());
        values.putStringIfNotNull(CampgaignEntry.COLUMN_META_DATA, campaign.getMetaDataString());
        values.putStringIfNotNull(CampgaignEntry.COLUMN_TITLE, campaign.getTitle());
        values.putStringIfNotNull(CampgaignEntry.COLUMN_TYPE, campaign.getType());
        values.putIntIfNotNull(CampgaignEntry.COLUMN_VISIBILITY, campaign.getVisibility());
        values.putStringIfNotNull(CampgaignEntry.COLUMN_TARGET_EVENT, campaign.getTargetEventString());
        values.putIntIfNotNull(CampgaignEntry.COLUMN_PERCENT, campaign.getPercent());

        return values.getValues();
    }
}
