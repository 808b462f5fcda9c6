/*
 * Integration tests of allowance generation. Each test empties the tables, seeds an overtime item,
 * schemes with their shared employees, allowance items linked to a scheme, and attendance rows. It
 * then runs addAllowanceRecords over a range and compares the uf_jcl_kq_cqjt rows as
 * yg|rq|bc|jtlx|sc strings. The expectations pin down the conversion of overtime minutes into
 * allowance time, that a rerun replaces rows rather than adding them, the blocking by banned
 * items, the duty-time overlap path, and that a range without attendance keeps old rows.
 */
package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.TestDb;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.workflow.service.AllowanceService;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AllowanceServiceImplTest {

    /**
     * Item ids: OVERTIME_ITEM gets a row in setUp. LATE_ITEM gets no row and appears only as a
     * value in xm2 and bxsdxm.
     */
    private static final int OVERTIME_ITEM = 2;
    private static final int LATE_ITEM = 3;

    private final AllowanceService allowanceService = ServiceUtil.getService(AllowanceServiceImpl.class);

    @BeforeEach
    void setUp() {
        TestDb.clean();
        // A minute-based overtime item. Attendance rows put its id in xm1 and its minutes in sc1.
        TestDb.insert("uf_jcl_kq_kqxm", "id", OVERTIME_ITEM, "tyxm", 0,
                "xmlx", AttendanceItemTypeEnum.WORK_OVERTIME.getKey(), "hsdw", AccountingUnitEnum.MINUTES.getKey());
    }

    /** A scheme (zt = 0) of form mode 1, shared with the employees. */
    private static void scheme(int id, int... empIds) {
        // Share rows go to modedatashare_1, the share table of form mode 1, with sourceid pointing
        // at the scheme.
        TestDb.insert("uf_jcl_kq_kqfa", "id", id, "zt", 0);
        for (int empId : empIds) {
            TestDb.insert("modedatashare_1", "sourceid", id, "content", empId);
        }
    }

    /** An allowance item on shift 1 of the scheme, in hours with scale 0.5: from 60 minutes on, in steps of 30, at most 240. */
    private static void allowanceItem(int schemeId, int id, Object... extraColumnsAndValues) {
        // Extra pairs are appended after these defaults, and TestDb.insert lets a later value of a
        // column replace an earlier one. For example, passing hsdw in the extras replaces HOUR.
        Object[] columns = {"id", id, "tyxm", 0, "xmlx", AttendanceItemTypeEnum.ALLOWANCE.getKey(),
                "hsdw", AccountingUnitEnum.HOUR.getKey(), "hsl", "0.5", "sydbc", "1",
                "jtqsfzs", 60, "cchsfzs", 30, "zdhsfzs", 240};
        Object[] all = Arrays.copyOf(columns, columns.length + extraColumnsAndValues.length);
        System.arraycopy(extraColumnsAndValues, 0, all, columns.length, extraColumnsAndValues.length);
        TestDb.insert("uf_jcl_kq_kqxm", all);
        // Links the item to the scheme through the detail table, with mainid as the scheme and
        // kqxm as the item.
        TestDb.insert("uf_jcl_kq_kqfa_dt1", "mainid", schemeId, "kqxm", id);
    }

    /** An attendance result on shift 1 with overtime minutes in slot 1. */
    private static void attendance(int empId, String date, int overtimeMinutes, Object... extraColumnsAndValues) {
        // bc 1 matches the allowance item's sydbc "1". Extra pairs, such as j1/c1 or xm2/sc2,
        // override or extend these columns.
        Object[] columns = {"ygid", empId, "rq", date, "bc", 1, "szjg", "", "xm1", OVERTIME_ITEM, "sc1", String.valueOf(overtimeMinutes)};
        Object[] all = Arrays.copyOf(columns, columns.length + extraColumnsAndValues.length);
        System.arraycopy(extraColumnsAndValues, 0, all, columns.length, extraColumnsAndValues.length);
        TestDb.insert("uf_jcl_kq_cqjg", all);
    }

    private Map<String, Object> run(String startDate, String endDate) {
        Map<String, Object> params = new HashMap<>();
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return allowanceService.addAllowanceRecords(params);
    }

    /** yg|rq|jtlx|sc of every allowance row */
    private static List<String> allowanceRows() {
        // sc is printed as the database returns it, so 1.5 shows as 1.50. Ordering by yg, jtlx, rq
        // makes the expected lists order-stable.
        return DbTools.getSqlToList("select yg, rq, bc, jtlx, sc from uf_jcl_kq_cqjt order by yg, jtlx, rq").stream()
                .map(row -> row.get("yg") + "|" + row.get("rq") + "|" + row.get("bc") + "|" + row.get("jtlx") + "|" + row.get("sc"))
                .collect(Collectors.toList());
    }

    @Test
    void writesOneAllowancePerEmployeeDayAndItemAndARerunReplacesThem() {
        scheme(1, 11, 12);
        allowanceItem(1, 1);
        // 100 minutes: 60 + one whole step of 30 = 90 minutes = 1.5 hours; 300 minutes: capped at 240 = 4 hours
        attendance(11, "2026-12-01", 100);
        attendance(12, "2026-12-02", 300);
        // 50 minutes is below the 60-minute start, so employee 12 gets no row on 2026-12-03.
        attendance(12, "2026-12-03", 50);

        Map<String, Object> expected = new HashMap<>();
        expected.put("result", true);
        // The whole result map must be exactly result=true.
        assertEquals(expected, run("2026-12-01", "2026-12-31"));
        List<String> expectedRows = Arrays.asList("11|2026-12-01|1|1|1.50", "12|2026-12-02|1|1|4.00");
        assertEquals(expectedRows, allowanceRows());

        // Rerunning the same range must leave the same two rows, not four.
        assertEquals(expected, run("2026-12-01", "2026-12-31"));
        assertEquals(expectedRows, allowanceRows());
    }

    @Test
    void aBannedItemInTheAttendanceRowBlocksTheAllowance() {
        scheme(1, 11, 12);
        // The banned list holds LATE_ITEM, which employee 11's row carries in xm2. So 11 gets
        // nothing, while 12, with the same 100 minutes, gets 1.50.
        allowanceItem(1, 1, "bxsdxm", "4," + LATE_ITEM);
        attendance(11, "2026-12-01", 100, "xm2", LATE_ITEM, "sc2", "10");
        attendance(12, "2026-12-01", 100);

        run("2026-12-01", "2026-12-01");

        assertEquals(Arrays.asList("12|2026-12-01|1|1|1.50"), allowanceRows());
    }

    @Test
    void dutyTimePathCountsEachClockPairsOverlapWithTheShift() {
        scheme(1, 11);
        // in minutes, scale 1, every minute from 0 on: the allowance is the counted minutes
        allowanceItem(1, 1, "hsdw", AccountingUnitEnum.MINUTES.getKey(), "hsl", 1, "jtqsfzs", 0, "cchsfzs", 1,
                "zdhsfzs", 1440, "xysjd", 1, "sjd", "08:00", "ljbcngzsj", 1, "jljxysjdzqdsc", 0);
        // shift 08:00-17:00, pairs 07:50-12:00 and 13:00-17:30: 08:00-12:00 and 13:00-17:00
        attendance(11, "2026-12-01", 0, "bcbdxx", "08:00-17:00",
                "j1", "07:50:00", "c1", "12:00:00", "j2", "13:00:00", "c2", "17:30:00");

        run("2026-12-01", "2026-12-01");

        // 08:00 to 12:00 is 240 minutes and 13:00 to 17:00 is 240, giving 480. In minutes at scale
        // 1 that is 480.00.
        assertEquals(Arrays.asList("11|2026-12-01|1|1|480.00"), allowanceRows());
    }

    @Test
    void anEmployeeInTwoSchemesDoesNotPassTheSecondSchemesItemsToTheOthers() {
        scheme(1, 11, 12);
        allowanceItem(1, 1);
        scheme(2, 11);
        allowanceItem(2, 6);
        attendance(11, "2026-12-01", 100);
        attendance(12, "2026-12-01", 100);

        run("2026-12-01", "2026-12-01");

        // Employee 11 is in both schemes and gets items 1 and 6. Employee 12, only in scheme 1,
        // gets just item 1.
        assertEquals(Arrays.asList("11|2026-12-01|1|1|1.50", "11|2026-12-01|1|6|1.50", "12|2026-12-01|1|1|1.50"),
                allowanceRows());
    }

    @Test
    void aRangeWithoutAttendanceWritesNothingAndKeepsTheOldRows() {
        scheme(1, 11);
        allowanceItem(1, 1);
        attendance(11, "2026-12-01", 100);
        // An old row inside the November range. With no November attendance it must survive, and
        // the result must be an empty map.
        TestDb.insert("uf_jcl_kq_cqjt", "yg", 11, "rq", "2026-11-05", "bc", 1, "jtlx", 1, "sc", "2");

        Map<String, Object> result = run("2026-11-01", "2026-11-30");

        assertTrue(result.isEmpty());
        assertEquals(Arrays.asList("11|2026-11-05|1|1|2.00"), allowanceRows());
    }
}
