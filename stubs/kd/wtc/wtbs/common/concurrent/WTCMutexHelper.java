// Stand-in for the product's network locks: a lock is a "bos_datalock" row in the store
// (entitykey, operationkey, objectid, user); releasing removes the object's lock for that operation.
package kd.wtc.wtbs.common.concurrent;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WTCMutexHelper {

    /** Whether a lock was held and is now released. */
    public static boolean release(String entityNumber, String operationKey, String objectId) {
        return new HRBaseServiceHelper("bos_datalock").deleteByFilter(new QFilter[] {new QFilter("entitykey", "=", entityNumber),
            new QFilter("operationkey", "=", operationKey), new QFilter("objectid", "=", objectId)}) > 0;
    }
}
