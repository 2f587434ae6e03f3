/*
 * Wraps ContentValues so callers add a column only when a value is present, which leaves absent
 * columns out of an insert or update entirely. A primitive argument is autoboxed and is therefore
 * never null, so it is always written.
 */
package as.leap.internal.database;

import android.content.ContentValues;

import as.leap.utils.LASUtils;

public class NotNullContentValues {

    private ContentValues values;

    public NotNullContentValues() {
        values = new ContentValues();
    }

    public void putStringIfNotNull(String key, String value) {
        if (LASUtils.isNotNullAndNotEmpty(value)) {
            values.put(key, value);
        }
    }

    public void putInt(String key, Integer value){
        values.put(key, value);
    }

    public void putLongIfNotNull(String key, Long value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    public void putFloatIfNotNull(String key, Float value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    public void putIntIfNotNull(String key, Integer value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    public ContentValues getValues() {
        return values;
    }
}
