/*
 * Base for table accessors that convert one entity type to and from database rows.
 */
package as.leap.internal.database;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class BaseDao<T extends BaseEntity> {

    protected abstract T fromCursor(Cursor cursor);

    protected abstract ContentValues toContentValues(T entity);

}
