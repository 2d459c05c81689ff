// Stand-in for the host platform's base-data control: the rows of a base-data entity an org may use,
// those it created ("createorg") and those no org created (shared by all).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId).or(new QFilter("createorg", "=", null));
    }
}
