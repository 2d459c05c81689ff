// Stand-in for the product's preset leave base setting data: the id of the custom lactation method.
package kd.wtc.wtbs.common.predata.wtp;

import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

public interface PreDataVaBaseSet {
    Long PD_CUSTOM = BaseSetTimeBreastDayTypeEnum.CUSTOM.id;
}
