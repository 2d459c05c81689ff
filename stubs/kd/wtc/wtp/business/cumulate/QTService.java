// Stand-in for the quota engine's quota types: rows of the store's "wtp_qttype".
package kd.wtc.wtp.business.cumulate;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QTService {

    public static List<DynamicObject> queryQtType(List<Long> qtTypeIds) {
        return Arrays.asList(new HRBaseServiceHelper("wtp_qttype").query("id,name",
                new QFilter[] {new QFilter("id", "in", qtTypeIds)}));
    }
}
