/*
 * Tests of the import check on leave bills given as JSON. Each test builds rows holding start and
 * end methods and date strings, puts them under entryentity and passes the bill to
 * checkBillByHRImp. The tests cover the row count limits, reversed times, day methods that need
 * midnight times, unreadable dates, and how rows are numbered in messages.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class VaApplyHRImptCheckServiceTest {

    private static JSONObject row(String startMethod, String start, String endMethod, String end) {
        JSONObject row = new JSONObject();
        row.put("entrystartmethod", startMethod);
        row.put("vaentrystartdate", start);
        row.put("entryendmethod", endMethod);
        row.put("vaentryenddate", end);
        return row;
    }

    private static List<String> check(JSONObject... rows) {
        JSONArray entries = new JSONArray();
        // The cast spreads the rows into the array one by one instead of adding the array as a
        // single element.
        Collections.addAll(entries, (Object[]) rows);
        JSONObject bill = new JSONObject();
        bill.put("entryentity", entries);
        return VaApplyHRImptCheckService.getInstance().checkBillByHRImp(bill);
    }

    @Test
    void goodRowsPassAndTheFirstBadRowIsReportedWithItsNumber() {
        JSONObject fullDay = row("全天", "2023-03-01 00:00:00", "全天", "2023-03-02 00:00:00");
        // Full-day rows use midnight times, and rows with method "4" carry clock times.
        JSONObject custom = row("4", "2023-03-03 09:00:00", "4", "2023-03-03 12:00:00");
        assertTrue(check(fullDay, custom).isEmpty());

        JSONObject reversed = row("4", "2023-03-05 12:00:00", "4", "2023-03-05 09:00:00");
        // Rows 2 and 3 are both reversed, yet only row 2 is reported, so the check stops at the
        // first bad row.
        JSONObject alsoReversed = row("4", "2023-03-07 12:00:00", "4", "2023-03-06 09:00:00");
        assertEquals(Collections.singletonList("第2行：休假开始时间不能晚于休假结束时间。"),
                check(fullDay, reversed, alsoReversed));
    }

    @Test
    void dayMethodsTakeOnlyMidnightAndASingleRowHasNoNumber() {
        // A full-day start at 09:00 is refused. With a single row, the message carries no row
        // number.
        List<String> start = check(row("全天", "2023-03-01 09:00:00", "全天", "2023-03-02 00:00:00"));
        assertEquals(1, start.size());
        assertTrue(start.get(0).startsWith("“休假方式（开始）”等于全天/上半天/下半天时"), start.get(0));

        // The bad end, at 13:00 with a half-day method, is in the first of two rows, so the
        // message starts with "第1行".
        List<String> end = check(row("上半天", "2023-03-01 00:00:00", "下半天", "2023-03-02 13:00:00"),
                row("4", "2023-03-03 09:00:00", "4", "2023-03-03 12:00:00"));
        assertEquals(1, end.size());
        assertTrue(end.get(0).startsWith("第1行：“休假方式（结束）”等于全天/上半天/下半天时"), end.get(0));
    }

    @Test
    void unreadableDateGivesTheTemplateMessage() {
        // An unparseable date gives the template-format message instead of a rule message.
        List<String> result = check(row("全天", "not a date", "全天", "2023-03-02 00:00:00"));
        assertEquals(1, result.size());
        assertTrue(result.get(0).startsWith("数据模板格式错误"), result.get(0));
    }

    @Test
    void rowCountMustLieBetweenOneAndOneHundred() {
        // An empty bill fails on the minimum of one row.
        assertEquals(Collections.singletonList("至少填写一条休假信息。"), check());
        JSONObject[] rows = new JSONObject[101];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row("全天", "2023-03-01 00:00:00", "全天", "2023-03-01 00:00:00");
        }
        assertEquals(Collections.singletonList("至多导入100条休假信息。"), check(rows));
        // Exactly 100 rows pass, while 101 fail on the maximum.
        assertTrue(check(Arrays.copyOf(rows, 100)).isEmpty());
    }
}
