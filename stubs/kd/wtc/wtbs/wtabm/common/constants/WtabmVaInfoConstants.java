// Stand-in for the product's leave-info form constants: its time slots in display order.
package kd.wtc.wtbs.wtabm.common.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;

public interface WtabmVaInfoConstants {
    /** The slots of the page. */
    List<VaInfoTimeFieldEnum> FORM_VIEW_TIME_RANGE_FILED_LIST = Collections.unmodifiableList(Arrays.asList(
            VaInfoTimeFieldEnum.TIME_FIELD_1, VaInfoTimeFieldEnum.TIME_FIELD_2, VaInfoTimeFieldEnum.TIME_FIELD_3,
            VaInfoTimeFieldEnum.TIME_FIELD_4, VaInfoTimeFieldEnum.TIME_FIELD_5));
    /** The slot columns of the per-day entry, lined up with the page's slots. */
    List<VaInfoTimeFieldEnum> FORM_ENTRY_TIME_RANGE_FILED_LIST = Collections.unmodifiableList(Arrays.asList(
            VaInfoTimeFieldEnum.ENTRY_TIME_FIELD_1, VaInfoTimeFieldEnum.ENTRY_TIME_FIELD_2, VaInfoTimeFieldEnum.ENTRY_TIME_FIELD_3,
            VaInfoTimeFieldEnum.ENTRY_TIME_FIELD_4, VaInfoTimeFieldEnum.ENTRY_TIME_FIELD_5));
}
