/*
 * Checks that VaLactationUtils.generateLactationInfoList turns an employee's saved fertility rows
 * and a lactation base setting into one lactation period per birth. Each test saves fertility rows
 * through the hrpi_fertilityinfo service helper under a fresh employee id. It then builds a
 * wtp_vabaseset entity with a breasttime of 12 and one hour-based off-time rule row per given
 * value. Finally it asserts on each returned period's birth date, end date, fetus count and daily
 * off time; the expected end dates are twelve months after birth.
 */
package kd.wtc.wtabm.business.validation.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;

class VaLactationUtilsTest {
    private static final HRBaseServiceHelper FERTILITY = new HRBaseServiceHelper("hrpi_fertilityinfo");

    /**
     * Saves one fertility row for the employee. A null birthday is stored as null rather than
     * parsed, which missingDataGivesBlankPeriods relies on.
     */
    private static void fertility(long employeeId, int children, String birthday) {
        DynamicObject row = EntityMetadataCache.getDataEntityType("hrpi_fertilityinfo").createInstance();
        row.set("employee", employeeId);
        row.set("childrennumber", children);
        row.set("birthday", birthday == null ? null : WTCDateUtils.str2Date(birthday, "yyyy-MM-dd"));
        FERTILITY.save(row);
    }

    /**
     * Rule rows are added in argument order, and with no arguments the rule collection stays
     * empty. The tests expect the row at position fetuses minus one, or the last row when there
     * are fewer rows.
     */
    private static DynamicObject baseSet(String... offTimes) {
        DynamicObject baseSet = EntityMetadataCache.getDataEntityType("wtp_vabaseset").createInstance();
        baseSet.set("breasttime", 12);
        DynamicObjectCollection rules = baseSet.getDynamicObjectCollection("wtp_vabasesetbreast");
        for (String offTime : offTimes) {
            DynamicObject rule = rules.addNew();
            rule.set("offtimeperday", new BigDecimal(offTime));
            rule.set("offtimeunit", "hour");
        }
        return baseSet;
    }

    @Test
    void buildsOnePeriodPerBirthFromTheStoredFertilityData() {
        // A newly generated id, so fertility rows saved by the other test never show up in this
        // employee's periods.
        long employeeId = ID.genLongId();
        fertility(employeeId, 1, "2024-01-15");
        fertility(employeeId, 3, "2025-06-30");

        List<VaLactationTimeStorage> periods = VaLactationUtils.generateLactationInfoList(employeeId, baseSet("1", "1.555"));

        assertEquals(2, periods.size());
        VaLactationTimeStorage first = periods.get(0);
        assertEquals(1, first.getFetuses());
        assertEquals("2024-01-15", first.getBornDate());
        // 2024-01-15 plus the 12 of breasttime gives 2025-01-15.
        assertEquals("2025-01-15", first.getLactationEndDate());
        assertEquals(new BigDecimal("1.00"), first.getOffTimePerDay());
        // more children than rule rows take the last row, rounded to two places
        assertEquals("2026-06-30", periods.get(1).getLactationEndDate());
        assertEquals(new BigDecimal("1.56"), periods.get(1).getOffTimePerDay());
    }

    @Test
    void missingDataGivesBlankPeriods() {
        long employeeId = ID.genLongId();
        // With no fertility rows stored, the result is still one period, whose birth date is null,
        // rather than an empty list.
        List<VaLactationTimeStorage> none = VaLactationUtils.generateLactationInfoList(employeeId, baseSet("1"));
        assertEquals(1, none.size());
        assertNull(none.get(0).getBornDate());

        fertility(employeeId, 2, null);
        fertility(employeeId, 2, "2024-02-29");
        // No rule rows are given here, so the expected daily off time for every birth is
        // BigDecimal.ZERO.
        List<VaLactationTimeStorage> periods = VaLactationUtils.generateLactationInfoList(employeeId, baseSet());
        assertEquals(2, periods.size());
        // The row saved without a birthday still yields its own period, kept in saved order, with
        // a null birth date.
        assertNull(periods.get(0).getBornDate());
        // 2024-02-29 plus twelve months falls back to 2025-02-28, since 2025 has no 29 February.
        assertEquals("2025-02-28", periods.get(1).getLactationEndDate());
        assertEquals(BigDecimal.ZERO, periods.get(1).getOffTimePerDay());
    }
}
