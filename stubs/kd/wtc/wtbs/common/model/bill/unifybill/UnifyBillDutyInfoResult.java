// Stand-in for the product's match of one entry day: its rule rows and base settings.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillDutyInfoResult {
    private Date dutyDate;
    private DynamicObject matchBaseSet;
    private List<DynamicObject> allRuleCalRuleDys;
    private List<DynamicObject> allBaseSetDys;

    public UnifyBillDutyInfoResult(Date dutyDate, DynamicObject matchBaseSet, List<DynamicObject> allRuleCalRuleDys,
                                   List<DynamicObject> allBaseSetDys) {
        this.dutyDate = dutyDate;
        this.matchBaseSet = matchBaseSet;
        this.allRuleCalRuleDys = allRuleCalRuleDys;
        this.allBaseSetDys = allBaseSetDys;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public DynamicObject getMatchBaseSet() {
        return matchBaseSet;
    }

    public List<DynamicObject> getAllRuleCalRuleDys() {
        return allRuleCalRuleDys;
    }

    public List<DynamicObject> getAllBaseSetDys() {
        return allBaseSetDys;
    }
}
