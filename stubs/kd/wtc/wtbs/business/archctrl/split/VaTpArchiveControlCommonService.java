// Stand-in for the product's archive control of leave bills: whether entries still lie in open
// (unarchived) periods. The stand-in archives no periods, so every entry is in storage.
package kd.wtc.wtbs.business.archctrl.split;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;

public class VaTpArchiveControlCommonService {
    private static final VaTpArchiveControlCommonService INSTANCE = new VaTpArchiveControlCommonService();

    public static VaTpArchiveControlCommonService getInstance() {
        return INSTANCE;
    }

    /** Whether the entry at the row (every entry for -1) is in storage. */
    public boolean checkAllEntryStorage(IFormView view, IDataModel model, int rowIndex, VaBillEntityProp prop) {
        return true;
    }
}
