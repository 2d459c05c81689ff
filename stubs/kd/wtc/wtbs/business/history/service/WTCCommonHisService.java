// Stand-in for the product's history-version service.
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.HisDataStatus;

public class WTCCommonHisService {

    /** The data statuses of versions not in force, in a list the caller may add to. */
    public static List<String> getNotEffectedDataStatus() {
        return new ArrayList<>(Collections.singletonList(HisDataStatus.DISCARDED.code));
    }

    /** Whether the version is in force today and not discarded. */
    public static boolean isEffectingDy(DynamicObject version) {
        return !getNotEffectedDataStatus().contains(version.getString("datastatus"))
                && WTCHisServiceHelper.getHisVersionDy(new Date(), Collections.singletonList(version)) != null;
    }
}
