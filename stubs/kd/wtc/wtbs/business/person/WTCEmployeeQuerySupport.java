// Stand-in for the product's employee queries: fertility records from the store's "hrpi_fertilityinfo".
package kd.wtc.wtbs.business.person;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WTCEmployeeQuerySupport {

    public static List<DynamicObject> queryFertilityMapByEmployeeBoId(long employeeId, String selectProperties) {
        return Arrays.asList(new HRBaseServiceHelper("hrpi_fertilityinfo")
                .query(selectProperties, new QFilter[] {new QFilter("employee.id", "=", employeeId)}));
    }
}
