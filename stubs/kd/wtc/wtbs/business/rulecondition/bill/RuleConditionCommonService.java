// Stand-in for the product's rule conditions on bills: the key of a bill row, and an employee's
// person data, read from the store by field path ("entity.field", rows by "employee").
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RuleConditionCommonService {

    public static String getBillEntrySeqKey(long billId, String entryKey, int rowIndex) {
        return billId + "_" + entryKey + "_" + rowIndex;
    }

    /** The employee's first filled value of the field, or null. */
    public static Object retrievePersonInfo(long employeeId, String fieldPath) {
        int dot = fieldPath.indexOf('.');
        String field = fieldPath.substring(dot + 1);
        return Arrays.stream(new HRBaseServiceHelper(fieldPath.substring(0, dot))
                        .query(new QFilter[] {new QFilter("employee.id", "=", employeeId)}))
                .map(row -> row.get(field)).filter(Objects::nonNull).filter(value -> !value.toString().trim().isEmpty())
                .findFirst().orElse(null);
    }
}
