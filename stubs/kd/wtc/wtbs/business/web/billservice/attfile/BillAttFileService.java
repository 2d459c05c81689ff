// Stand-in for the product's attendance files: the versions of each file ("wtp_attfilebase" by "boid").
package kd.wtc.wtbs.business.web.billservice.attfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BillAttFileService {
    private static final BillAttFileService INSTANCE = new BillAttFileService();

    public static BillAttFileService getInstance() {
        return INSTANCE;
    }

    public Map<Long, List<DynamicObject>> getAllAttFileVersion(Set<Long> attFileBoIds) {
        return Arrays.stream(new HRBaseServiceHelper("wtp_attfilebase").query(new QFilter[] {new QFilter("boid", "in", attFileBoIds)}))
                .collect(Collectors.groupingBy(version -> version.getLong("boid")));
    }
}
