/*
 * Attendance helpers: a calendar date-type lookup, joining and comparing time strings, converting
 * a duration between accounting units with rounding to the item's scale, and a table-name to
 * form-mode-id map.
 */
package com.engine.common.util;

import com.engine.attendance.enums.AccountingUnitEnum;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.general.Util;

public class Utils {

    /**
     * 核算单位对应的分钟数
     */
    private static final Map<String, Integer> UNIT_MINUTES = new HashMap<>();

    static {
        UNIT_MINUTES.put(AccountingUnitEnum.DAY.getKey(), 1440);
        UNIT_MINUTES.put(AccountingUnitEnum.HOUR.getKey(), 60);
        UNIT_MINUTES.put(AccountingUnitEnum.MINUTES.getKey(), 1);
    }

    /**
     * 获取日期在日历(qyrl)中的日期类型,日历中没有该日期时为空
     */
    public static String getDateType(String date, String qyrl) {
        // Only the first matching row is used.
        List<Map<String, Object>> data = DbTools.getSqlToList("select rqlx from uf_jcl_kq_rlmx where rl = ? and rq = ?", qyrl, date);
        return data.size() > 0 ? Util.null2String(data.get(0).get("rqlx")) : "";
    }

    /**
     * 拼接日期和时间
     */
    public static String installTime(String date, String time) {
        return date + " " + time;
    }

    /**
     * 时间1是否晚于时间2
     */
    public static boolean dateGreaterThan(String time1, String time2) {
        // Both strings must be parseable by DateUtil.getTime. Equal times give false.
        return DateUtil.getTime(time1).isAfter(DateUtil.getTime(time2));
    }

    /**
     * 将时长(单位unit)换算为项目核算单位(hsdw)的时长,按核算量(hsl)向上取整
     */
    public static double getItemduration(double hsl, String hsdw, double duration, AccountingUnitEnum unit) {
        return convertDuration(hsl, hsdw, duration, unit, RoundingMode.CEILING);
    }

    /**
     * 将时长(单位unit)换算为项目核算单位(hsdw)的时长,按核算量(hsl)向下取整
     */
    public static double getItemdurationDown(double hsl, String hsdw, double duration, AccountingUnitEnum unit) {
        return convertDuration(hsl, hsdw, duration, unit, RoundingMode.FLOOR);
    }

    /**
     * The duration goes into minutes through unit, then into hsdw units, then to a multiple of
     * hsl. Example: 75 minutes into DAY with hsl 0.5 under CEILING gives 75/1440 ≈ 0.052, divided
     * by 0.5 ≈ 0.104, rounded up to 1, times 0.5 gives 0.5 days. Under FLOOR, 100 minutes into
     * HOUR with hsl 0.5 gives 1.667/0.5 = 3.33, floored to 3, which is 1.5 hours.
     */
    private static double convertDuration(double hsl, String hsdw, double duration, AccountingUnitEnum unit, RoundingMode roundingMode) {
        BigDecimal value = BigDecimal.ONE;
        //按次核算记为1次
        if (!AccountingUnitEnum.ONCE.getKey().equals(hsdw)) {
            value = BigDecimal.valueOf(duration * UNIT_MINUTES.get(unit.getKey()))
                    .divide(BigDecimal.valueOf(UNIT_MINUTES.get(hsdw)), MathContext.DECIMAL64);
        }
        BigDecimal scale = BigDecimal.valueOf(hsl);
        // Dividing to scale 0 counts whole steps of hsl. An hsl of 0 makes divide throw
        // ArithmeticException.
        return value.divide(scale, 0, roundingMode).multiply(scale).doubleValue();
    }

    /**
     * 表名 -> 建模模块ID
     */
    public static Map<String, String> getFormmodeIdMap() {
        Map<String, String> formmodeIdMap = new HashMap<>();
        // Keyed by table name, so if two modes use the same table, the later row read replaces the
        // earlier one.
        String sql = "select a.id, b.tablename from modeinfo a join workflow_bill b on b.id = a.formid";
        for (Map<String, Object> map : DbTools.getSqlToList(sql)) {
            formmodeIdMap.put(Util.null2String(map.get("tablename")), Util.null2String(map.get("id")));
        }
        return formmodeIdMap;
    }
}
