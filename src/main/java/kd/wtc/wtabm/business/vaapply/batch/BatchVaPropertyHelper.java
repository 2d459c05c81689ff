/*
 * Holds two fixed field-name maps used to copy values between the batch vacation form and other
 * forms. In each pair the key is the field name on one side and the value is the name on the other
 * side. The two maps run in roughly opposite directions: the bill map turns entry-prefixed names
 * into plain ones, while the vacation-info map turns plain names into entry-prefixed ones.
 * initEditVaInfoForm passes the vacation-info map to BatchBillCommonHelper.initEditInfoFormBase.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.AbstractMap;
import java.util.Map;

import kd.hr.hbp.common.util.guava.ImmutableMapUtil;

/**
 * Only static members. The maps are built once when the class loads.
 */
public class BatchVaPropertyHelper {
    // 批量休假form 与 单据form的 字段映射
    private static final Map<String, String> BILLPROPERTYMAP = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry<>("attfilebasef7", "attfilebasef7"),
            new AbstractMap.SimpleEntry<>("attfilename", "attfilename"),
            new AbstractMap.SimpleEntry<>("startdate", "startdate"),
            new AbstractMap.SimpleEntry<>("enddate", "enddate"),
            new AbstractMap.SimpleEntry<>("unit", "unit"),
            new AbstractMap.SimpleEntry<>("entryvacationtype", "vacationtype"),
            new AbstractMap.SimpleEntry<>("entryunit", "unit"),
            new AbstractMap.SimpleEntry<>("entrystartdate", "startdate"),
            new AbstractMap.SimpleEntry<>("entryenddate", "enddate"),
            new AbstractMap.SimpleEntry<>("owndate", "owndate"),
            new AbstractMap.SimpleEntry<>("entryvatimeday", "vatimeday"),
            new AbstractMap.SimpleEntry<>("entryvatimehour", "vatimehour"),
            new AbstractMap.SimpleEntry<>("entrystartmethod", "startmethod"),
            new AbstractMap.SimpleEntry<>("entryendmethod", "endmethod"),
            new AbstractMap.SimpleEntry<>("isdisposable", "isdisposable"));

    // 批量休假form 与 休假信息form的 字段映射
    private static final Map<String, String> VAINFOPROPERTYMAP = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry<>("attfilebasef7", "attfilebasef7"),
            new AbstractMap.SimpleEntry<>("employee", "employee"),
            new AbstractMap.SimpleEntry<>("attfile", "attfile"),
            new AbstractMap.SimpleEntry<>("startdate", "entrystartdate"),
            new AbstractMap.SimpleEntry<>("enddate", "entryenddate"),
            new AbstractMap.SimpleEntry<>("unit", "entryunit"),
            new AbstractMap.SimpleEntry<>("vacationtype", "entryvacationtype"),
            new AbstractMap.SimpleEntry<>("owndate", "owndate"),
            new AbstractMap.SimpleEntry<>("vatimeday", "entryvatimeday"),
            new AbstractMap.SimpleEntry<>("vatimehour", "entryvatimehour"),
            new AbstractMap.SimpleEntry<>("startmethod", "entrystartmethod"),
            new AbstractMap.SimpleEntry<>("endmethod", "entryendmethod"),
            new AbstractMap.SimpleEntry<>("isdisposable", "isdisposable"));

    /**
     * Several keys share a value here: "unit" and "entryunit" both map to "unit", and "startdate"
     * and "entrystartdate" both map to "startdate". A lookup from value back to key is therefore
     * ambiguous.
     */
    public static Map<String, String> getBillModelPropertyMap() {
        return BILLPROPERTYMAP;
    }

    /**
     * Every value in this map is distinct, so each target field is filled from exactly one source
     * field.
     */
    public static Map<String, String> getVaInfoFromModelPropertyMap() {
        return VAINFOPROPERTYMAP;
    }


}
