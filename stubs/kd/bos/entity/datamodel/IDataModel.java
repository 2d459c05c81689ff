// Stand-in for the host platform's form data model: header fields and entry rows of one data entity, a current row per entry.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    /** A header field, or an entry field on the entry's current row. */
    Object getValue(String key);

    /** Sets a header field, or an entry field on the entry's current row. */
    void setValue(String key, Object value);

    /** Sets an entry field on a row. */
    void setValue(String key, Object value, int rowIndex);

    /** Sets a sub-entry field on a row under a row of the parent entry. */
    void setValue(String key, Object value, int rowIndex, int parentRowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    /** The row, or null when there is no such row. */
    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    /** The current row of an entry, -1 when it has none. */
    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int rowIndex);

    /** Adds a row at the end, makes it current and returns its index. */
    int createNewEntryRow(String entryKey);

    void deleteEntryRow(String entryKey, int rowIndex);

    /** Removes all rows of an entry. */
    void deleteEntryData(String entryKey);

    void beginInit();

    void endInit();

    /** Keeps the model's present data as the page's cached copy. */
    void updateCache();
}
