// Stand-in for the host platform's mobile bill view: a bill view whose entries show as card entries.
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;

public class MobileBillView extends BillView {

    public MobileBillView(BillShowParameter showParameter) {
        super(showParameter);
    }

    public MobileBillView(BillShowParameter showParameter, DynamicObject bill) {
        super(showParameter, bill);
    }

    @Override
    protected EntryGrid createEntryControl(String entryKey) {
        return new CardEntry(entryKey);
    }
}
