// Stand-in for the product's bill helper.
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class BillCommonService {
    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** The app a form plug-in is authorised in: the page's "appid" parameter, else this leave module. */
    public String getAuthAppIdForFormPlugin(IFormView view) {
        String appId = view.getFormShowParameter().getCustomParam("appid");
        return appId == null ? "wtabm" : appId;
    }

    /** The extension fields a change compares too: the page's "extfields" parameter, comma separated. */
    public List<String> getExtFields(IFormView view) {
        String fields = view.getFormShowParameter().getCustomParam("extfields");
        return fields == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(fields.split(",")));
    }

    /** Writes the source's values (entries and id aside) onto the target. */
    public static void writeInfo2Model(DynamicObject source, DynamicObject target) {
        for (String name : source.getPropertyNames()) {
            if (!"id".equals(name) && !(source.get(name) instanceof DynamicObjectCollection)) {
                target.set(name, source.get(name));
            }
        }
    }

    /** Whether the entry was cancelled. */
    public boolean checkEntryCancelStatus(DynamicObject entry) {
        return entry.getBoolean("cancelstatus");
    }

    /** The newest version (latest "bsed", discarded ones aside) of the attendance file, or null. */
    public DynamicObject getAttFileBoTop1(long attFileBoId, UnifyBillApplyAttr attr) {
        DynamicObject[] versions = new HRBaseServiceHelper("wtp_attfilebase").query(new QFilter[] {
            new QFilter("boid", "=", attFileBoId), WTCHisServiceHelper.dataStatusValidQFilter()}, "bsed desc");
        return versions.length == 0 ? null : versions[0];
    }
}
