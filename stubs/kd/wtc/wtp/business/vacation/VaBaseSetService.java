// Stand-in for the product's leave base setting service: the person-data items a leave scene rule
// can ask for, by id, from the store's "wtp_vascenerule".
package kd.wtc.wtp.business.vacation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class VaBaseSetService {

    public Map<String, LocaleString> parseVaSceneRule() {
        Map<String, LocaleString> items = new HashMap<>();
        for (DynamicObject item : new HRBaseServiceHelper("wtp_vascenerule").query(new QFilter[0])) {
            items.put(item.getString("id"), item.getLocaleString("name"));
        }
        return items;
    }
}
