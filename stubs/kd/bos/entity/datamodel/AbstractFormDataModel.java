// Stand-in for the host platform's form data model: header fields and entry rows of one schema-less data entity.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Header fields live on the entity; entry rows live in its collections (sub-entry rows in a
 * collection of a parent row). An entry field is found on the entry it was declared on
 * (declareEntry, declareSubEntry), else on the entry whose rows already hold it, else on
 * "entryentity".
 */
public abstract class AbstractFormDataModel implements IDataModel {
    public static final String DEFAULT_ENTRY_KEY = "entryentity";

    private final DynamicObject dataEntity;
    private final Map<String, String> fieldEntries = new HashMap<>();
    private final Map<String, String> parentEntries = new HashMap<>();
    private final Map<String, String> baseDataEntities = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean initializing;
    private DynamicObject cachedDataEntity;

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** Declares the fields of an entry of the header (the form's metadata). */
    public void declareEntry(String entryKey, String... fieldKeys) {
        for (String fieldKey : fieldKeys) {
            fieldEntries.put(fieldKey, entryKey);
        }
    }

    /** Declares a sub-entry, the entry whose rows hold it, and its fields. */
    public void declareSubEntry(String subEntryKey, String parentEntryKey, String... fieldKeys) {
        parentEntries.put(subEntryKey, parentEntryKey);
        declareEntry(subEntryKey, fieldKeys);
    }

    /** Declares a base data field and its entity: set by id, it holds the stored row. */
    public void declareBaseData(String fieldKey, String entityName) {
        baseDataEntities.put(fieldKey, entityName);
    }

    private Object resolve(String key, Object value) {
        String entityName = baseDataEntities.get(key);
        return entityName == null || value == null || value instanceof DynamicObject ? value
                : new HRBaseServiceHelper(entityName).loadSingle(value);
    }

    /** Whether the key names an entry: declared, present on the data entity, or "entryentity". */
    public boolean isEntryKey(String key) {
        return DEFAULT_ENTRY_KEY.equals(key) || parentEntries.containsKey(key) || fieldEntries.containsValue(key)
                || key.indexOf('.') < 0 && dataEntity.get(key) instanceof DynamicObjectCollection;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * includeEntry is ignored and the same entity is returned either way, whereas the platform's
     * model with true makes sure entry rows are loaded into the data entity.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        String entryKey = fieldEntries.get(key);
        if (entryKey == null) {
            return dataEntity.get(key);
        }
        DynamicObject row = getEntryRowEntity(entryKey, getEntryCurrentRowIndex(entryKey));
        return row == null ? null : row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entryKey = fieldEntries.get(key);
        if (entryKey == null) {
            dataEntity.set(key, resolve(key, value));
        } else {
            setValue(key, value, getEntryCurrentRowIndex(entryKey));
        }
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entryKey = entryOf(key);
        requireRow(getEntryEntity(entryKey), entryKey, rowIndex).set(key, resolve(key, value));
    }

    @Override
    public void setValue(String key, Object value, int rowIndex, int parentRowIndex) {
        String[] subAndParent = subEntryOf(key, parentRowIndex);
        DynamicObject parentRow = requireRow(getEntryEntity(subAndParent[1]), subAndParent[1], parentRowIndex);
        requireRow(parentRow.getDynamicObjectCollection(subAndParent[0]), subAndParent[0], rowIndex).set(key, resolve(key, value));
    }

    /** A header entry's rows; a sub-entry's rows under the parent entry's current row. */
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String parentKey = parentEntries.get(entryKey);
        if (parentKey == null) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObject parentRow = getEntryRowEntity(parentKey, getEntryCurrentRowIndex(parentKey));
        return parentRow == null ? new DynamicObjectCollection() : parentRow.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    /** The row set current, or the first row when none was set; -1 when the entry has no rows. */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryEntity(entryKey).size();
        Integer current = currentRows.get(entryKey);
        if (current == null) {
            return size > 0 ? 0 : -1;
        }
        return Math.min(current, size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        String parentKey = parentEntries.get(entryKey);
        if (parentKey != null && getEntryRowEntity(parentKey, getEntryCurrentRowIndex(parentKey)) == null) {
            throw new IllegalStateException("no current row of " + parentKey + " to add a " + entryKey + " row to");
        }
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = rows.addNew();
        row.set("seq", rows.size());
        currentRows.put(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    /** Adds one row per row of values given, in order, and returns their indexes. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        int[] indexes = new int[values.getCount()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = createNewEntryRow(entryKey);
            DynamicObject row = getEntryEntity(entryKey).get(indexes[i]);
            for (Map.Entry<String, Object> value : values.getRow(i).entrySet()) {
                row.set(value.getKey(), value.getValue());
            }
        }
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return;
        }
        rows.remove(rowIndex);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).containsProperty("seq")) {
                rows.get(i).set("seq", i + 1);
            }
        }
        Integer current = currentRows.get(entryKey);
        if (current != null && current > rowIndex) {
            currentRows.put(entryKey, current - 1);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    /**
     * This only sets the flag read by isInitializing. The platform's model also stops firing
     * property-change events between beginInit and endInit.
     */
    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    /** Whether the model is between beginInit and endInit. */
    public boolean isInitializing() {
        return initializing;
    }

    @Override
    public void updateCache() {
        cachedDataEntity = (DynamicObject) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(dataEntity));
    }

    /** A copy of the data entity as of the last updateCache, or null. */
    public DynamicObject getCachedDataEntity() {
        return cachedDataEntity;
    }

    private String entryOf(String fieldKey) {
        String declared = fieldEntries.get(fieldKey);
        if (declared != null) {
            return declared;
        }
        for (String name : headerEntries()) {
            if (anyRowHas(dataEntity.getDynamicObjectCollection(name), fieldKey)) {
                return name;
            }
        }
        return DEFAULT_ENTRY_KEY;
    }

    /** {sub-entry key, parent entry key} of a sub-entry field. */
    private String[] subEntryOf(String fieldKey, int parentRowIndex) {
        String declared = fieldEntries.get(fieldKey);
        if (declared != null && parentEntries.containsKey(declared)) {
            return new String[] {declared, parentEntries.get(declared)};
        }
        for (String parentKey : headerEntries()) {
            DynamicObject parentRow = getEntryRowEntity(parentKey, parentRowIndex);
            for (String subKey : parentRow == null ? new ArrayList<String>() : entriesOf(parentRow)) {
                if (anyRowHas(parentRow.getDynamicObjectCollection(subKey), fieldKey)) {
                    return new String[] {subKey, parentKey};
                }
            }
        }
        DynamicObject parentRow = getEntryRowEntity(DEFAULT_ENTRY_KEY, parentRowIndex);
        List<String> subKeys = parentRow == null ? new ArrayList<String>() : entriesOf(parentRow);
        if (subKeys.size() == 1) {
            return new String[] {subKeys.get(0), DEFAULT_ENTRY_KEY};
        }
        throw new IllegalStateException("no sub-entry known for field " + fieldKey + "; declare it with declareSubEntry");
    }

    private List<String> headerEntries() {
        return entriesOf(dataEntity);
    }

    private static List<String> entriesOf(DynamicObject entity) {
        List<String> names = new ArrayList<>();
        for (String name : entity.getPropertyNames()) {
            if (entity.get(name) instanceof DynamicObjectCollection) {
                names.add(name);
            }
        }
        return names;
    }

    private static boolean anyRowHas(DynamicObjectCollection rows, String fieldKey) {
        for (DynamicObject row : rows) {
            if (row.containsProperty(fieldKey)) {
                return true;
            }
        }
        return false;
    }

    private static DynamicObject requireRow(DynamicObjectCollection rows, String entryKey, int rowIndex) {
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            throw new IndexOutOfBoundsException("entry " + entryKey + " has no row " + rowIndex + " (" + rows.size() + " rows)");
        }
        return rows.get(rowIndex);
    }
}
