// Stand-in for the host platform's client proxy: values pushed straight to the client's entry cells.
package kd.bos.form;

import kd.bos.form.control.EntryGrid;

public interface IClientViewProxy {

    void setEntryFieldValue(EntryGrid entryGrid, String fieldKey, int row, Object value);
}
