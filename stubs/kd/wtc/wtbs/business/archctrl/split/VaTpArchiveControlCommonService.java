// Stand-in for the product's archive control of leave bills: whether entries still lie in open
// (unarchived) periods. The stand-in archives no periods, so every entry is in storage. An entry is
// split at the versions of the bill's attendance file.
package kd.wtc.wtbs.business.archctrl.split;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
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

    /**
     * The bill's entry at the index cut at the versions of its attendance file: a segment per version
     * the entry spans, in date order; a cut side takes the version's first or last day, a full day.
     */
    public List<ArchiveControlSplitData> getSplitDataListFormBill(DynamicObject bill, int entryIndex, VaBillEntityProp prop) {
        DynamicObject entry = bill.getDynamicObjectCollection(prop.getEntryKey()).get(entryIndex);
        Date start = entry.getDate(prop.getStartDateKey());
        Date end = entry.getDate(prop.getEndDateKey());
        String day = WtcTimeRangeBtnTypeEnum.DAY.value;
        List<ArchiveControlSplitData> segments = new ArrayList<>();
        for (DynamicObject version : new HRBaseServiceHelper("wtp_attfilebase").query(
                new QFilter[] {new QFilter("boid", "=", bill.getLong("attfile.id"))}, "bsed asc")) {
            Date from = version.getDate("bsed");
            Date to = version.getDate("bsled");
            boolean cutStart = from != null && from.after(start);
            boolean cutEnd = to != null && to.before(WTCDateUtils.getZeroDate(end));
            if ((to == null || !to.before(WTCDateUtils.getZeroDate(start))) && (from == null || !from.after(end))) {
                segments.add(new ArchiveControlSplitData(cutStart ? from : start, cutEnd ? to : end,
                        cutStart ? day : entry.getString("entrystartmethod"), cutEnd ? day : entry.getString("entryendmethod")));
            }
        }
        return segments;
    }
}
