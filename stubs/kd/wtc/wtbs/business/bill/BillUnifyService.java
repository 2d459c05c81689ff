// Stand-in for the product's bill helpers: the current user's employee ("hrpi_employee" rows by
// "user"), and an entry row's operations by its flag.
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BillUnifyService {

    /** The current user's employee id, or null. */
    public static Long getEmployeeBoId() {
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee")
                .loadDynamicObject(new QFilter[] {new QFilter("user", "=", RequestContext.get().getCurrUserId())});
        return employee == null ? null : employee.getLong("id");
    }

    /** A row whose flag is set can't be edited or deleted: its row operations are hidden. */
    public static void setBillEntryStatus(IFormView view, String entryKey, String flagField, int rowIndex) {
        if (view.getModel().getEntryRowEntity(entryKey, rowIndex).getBoolean(flagField)) {
            EntryGrid grid = view.getControl(entryKey);
            grid.hideOperateItems("operationcolumnap1", rowIndex, Arrays.asList("deleterow", "editrow"));
        }
    }
}
