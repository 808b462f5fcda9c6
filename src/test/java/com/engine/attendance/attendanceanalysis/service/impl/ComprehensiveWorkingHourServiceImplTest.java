/*
 * Integration tests of the working-hour analysis against the test database. Each test builds a
 * day's parameters in memory, runs the service, and reads back the uf_jcl_kq_cqjg row it wrote or
 * checks the punch list the rule step returns. setUp empties the tables and puts two days into
 * calendar 1: DAY with date type 0, and 2026-12-06 with type 2. One test expects type 2 to produce
 * only a message and no row.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.TestDb;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ComprehensiveWorkingHourServiceImplTest {

    private static final String DAY = "2026-12-01";
    private static final String USER = "21";

    /**
     * A real service instance, so every test reads and writes the database.
     */
    private final ComprehensiveWorkingHourServiceImpl service = ServiceUtil.getService(ComprehensiveWorkingHourServiceImpl.class);

    @BeforeEach
    void setUp() {
        TestDb.clean();
        // rl 1 is the calendar that the default setting qyrl names.
        TestDb.insert("uf_jcl_kq_rlmx", "rl", 1, "rq", DAY, "rqlx", 0);
        TestDb.insert("uf_jcl_kq_rlmx", "rl", 1, "rq", "2026-12-06", "rqlx", 2);
    }

    /**
     * Fills exactly the fields AttendanceItemCmd filters on: xmlx, sydrqlx fixed at "0,1", and
     * zxfzs/zdfzs as minute bounds. key is the id the tests expect in the xm columns, and hsdw/hsl
     * drive the duration conversion.
     */
    private static Map<String, Object> item(String key, AttendanceItemTypeEnum type, AccountingUnitEnum unit, String hsl, String zxfzs, String zdfzs) {
        Map<String, Object> item = new HashMap<>();
        item.put("key", key);
        item.put("xmlx", type.getKey());
        item.put("hsdw", unit.getKey());
        item.put("hsl", hsl);
        item.put("sydrqlx", "0,1");
        item.put("zxfzs", zxfzs);
        item.put("zdfzs", zdfzs);
        return item;
    }

    /** The day's parameters with the default settings, changed by settingsAndValues; punches as HH:mm:ss on DAY. */
    private static Map<String, Object> param(String date, String[] settingsAndValues, String... punches) {
        // Defaults are put first and overrides after, so an override replaces the default of the
        // same name.
        Map<String, Object> workHourItem = new HashMap<>();
        // The assertions tie rzwdkbdsj 08:30 to the late start, rgzscyq 8 to the 480-minute
        // expected day, and ljcqscdhsfzs 30 to the rounding step. They also tie the 05:00 to 23:00
        // settings to the window that punches must fall in.
        String[] settings = {"qyrl", "1", "hsgsdrqlx", "0", "zzdksbdkssj", "05:00", "zwdkxbdkssj", "23:00",
                "rgzscjsgz", "1", "wdkhlfzs", "5", "rzwdkbdsj", "08:30", "rgzscyq", "8", "ljcqscdhsfzs", "30",
                "rgzscbzhsyc", "1", "ccrgzscyqjrcqsc", "0", "rzcgzsc", "10"};
        for (String[] pairs : new String[][]{settings, settingsAndValues}) {
            for (int i = 0; i < pairs.length; i += 2) {
                workHourItem.put(pairs[i], pairs[i + 1]);
            }
        }
        List<Map<String, Object>> clockInTimeCollect = new ArrayList<>();
        for (String punch : punches) {
            Map<String, Object> clockIn = new HashMap<>();
            // Every punch is dated DAY, even when the date param is another day.
            clockIn.put("signdate", DAY);
            clockIn.put("signtime", punch);
            clockInTimeCollect.add(clockIn);
        }
        Map<String, Object> param = new HashMap<>();
        param.put("userId", USER);
        param.put("analysisDate", date);
        param.put("clockInTimeCollect", clockInTimeCollect);
        param.put("workHourItem", workHourItem);
        // The late item covers 1 to 60 minutes and the early-leave item 1 to 120 minutes, both per
        // minute. Absenteeism starts at 61 minutes with no upper bound, counted in days at scale
        // 0.5.
        param.put("attendanceItems", Arrays.asList(
                item("3", AttendanceItemTypeEnum.BE_LATE, AccountingUnitEnum.MINUTES, "1", "1", "60"),
                item("4", AttendanceItemTypeEnum.LEAVE_EARLY, AccountingUnitEnum.MINUTES, "1", "1", "120"),
                item("5", AttendanceItemTypeEnum.ABSENTEEISM, AccountingUnitEnum.DAY, "0.5", "61", "")));
        return param;
    }

    private static List<Map<String, Object>> recordedRows(String date) {
        // Rows come back through DbTools as lowercase-keyed string maps.
        return DbTools.getSqlToList("select * from uf_jcl_kq_cqjg where ygid = ? and rq = ?", USER, date);
    }

    @Test
    void recordsTheDaysPairsHoursAndLateAndEarlyLeaveItemsAndARerunReplacesTheRow() {
        // The expected row has no place for 08:42, two minutes after the first punch. The pairs
        // kept are 08:40 to 12:00 and 13:00 to 17:00.
        Map<String, Object> param = param(DAY, new String[0], "08:40:00", "08:42:00", "12:00:00", "13:00:00", "17:00:00");

        // The first run returns a map holding recordParam. The second run with the same param must
        // still leave exactly one row.
        assertTrue(service.excuteByWorkHour(param).containsKey("recordParam"));
        service.excuteByWorkHour(param);

        List<Map<String, Object>> rows = recordedRows(DAY);
        assertEquals(1, rows.size());
        Map<String, Object> row = rows.get(0);
        assertEquals(Arrays.asList("08:40:00", "12:00:00", "13:00:00", "17:00:00", ""),
                Arrays.asList(row.get("j1"), row.get("c1"), row.get("j2"), row.get("c2"), row.get("j3")));
        // 440 minutes worked, rounded down by 30 to 420 = 7 hours
        assertEquals(7.0, Double.parseDouble(row.get("cqsc").toString()));
        // late 10 minutes after 08:30; early leave 480 - (440 + 10) = 30 minutes
        assertEquals(Arrays.asList("3", "10.0", "4", "30.0", "1", "0", "2"),
                Arrays.asList(row.get("xm1"), row.get("sc1"), row.get("xm2"), row.get("sc2"), row.get("cqzt"), row.get("rqlx"), row.get("formmodeid")));
    }

    @Test
    void lateBeyondEveryLateItemIsRecordedAsAbsenteeism() {
        // 75 minutes late: no late item covers it; absenteeism in days, rounded up to 0.5
        service.excuteByWorkHour(param(DAY, new String[0], "09:45:00", "12:00:00", "13:00:00", "18:00:00"));

        Map<String, Object> row = recordedRows(DAY).get(0);
        assertEquals(Arrays.asList("5", "0.5", ""), Arrays.asList(row.get("xm1"), row.get("sc1"), row.get("xm2")));
    }

    @Test
    void noPunchInTheWindowRecordsMissingClockIn() {
        // Both punches fall before the 05:00 window start. The row is expected to hold the
        // missing-clock-in id with duration 1, no j1, cqzt 1 and zero hours.
        service.excuteByWorkHour(param(DAY, new String[0], "03:00:00", "04:00:00"));

        Map<String, Object> row = recordedRows(DAY).get(0);
        assertEquals(Arrays.asList(SystemItemEnum.MISSING_CLOCK_IN.getKey(), "1", "", "1"),
                Arrays.asList(row.get("xm1"), row.get("sc1"), row.get("j1"), row.get("cqzt")));
        assertEquals(0.0, Double.parseDouble(row.get("cqsc").toString()));
    }

    @Test
    void aDayWhoseDateTypeIsNotSetReturnsAMessageAndWritesNothing() {
        // The result must hold only a message key, and no row may be written for that date.
        Map<String, Object> result = service.excuteByWorkHour(param("2026-12-06", new String[0], "08:00:00", "17:00:00"));

        assertEquals(Arrays.asList("message"), new ArrayList<>(result.keySet()));
        assertTrue(recordedRows("2026-12-06").isEmpty());
    }

    /**
     * Calls the rule step directly from the same package and keeps only each punch's signtime.
     */
    private List<String> punchesByRule(String[] settingsAndValues, String... punches) {
        return service.getClockInDataByRule(param(DAY, settingsAndValues, punches)).stream()
                .map(e -> e.get("signtime").toString()).collect(Collectors.toList());
    }

    @Test
    void theFirstPunchIsRoundedByDzsbksd() {
        // From these expectations: mode 1 moves the first punch up to the next whole hour, mode 2
        // to the next half hour, and mode 3 to the next quarter hour. A time already on a mark
        // stays, for example 08:00 and 08:30 under mode 2. Seconds are dropped from the first
        // punch only, and the last punch keeps its form.
        assertEquals(Arrays.asList("09:00", "17:00:00"), punchesByRule(new String[]{"dzsbksd", "1"}, "08:01:00", "17:00:00"));
        assertEquals(Arrays.asList("08:00", "17:00:00"), punchesByRule(new String[]{"dzsbksd", "2"}, "08:00:00", "17:00:00"));
        assertEquals(Arrays.asList("08:30", "17:00:00"), punchesByRule(new String[]{"dzsbksd", "2"}, "08:10:00", "17:00:00"));
        assertEquals(Arrays.asList("08:30", "17:00:00"), punchesByRule(new String[]{"dzsbksd", "2"}, "08:30:00", "17:00:00"));
        assertEquals(Arrays.asList("09:00", "17:00:00"), punchesByRule(new String[]{"dzsbksd", "2"}, "08:45:00", "17:00:00"));
        assertEquals(Arrays.asList("08:15", "17:00:00"), punchesByRule(new String[]{"dzsbksd", "3"}, "08:07:00", "17:00:00"));
        assertEquals(Arrays.asList("09:00", "17:00:00"), punchesByRule(new String[]{"dzsbksd", "3"}, "08:50:00", "17:00:00"));
    }

    @Test
    void ruleZeroKeepsOnlyTheFirstAndTheLastPunch() {
        // Given out of order, with 12:00 first, the result still starts with 08:00, so the
        // earliest and latest punches come out in time order.
        assertEquals(Arrays.asList("08:00:00", "17:00:00"),
                punchesByRule(new String[]{"rgzscjsgz", "0"}, "12:00:00", "08:00:00", "13:00:00", "17:00:00"));
    }
}
