// Stand-in for the host platform's entry grid: the model's entry rows, selected rows, page index and hidden row operations.
package kd.bos.form.control;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private int pageIndex = 1;
    private final Map<String, Set<String>> hiddenOperateItems = new HashMap<>();

    public EntryGrid(String key) {
        super(key);
    }

    /** The rows of the model's entry. */
    public EntryData getEntryData() {
        return new EntryData(model().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    /** The focused row is the model's current row of the entry. */
    public EntryState getEntryState() {
        return new EntryState(model().getEntryCurrentRowIndex(getKey()));
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** Selects rows; the first one becomes the entry's current row. */
    public void selectRows(int... rows) {
        selectRows = rows.clone();
        if (rows.length > 0) {
            model().setEntryCurrentRowIndex(getKey(), rows[0]);
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void hideOperateItems(String operationColumnKey, int row, Collection<String> itemKeys) {
        hiddenOperateItems.computeIfAbsent(operationColumnKey + "|" + row, key -> new HashSet<>()).addAll(itemKeys);
    }

    public void showOperateItems(String operationColumnKey, int row, Collection<String> itemKeys) {
        Set<String> hidden = hiddenOperateItems.get(operationColumnKey + "|" + row);
        if (hidden != null) {
            hidden.removeAll(itemKeys);
        }
    }

    /** Whether an item of an operation column shows on a row (items show until hidden). */
    public boolean isOperateItemVisible(String operationColumnKey, int row, String itemKey) {
        Set<String> hidden = hiddenOperateItems.get(operationColumnKey + "|" + row);
        return hidden == null || !hidden.contains(itemKey);
    }

    private IDataModel model() {
        if (getView() == null) {
            throw new IllegalStateException("entry control " + getKey() + " is on no view");
        }
        return getView().getModel();
    }
}
