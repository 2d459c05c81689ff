// Stand-in for the product's batch bill service.
package kd.wtc.wtbs.business.bill.batchbill;

import java.text.MessageFormat;

import java.util.Arrays;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;

public class BatchBillUnifyService {
    private static final BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    public static BatchBillUnifyService getInstance() {
        return INSTANCE;
    }

    /** Whether the bill still takes part in the step's checks: a bill whose leave was cancelled does not. */
    public boolean isNeedCheck(DynamicObject billDy, UnifyCallChainEnum step) {
        return !billDy.getBoolean("isnotleave");
    }

    /** The message behind the prefix filled with the name of the bill's attendance file. */
    public String handleBatchBillFailMsg(DynamicObject billDy, String failMsg, String prefix) {
        return MessageFormat.format(prefix, billDy.getString("attfilebasef7.textname")) + failMsg;
    }

    /**
     * The row operations of the batch bill's "entryentity": a row on leave can be edited or deleted,
     * a row no longer on leave ("isnotleave") only restored.
     */
    public void setOpLineVisible(IFormView view, IDataModel model) {
        EntryGrid entryGrid = view.getControl("entryentity");
        DynamicObjectCollection rows = model.getEntryEntity("entryentity");
        for (int index = 0; index < rows.size(); index++) {
            boolean notLeave = rows.get(index).getBoolean("isnotleave");
            entryGrid.showOperateItems("operationcolumnap", index, notLeave ? Collections.singletonList("revokecancel") : Arrays.asList("deleterow", "editrow"));
            entryGrid.hideOperateItems("operationcolumnap", index, notLeave ? Arrays.asList("deleterow", "editrow") : Collections.singletonList("revokecancel"));
        }
    }
}
