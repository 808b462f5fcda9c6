/*
 * Computes per-employee, per-day allowance records from attendance results and rewrites them in
 * uf_jcl_kq_cqjt for a date range. addAllowanceRecords works out which allowance items each
 * employee may get, through the uf_jcl_kq_kqfa schemes plus the general items, and which shifts
 * each item applies to, through its sydbc list. It then loads the matching uf_jcl_kq_cqjg rows.
 * createAllowanceInfo walks those rows, keeps the items that both the employee and the shift
 * allow, and turns counted minutes into a duration using each item's start, step, cap, unit and
 * scale. The private collect helpers unpack one attendance row's numbered columns and the shift's
 * time ranges, while getMinutesWithAfterPointTime and getMinutesByTwo do the clock arithmetic.
 */
package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.workflow.service.AllowanceService;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.general.Util;

/**
 * Holds no state besides the logger field. Each call of addAllowanceRecords reloads every
 * configuration table it reads, so results follow the configuration at call time.
 */
public class AllowanceServiceImpl extends Service implements AllowanceService {
    /**
     * Logger shared by all methods; the intermediate maps and counts of each stage are written
     * through it.
     */
    BaseBean bs = new BaseBean();

    /**
     * Rebuilds allowance records between params startDate and endDate, both bounds inclusive and
     * compared as strings against rq. The returned map's "result" key holds the batch insert
     * outcome. The map is empty when no record was computed, when there were no rows to insert, or
     * when any exception was thrown, since the catch only logs.
     */
    @Override
    public Map<String, Object> addAllowanceRecords(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        try {
            // Maps form table names to mode ids; only the scheme table's id is used, to resolve
            // scheme members in CommonUtil.getEmpIds.
            Map<String, String> formmodeIdMap = Utils.getFormmodeIdMap();
            //获取考勤方案
            String modeId = formmodeIdMap.get("uf_jcl_kq_kqfa");
            // Only schemes whose zt is 0 take part, and each is visited once in the loop below.
            String sql = "select * from uf_jcl_kq_kqfa where zt = 0";
            List<Map<String, Object>> data = DbTools.getSqlToList(sql);
            //获取通用的津贴加班项目
            List<String> tyAllowanceIds = new ArrayList<>();
            // General items always join targetAllowanceIdList, but they reach an employee only
            // through the scheme loop. An employee covered by no scheme that has allowance items
            // never receives them.
            String tyAllowanceSql = "select * from uf_jcl_kq_kqxm where tyxm = 1 and xmlx = 7";
            List<Map<String, Object>> tyAllowanceData = DbTools.getSqlToList(tyAllowanceSql);
            for (Map<String, Object> map : tyAllowanceData) {
                tyAllowanceIds.add(map.get("id").toString());
            }
            bs.writeLog("tyAllowanceIds : " + tyAllowanceIds);
            //人员ID和津贴ID
            Map<String, List<String>> empIdWithAllowanceInfo = new HashMap<>();
            //人员ID列表
            List<String> targetEmpIdList = new ArrayList<>();
            //津贴ID列表
            List<String> targetAllowanceIdList = new ArrayList<>();
            //班次ID列表
            List<String> targetBcIdList = new ArrayList<>();
            if (tyAllowanceIds.size() > 0) {
                //加上通用的津贴加班项目
                targetAllowanceIdList.addAll(tyAllowanceIds);
            }
            //循环查询所有考勤方案信息
            for (Map<String, Object> map : data) {
                String dataId = map.get("id").toString();
                // The members of this scheme; size() is called on the list below, so it must be
                // non-null even when empty.
                List<String> empIdList = CommonUtil.getEmpIds(dataId, modeId);
                bs.writeLog("dataId : " + dataId);
                bs.writeLog("modeId : " + modeId);
                bs.writeLog("empIdList : " + empIdList);
                //获取当前考勤方案下配置的考勤项目(表单内容)
                String dtSql = "select * from uf_jcl_kq_kqfa_dt1 a left join uf_jcl_kq_kqxm b on b.id = a.kqxm where a.mainid = " + dataId + " and b.xmlx = " + AttendanceItemTypeEnum.ALLOWANCE.getKey();
                List<Map<String, Object>> dtData = DbTools.getSqlToList(dtSql);
                List<String> allowanceIdList = new ArrayList<>();
                dtData.forEach(f -> allowanceIdList.add(f.get("kqxm").toString()));
                if (allowanceIdList.size() > 0 && empIdList.size() > 0) {
                    // The same employee may be added by several schemes; repeats only repeat
                    // values inside the SQL IN lists built from this list.
                    targetEmpIdList.addAll(empIdList);
                    targetAllowanceIdList.addAll(allowanceIdList);
                    empIdList.forEach(f -> {
                        // The first scheme that covers an employee stores a copy of its
                        // allowanceIdList for that employee, with the general items appended to
                        // it. Later schemes append their items to that employee's own list, so an
                        // employee's entry holds the union of all their schemes' items, possibly
                        // with repeats.
                        if (empIdWithAllowanceInfo.get(f) == null) {
                            empIdWithAllowanceInfo.put(f, new ArrayList<>(allowanceIdList));
                            if (tyAllowanceIds.size() > 0) {
                                empIdWithAllowanceInfo.get(f).addAll(tyAllowanceIds);
                            }
                        } else {
                            empIdWithAllowanceInfo.get(f).addAll(allowanceIdList);
                        }
                    });
                }
            }
            // allowanceIdWithKqxmInfo keeps the full item row of each allowance that has sydbc,
            // and bcWithAllowanceInfo inverts sydbc into shift id to allowance ids. An allowance
            // without sydbc is in neither map, so it can never be granted.
            Map<String, Map<String, Object>> allowanceIdWithKqxmInfo = new HashMap<>();
            Map<String, List<String>> bcWithAllowanceInfo = new HashMap<>();
            if (targetAllowanceIdList.size() > 0) {
                //获取津贴项目参与班次ID ，并收集津贴和班次的数据
                String bcSql = "select * from uf_jcl_kq_kqxm where id in (" + String.join(",", targetAllowanceIdList) + ") and sydbc is not null ";

                List<Map<String, Object>> bcData = DbTools.getSqlToList(bcSql);
                for (Map<String, Object> map : bcData) {
                    // sydbc is a comma-separated shift list; for example "3,5" files this
                    // allowance under shifts 3 and 5 and adds both to targetBcIdList. Every id put
                    // in bcWithAllowanceInfo also gets its row in allowanceIdWithKqxmInfo, and
                    // createAllowanceInfo relies on that when it looks rows up without a null
                    // check.
                    String bcArr = map.get("sydbc").toString();
                    String allowanceId = map.get("id").toString();
                    allowanceIdWithKqxmInfo.put(allowanceId, map);
                    List<String> bcList = Arrays.asList(bcArr.split(","));
                    targetBcIdList.addAll(bcList);
                    bcList.forEach(f -> {
                        // A fresh list is built for each shift id but stored only when the shift
                        // has no entry yet; otherwise the id is appended to the existing list.
                        List<String> values = new ArrayList<>();
                        if (bcWithAllowanceInfo.get(f) == null) {
                            values.add(allowanceId);
                            bcWithAllowanceInfo.put(f, values);
                        } else {
                            bcWithAllowanceInfo.get(f).add(allowanceId);
                        }
                    });
                }
            }
            bs.writeLog("targetEmpIdList : " + targetEmpIdList);
            bs.writeLog("targetAllowanceIdList : " + targetAllowanceIdList);
            bs.writeLog("targetBcIdList : " + targetBcIdList);
            // The dates are spliced into the SQL text as quoted literals, so single quotes inside
            // a value are doubled to keep them inside the literal.
            String startDate = Util.null2String(params.get("startDate")).replace("'", "''");
            String endDate = Util.null2String(params.get("endDate")).replace("'", "''");
            List<Map<String, Object>> cqData = new ArrayList<>();
            // With no employee or no shift there is nothing to match, so cqData stays empty and no
            // delete or insert runs later.
            if (targetEmpIdList.size() > 0 && targetBcIdList.size() > 0) {
                // Loads the attendance results of the collected employees in the range whose shift
                // bc is one of the allowance shifts.
                String cqSql = "select * from uf_jcl_kq_cqjg "
                        + "where ygid in (" + String.join(",", targetEmpIdList) + ")"
                        + " and rq >= '" + startDate + "'"
                        + " and rq <= '" + endDate + "'"
                        + " and bc in (" + String.join(",", targetBcIdList) + ")";
                cqData = DbTools.getSqlToList(cqSql);
            }
            bs.writeLog("cqData_size : " + cqData.size());
            bs.writeLog("empIdWithAllowanceInfo : " + empIdWithAllowanceInfo);
            bs.writeLog("bcWithAllowanceInfo : " + bcWithAllowanceInfo);
            bs.writeLog("allowanceIdWithKqxmInfo : " + allowanceIdWithKqxmInfo);

            // Each returned map is one record with szjg, yg, rq, bc, jtlx and sc keys, matching
            // the columns of the insert below.
            List<Map<String, String>> allowanceInfoList = createAllowanceInfo(cqData, empIdWithAllowanceInfo, bcWithAllowanceInfo, allowanceIdWithKqxmInfo);
            bs.writeLog("allowanceInfoList_size : " + allowanceInfoList.size());
            // Old records are removed only when at least one new record exists, so a range that
            // yields none keeps its earlier uf_jcl_kq_cqjt rows.
            if (allowanceInfoList.size() > 0) {
                // The delete covers every collected employee and allowance shift in the range, not
                // just the pairs that produced new records. Rows for pairs that no longer qualify
                // are therefore dropped as well.
                String delSql = "delete from uf_jcl_kq_cqjt " +
                        "where rq >= '" + startDate + "'" +
                        " and rq <= '" + endDate + "'" +
                        " and yg in (" + String.join(",", targetEmpIdList) + ")" +
                        " and bc in (" + String.join(",", targetBcIdList) + ")";
                // The delete's outcome is only logged; the insert runs whatever it returned.
                boolean delSign = DbTools.update(delSql);
                bs.writeLog("delSign : " + delSign + ", delSql : " + delSql);

                // Each inner list holds the six values in the same order as the placeholders of
                // insertSql.
                List<List> dataList = new ArrayList<>();
                String insertSql = " insert into uf_jcl_kq_cqjt(szjg,yg,rq,bc,jtlx,sc) values(?,?,?,?,?,?)";
                for (Map<String, String> map : allowanceInfoList) {
                    List<String> list = new ArrayList<>();
                    list.add(map.get("szjg"));
                    list.add(map.get("yg"));
                    list.add(map.get("rq"));
                    list.add(map.get("bc"));
                    list.add(map.get("jtlx"));
                    list.add(map.get("sc"));
                    dataList.add(list);
                }
                bs.writeLog("dataList_size : " + dataList.size());
                if (dataList.size() > 0) {
                    RecordSet rs = new RecordSet();
                    bs.writeLog("津贴数据记录入库开始---");
                    // One batch carries all records, and its boolean becomes the method's "result"
                    // value.
                    boolean insertSign = rs.executeBatchSql(insertSql, dataList);
                    bs.writeLog("insertSign : " + insertSign);
                    result.put("result", insertSign);
                }
            }
        } catch (Exception e) {
            // Any exception ends here with only a log entry and an empty result. This includes a
            // failed number parse inside createAllowanceInfo. A delete already run before the
            // failure is not undone by this method.
            bs.errorLog("catch error :{}", e);
        }
        return result;
    }

    /**
     * Produces one record per attendance row and allowance that passes every check. The candidates
     * for a row are the shift's allowances that the employee's schemes also grant. Each candidate
     * is then tested against banned items, the optional on-duty time check and the start-minute
     * threshold, and its minutes are converted into the item's unit. The unit and scale lookups
     * are loaded once per call, before the loop.
     */
    private List<Map<String, String>> createAllowanceInfo(List<Map<String, Object>> cqData, Map<String, List<String>> empIdWithAllowanceInfo, Map<String, List<String>> bcWithAllowanceInfo, Map<String, Map<String, Object>> allowanceIdWithKqxmInfo) {
        List<Map<String, String>> allowanceInfoList = new ArrayList<>();

        // Unit of every overtime item, used by collectOvertimeMinutes to turn each overtime slot
        // of a row into minutes.
        Map<String, String> jbKqxmUnitInfo = collectKqxmUnitInfo(AttendanceItemTypeEnum.WORK_OVERTIME.getKey());
        bs.writeLog("jbKqxmUnitInfo : " + jbKqxmUnitInfo);

        //津贴项目单位
        Map<String, String> jtKqxmUnitInfo = collectKqxmUnitInfo(AttendanceItemTypeEnum.ALLOWANCE.getKey());
        // Units and scales are keyed by allowance id. An allowance with no scale entry never
        // yields a record, because an empty scale skips record creation below.
        bs.writeLog("jtKqxmUnitInfo : " + jtKqxmUnitInfo);

        //津贴项目换算比例
        Map<String, String> jtKqxmCountScaleInfo = collectKqxmCountScaleInfo(AttendanceItemTypeEnum.ALLOWANCE.getKey());
        bs.writeLog("jtKqxmCountScaleInfo : " + jtKqxmCountScaleInfo);

        //循环判断是否满足条件
        for (Map<String, Object> map : cqData) {
            // Every row must carry ygid, since toString is called on it.
            String empId = map.get("ygid").toString();
            String bc = Util.null2String(map.get("bc"));
            // The shift's list is copied before retainAll, so the intersection does not change
            // bcWithAllowanceInfo for later rows. Example: shift list [11, 12] and employee list
            // [12, 13] leave [12].
            List<String> allowanceIdsByBc = bcWithAllowanceInfo.get(bc) == null ? null : new ArrayList<>(bcWithAllowanceInfo.get(bc));
            List<String> allowanceIdsByEmp = empIdWithAllowanceInfo.get(empId);
            if (allowanceIdsByBc != null && allowanceIdsByEmp != null) {
                allowanceIdsByBc.retainAll(allowanceIdsByEmp);
            }
            //班次满足条件
            if (allowanceIdsByBc != null && allowanceIdsByEmp != null && !allowanceIdsByBc.isEmpty()) {
                // These values depend only on the row, not on the allowance, so they are computed
                // once before the inner loop.
                List<String> kqxmIdsWithCq = collectKqxmIdsByCq(map);
                bs.writeLog("kqxmIdsWithCq : " + kqxmIdsWithCq);

                //打卡时间信息
                List<Map<String, String>> jcInfoList = collectJcInfoByCq(map);
                bs.writeLog("jcInfoList : " + jcInfoList);

                // Only xm slots holding overtime items add minutes; other items in the row
                // contribute nothing.
                Integer overtimeMinutes = collectOvertimeMinutes(map, jbKqxmUnitInfo);
                bs.writeLog("overtimeMinutes : " + overtimeMinutes);

                double countMinutes = 0;

                // cqsc is taken as hours and multiplied by 60 wherever the shift's working time is
                // included; an empty value counts as 0.
                double cqsc = Util.null2String(map.get("cqsc")).equals("") ? 0 : Double.parseDouble(map.get("cqsc").toString());
                // bcbdxx holds the shift's ranges, for example "08:00-12:00|13:00-17:00"; they are
                // used only by getMinutesWithAfterPointTime.
                List<Map<String, String>> bcTimeRangeList = collectBcTimeRangeInfo(Util.null2String(map.get("bcbdxx")));
                bs.writeLog("bcTimeRangeList : " + bcTimeRangeList);
                //循环按班次获取的津贴项目
                for (String allowanceId : allowanceIdsByBc) {
                    // Never null here, because every id in bcWithAllowanceInfo was put into
                    // allowanceIdWithKqxmInfo from the same row.
                    Map<String, Object> allowanceInfo = allowanceIdWithKqxmInfo.get(allowanceId);
                    bs.writeLog("allowanceInfo : " + allowanceInfo);

                    //不允许出现的考勤项目
                    String banKqxm = Util.null2String(allowanceInfo.get("bxsdxm"));
                    // bxsdxm is a comma-separated list of item ids; an empty value bans nothing.
                    List<String> banKqxmList = new ArrayList<>();
                    if (!banKqxm.equals("")) {
                        banKqxmList = Arrays.asList(banKqxm.split(","));
                    }

                    //是否包含班次工作时长
                    String includeDailyWorkHours = Util.null2String(allowanceInfo.get("ljbcngzsj"));

                    //是否检查打上班卡时间
                    String checkOneTimeOnDuty = Util.null2String(allowanceInfo.get("xysjd"));
                    //打上班卡时间
                    String onDutyTime = Util.null2String(allowanceInfo.get("sjd"));

                    //上班卡时间前是否包含时长
                    String includeHoursBeforeDutyTime = Util.null2String(allowanceInfo.get("jljxysjdzqdsc"));

                    //津贴起算分钟
                    String startMinutes = Util.null2String(allowanceInfo.get("jtqsfzs"));
                    //最大封顶分钟
                    String maxMinutes = Util.null2String(allowanceInfo.get("zdhsfzs"));
                    //每次叠加分钟
                    String oneTimeAddMinutes = Util.null2String(allowanceInfo.get("cchsfzs"));

                    bs.writeLog("includeDailyWorkHours : " + includeDailyWorkHours + ","
                            + "checkOneTimeOnDuty : " + checkOneTimeOnDuty + ","
                            + "onDutyTime : " + onDutyTime + ","
                            + "includeHoursBeforeDutyTime : " + includeHoursBeforeDutyTime + ","
                            + "startMinutes : " + startMinutes, "maxMinutes : " + maxMinutes + "," + "oneTimeAddMinutes : " + oneTimeAddMinutes);
                    //出勤结果中存在不允许出现的考勤项目则排除掉该津贴
                    if (kqxmIdsWithCq.size() > 0 && banKqxmList.size() > 0 && !Collections.disjoint(banKqxmList, kqxmIdsWithCq)) {
                        // A shared id between the banned list and the row's items skips only this
                        // allowance; the row's other candidates are still tested.
                        continue;
                    }

                    // The on-duty time matters only when the box is checked and sjd is set. Times
                    // are compared as text, which follows clock order only for zero-padded HH:mm
                    // values.
                    if (checkOneTimeOnDuty.equals(CheckBoxEnum.CHECKED.getKey()) && !onDutyTime.equals("")) {
                        //需要判断打上班卡时间能否有整班时段
                        boolean onDuty = false;
                        for (Map<String, String> jcInfo : jcInfoList) {
                            // The on-duty time must fall inside at least one sign-in/sign-out
                            // pair, bounds included. For example, 18:00 qualifies for the pair
                            // 17:00-21:00 but not for 08:00-12:00.
                            if (onDutyTime.compareTo(jcInfo.get("signIn")) >= 0 && onDutyTime.compareTo(jcInfo.get("signOut")) <= 0) {
                                onDuty = true;
                                break;
                            }
                        }
                        if (!onDuty) {
                            //班次内打卡时间无法对应上签到签退，暂时不计算
                            continue;
                        }
                        // With this box checked, the whole overtime counts even though the on-duty
                        // check applied. Otherwise only the time from the on-duty point onward is
                        // counted.
                        if (includeHoursBeforeDutyTime.equals(CheckBoxEnum.CHECKED.getKey())) {
                            //上班打卡时间前包含数据
                            countMinutes = overtimeMinutes;
                            if (includeDailyWorkHours.equals(CheckBoxEnum.CHECKED.getKey())) {
                                countMinutes += cqsc * 60;
                            }
                        } else {
                            // Minutes after onDutyTime, with the punch part capped by
                            // overtimeMinutes, plus shift minutes after onDutyTime when
                            // includeDailyWorkHours is checked.
                            countMinutes = getMinutesWithAfterPointTime(bcTimeRangeList, jcInfoList, overtimeMinutes, onDutyTime, includeDailyWorkHours);
                        }
                    } else {
                        //不需要判断打上班卡时间能否有整班时段
                        countMinutes = overtimeMinutes;
                        if (includeDailyWorkHours.equals(CheckBoxEnum.CHECKED.getKey())) {
                            countMinutes += cqsc * 60;
                        }
                    }
                    // countMinutes must be strictly greater than startMinutes, so an equal count
                    // gives no record. startMinutes and maxMinutes are read with
                    // Double.parseDouble, so an empty value throws NumberFormatException and
                    // aborts the whole run in the caller's catch.
                    double allowanceMinutes = 0;
                    bs.writeLog("countMinutes : " + countMinutes);

                    //统计分钟数大于津贴起算分钟
                    if (countMinutes > Double.parseDouble(startMinutes)) {
                        //根据最大封顶分钟和每次叠加分钟以及津贴起算分钟判断津贴时长
                        if (!oneTimeAddMinutes.equals("") && !oneTimeAddMinutes.equals("0")) {
                            // Only whole steps past the start count. Example: start 60, step 30
                            // and count 145 give multiple 85/30 = 2.83, floored to 2, so 60 + 30*2
                            // = 120. With max 100 that becomes 100.
                            double multiple = (countMinutes - Double.parseDouble(startMinutes)) / Double.parseDouble(oneTimeAddMinutes);
                            allowanceMinutes = Double.parseDouble(startMinutes) + Double.parseDouble(oneTimeAddMinutes) * Math.floor(multiple);
                        } else {
                            //使用津贴起算分钟即可
                            allowanceMinutes = Double.parseDouble(startMinutes);
                        }
                        // The cap applies after either branch.
                        if (allowanceMinutes > Double.parseDouble(maxMinutes)) {
                            allowanceMinutes = Double.parseDouble(maxMinutes);
                        }
                        bs.writeLog("allowanceMinutes : " + allowanceMinutes);

                        //津贴项目单位和换算比例
                        String allowanceUnit = Util.null2String(jtKqxmUnitInfo.get(allowanceId));
                        String countScale = Util.null2String(jtKqxmCountScaleInfo.get(allowanceId));
                        //津贴换算比例不为空
                        if (!countScale.equals("")) {
                            // Each unit formula first drops the remainder below one scale block,
                            // then converts. For HOUR with scale 0.5 the block is 30 minutes: 150
                            // minutes gives 2.5, and 140 minutes gives (140-20)/60 = 2.0.
                            double sc = 0;
                            if (allowanceUnit.equals(AccountingUnitEnum.DAY.getKey())) {
                                // DAY works in blocks of 1440*scale minutes. For example, scale
                                // 0.5 and 2000 minutes give block 720 and remainder 560, leaving
                                // 1440, which is 1.0.
                                sc = (allowanceMinutes - allowanceMinutes % (1440 * Double.parseDouble(countScale))) / 1440;
                            } else if (allowanceUnit.equals(AccountingUnitEnum.HOUR.getKey())) {
                                sc = (allowanceMinutes - allowanceMinutes % (60 * Double.parseDouble(countScale))) / 60;
                            } else if (allowanceUnit.equals(AccountingUnitEnum.MINUTES.getKey())) {
                                // For MINUTES the scale is the block size itself; for example, 95
                                // with scale 30 gives 90. A unit other than DAY, HOUR or MINUTES
                                // leaves sc at 0.
                                sc = allowanceMinutes - allowanceMinutes % Double.parseDouble(countScale);
                            }
                            bs.writeLog("sc : " + sc);
                            Map<String, String> allowanceInfoItem = new HashMap<>();
                            allowanceInfoItem.put("szjg", Util.null2String(map.get("szjg")));
                            allowanceInfoItem.put("yg", Util.null2String(map.get("ygid")));
                            allowanceInfoItem.put("rq", Util.null2String(map.get("rq")));
                            allowanceInfoItem.put("bc", Util.null2String(map.get("bc")));
                            allowanceInfoItem.put("jtlx", allowanceId);
                            // ONCE-unit items store "0". Every other unit, including one left at 0
                            // above, stores sc with two decimals, such as "2.50".
                            if (!allowanceUnit.equals(AccountingUnitEnum.ONCE.getKey())) {
                                allowanceInfoItem.put("sc", String.format("%.2f", sc));
                            } else {
                                allowanceInfoItem.put("sc", "0");
                            }
                            allowanceInfoList.add(allowanceInfoItem);
                        }
                    }
                }
            }
        }
        return allowanceInfoList;
    }

    /**
     * Counts minutes from onDutyTime onward for one row. Punch pairs that begin at or after it
     * count whole, a pair containing it counts from it to signOut, and that sum is capped at
     * overtimeMinutes. Example: onDutyTime 18:00, pairs 08:00-12:00 and 17:00-21:00 and overtime
     * 120: the first pair adds 0, the second 180, and the cap leaves 120. Shift overlap minutes,
     * when included, are added afterwards.
     */
    private double getMinutesWithAfterPointTime(List<Map<String, String>> bcTimeRangeList, List<Map<String, String>> jcInfoList, Integer overtimeMinutes, String onDutyTime, String includeDailyWorkHours) {
        //班次内上班整班分钟
        double bcOnDutyMinutes = 0;

        //加班时间
        double realOverWorkMinutes = 0;

        //是否包含班次工作时长
        if (includeDailyWorkHours.equals(CheckBoxEnum.CHECKED.getKey())) {
            // Collects the overlap of every shift range with every punch pair, so one shift range
            // can yield several overlaps.
            List<Map<String, String>> bcRealOnDutyTimeRange = new ArrayList<>();
            //取出在班次时间交叉部分
            for (Map<String, String> bcTime : bcTimeRangeList) {
                String startTime = bcTime.get("startTime");
                String endTime = bcTime.get("endTime");
                for (Map<String, String> jcTime : jcInfoList) {
                    String realStartTime = "";
                    String realEndTime = "";
                    String signInTime = jcTime.get("signIn");
                    String signOutTime = jcTime.get("signOut");
                    // Three cases: the shift start lies inside the pair, the shift end lies inside
                    // the pair, or the shift strictly wraps the pair, in which case the pair
                    // itself is the overlap.
                    if (startTime.compareTo(signInTime) >= 0 && startTime.compareTo(signOutTime) <= 0) {
                        realStartTime = startTime;
                    }
                    if (endTime.compareTo(signInTime) >= 0 && endTime.compareTo(signOutTime) <= 0) {
                        realEndTime = endTime;
                    }
                    if (startTime.compareTo(signInTime) < 0 && endTime.compareTo(signOutTime) > 0) {
                        realStartTime = signInTime;
                        realEndTime = signOutTime;
                    }
                    // Only the end fell inside, so the overlap begins at signIn. For example,
                    // shift 07:00-12:00 with pair 08:00-18:00 gives 08:00-12:00.
                    if (realStartTime.equals("") && !realEndTime.equals("")) {
                        realStartTime = signInTime;
                    }
                    // Only the start fell inside, so the overlap ends at signOut. For example,
                    // shift 13:00-17:00 with pair 08:00-15:00 gives 13:00-15:00.
                    if (!realStartTime.equals("") && realEndTime.equals("")) {
                        realEndTime = signOutTime;
                    }
                    // A pair that touches the shift only at a boundary, such as shift 13:00-17:00
                    // with pair 17:00-21:00, gives a zero-length overlap that adds 0 minutes.
                    if (!realStartTime.equals("") && !realEndTime.equals("")) {
                        Map<String, String> realItemMap = new HashMap<>();
                        realItemMap.put("startTime", realStartTime);
                        realItemMap.put("endTime", realEndTime);
                        bcRealOnDutyTimeRange.add(realItemMap);
                    }
                }
            }
            //取出对应时间范围
            for (Map<String, String> bcRealTimeInfo : bcRealOnDutyTimeRange) {
                // Overlaps starting at or after onDutyTime count whole, one containing onDutyTime
                // counts from it, and earlier ones count nothing.
                if (onDutyTime.compareTo(bcRealTimeInfo.get("startTime")) <= 0) {
                    bcOnDutyMinutes += getMinutesByTwo(bcRealTimeInfo.get("startTime"), bcRealTimeInfo.get("endTime"));
                } else if (onDutyTime.compareTo(bcRealTimeInfo.get("startTime")) >= 0 && onDutyTime.compareTo(bcRealTimeInfo.get("endTime")) <= 0) {
                    bcOnDutyMinutes += getMinutesByTwo(onDutyTime, bcRealTimeInfo.get("endTime"));
                }
            }
        }

        //统计加班的时长
        for (Map<String, String> jcInfo : jcInfoList) {
            if (onDutyTime.compareTo(jcInfo.get("signIn")) <= 0) {
                //签到签退时间都在打卡时间之后
                realOverWorkMinutes += getMinutesByTwo(jcInfo.get("signIn"), jcInfo.get("signOut"));
            } else if (onDutyTime.compareTo(jcInfo.get("signIn")) >= 0 && onDutyTime.compareTo(jcInfo.get("signOut")) <= 0) {
                //打卡时间在签到签退时间之间,则只记录打卡时间到签退时间
                realOverWorkMinutes += getMinutesByTwo(onDutyTime, jcInfo.get("signOut"));
            }
        }
        // Only the punch-based part is capped by the row's overtime minutes; the shift overlap
        // part is added after the cap.
        if (realOverWorkMinutes > overtimeMinutes) {
            realOverWorkMinutes = overtimeMinutes;
        }
        return realOverWorkMinutes + bcOnDutyMinutes;
    }

    /**
     * Minutes between two "HH:mm" strings on the same day; seconds are not read. An end earlier
     * than the start gives a negative result, for example 22:00 to 02:00 gives -1200. A value
     * without ':' throws.
     */
    private double getMinutesByTwo(String startTime, String endTime) {
        LocalTime time1 = LocalTime.of(Integer.parseInt(startTime.split(":")[0]), Integer.parseInt(startTime.split(":")[1]));
        LocalTime time2 = LocalTime.of(Integer.parseInt(endTime.split(":")[0]), Integer.parseInt(endTime.split(":")[1]));
        Duration duration = Duration.between(time1, time2);
        return duration.toMinutes();
    }

    /**
     * Splits "start-end" ranges separated by '|'. An empty string gives an empty list, and a range
     * without '-' throws when timeInfo[1] is read.
     */
    private List<Map<String, String>> collectBcTimeRangeInfo(String bcbdxx) {
        List<Map<String, String>> timeRangeInfo = new ArrayList<>();
        if (!bcbdxx.equals("")) {
            List<String> rangeList = Arrays.asList(bcbdxx.split("\\|"));
            for (String range : rangeList) {
                String[] timeInfo = range.split("-");
                Map<String, String> itemMap = new HashMap<>();
                itemMap.put("startTime", timeInfo[0]);
                itemMap.put("endTime", timeInfo[1]);
                timeRangeInfo.add(itemMap);
            }
        }
        return timeRangeInfo;
    }

    /**
     * Maps each item id of the given xmlx type to its hsdw unit, which callers compare with
     * AccountingUnitEnum keys.
     */
    private Map<String, String> collectKqxmUnitInfo(String kqxmType) {
        Map<String, String> unitInfo = new HashMap<>();
        String sql = "select * from uf_jcl_kq_kqxm where xmlx = " + kqxmType;
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);
        for (Map<String, Object> map : data) {
            unitInfo.put(map.get("id").toString(), Util.null2String(map.get("hsdw")));
        }
        return unitInfo;
    }

    /**
     * Same query as collectKqxmUnitInfo but keeps hsl, the scale used by the unit formulas in
     * createAllowanceInfo, so the item table is read once more per call.
     */
    private Map<String, String> collectKqxmCountScaleInfo(String kqxmType) {
        Map<String, String> countScaleInfo = new HashMap<>();
        String sql = "select * from uf_jcl_kq_kqxm where xmlx = " + kqxmType;
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);
        for (Map<String, Object> map : data) {
            countScaleInfo.put(map.get("id").toString(), Util.null2String(map.get("hsl")));
        }
        return countScaleInfo;
    }

    /**
     * Sums the row's eight xm/sc slots, reading every slot even after an empty one. A slot counts
     * only when its item is an overtime item with a unit, and sc must be an integer string for
     * Integer.parseInt. Example: xm1 an HOUR item with sc1 "2" and xm3 a MINUTES item with sc3
     * "15" give 120 + 15 = 135, and a ONCE item adds 0.
     */
    private Integer collectOvertimeMinutes(Map<String, Object> cqMap, Map<String, String> jbKqxmUnitInfo) {
        Integer minutes = 0;
        String xm = "";
        String sc = "";
        String unit = "";
        Map<String, Integer> unitToMinutes = new HashMap<>();
        unitToMinutes.put(AccountingUnitEnum.DAY.getKey(), 1440);
        unitToMinutes.put(AccountingUnitEnum.HOUR.getKey(), 60);
        unitToMinutes.put(AccountingUnitEnum.MINUTES.getKey(), 1);
        unitToMinutes.put(AccountingUnitEnum.ONCE.getKey(), 0);

        for (int i = 1; i <= 8; i++) {
            xm = Util.null2String(cqMap.get("xm" + i));
            sc = Util.null2String(cqMap.get("sc" + i));
            unit = Util.null2String(jbKqxmUnitInfo.get(xm));
            if (!xm.equals("") && !sc.equals("") && !unit.equals("")) {
                minutes += Integer.parseInt(sc) * unitToMinutes.get(unit);
            }
        }
        return minutes;
    }

    /**
     * Pairs j1..j8 with c1..c8 into signIn/signOut entries cut to their first five characters, so
     * values are expected to start with HH:mm. Pairs are taken in order and the scan stops at the
     * first slot where either side is empty, so a filled slot after a gap is ignored. A value
     * shorter than five characters throws.
     */
    private List<Map<String, String>> collectJcInfoByCq(Map<String, Object> cqMap) {
        List<Map<String, String>> jcInfoList = new ArrayList<>();
        String j1 = Util.null2String(cqMap.get("j1"));
        String j2 = Util.null2String(cqMap.get("j2"));
        String j3 = Util.null2String(cqMap.get("j3"));
        String j4 = Util.null2String(cqMap.get("j4"));
        String j5 = Util.null2String(cqMap.get("j5"));
        String j6 = Util.null2String(cqMap.get("j6"));
        String j7 = Util.null2String(cqMap.get("j7"));
        String j8 = Util.null2String(cqMap.get("j8"));

        String c1 = Util.null2String(cqMap.get("c1"));
        String c2 = Util.null2String(cqMap.get("c2"));
        String c3 = Util.null2String(cqMap.get("c3"));
        String c4 = Util.null2String(cqMap.get("c4"));
        String c5 = Util.null2String(cqMap.get("c5"));
        String c6 = Util.null2String(cqMap.get("c6"));
        String c7 = Util.null2String(cqMap.get("c7"));
        String c8 = Util.null2String(cqMap.get("c8"));
        if (!j1.equals("") && !c1.equals("")) {
            Map<String, String> itemMap = new HashMap<>();
            itemMap.put("signIn", j1.substring(0, 5));
            itemMap.put("signOut", c1.substring(0, 5));
            jcInfoList.add(itemMap);

            if (!j2.equals("") && !c2.equals("")) {
                Map<String, String> itemMap1 = new HashMap<>();
                itemMap1.put("signIn", j2.substring(0, 5));
                itemMap1.put("signOut", c2.substring(0, 5));
                jcInfoList.add(itemMap1);

                if (!j3.equals("") && !c3.equals("")) {
                    itemMap1 = new HashMap<>();
                    itemMap1.put("signIn", j3.substring(0, 5));
                    itemMap1.put("signOut", c3.substring(0, 5));
                    jcInfoList.add(itemMap1);

                    if (!j4.equals("") && !c4.equals("")) {
                        itemMap1 = new HashMap<>();
                        itemMap1.put("signIn", j4.substring(0, 5));
                        itemMap1.put("signOut", c4.substring(0, 5));
                        jcInfoList.add(itemMap1);

                        if (!j5.equals("") && !c5.equals("")) {
                            itemMap1 = new HashMap<>();
                            itemMap1.put("signIn", j5.substring(0, 5));
                            itemMap1.put("signOut", c5.substring(0, 5));
                            jcInfoList.add(itemMap1);

                            if (!j6.equals("") && !c6.equals("")) {
                                itemMap1 = new HashMap<>();
                                itemMap1.put("signIn", j6.substring(0, 5));
                                itemMap1.put("signOut", c6.substring(0, 5));
                                jcInfoList.add(itemMap1);

                                if (!j7.equals("") && !c7.equals("")) {
                                    itemMap1 = new HashMap<>();
                                    itemMap1.put("signIn", j7.substring(0, 5));
                                    itemMap1.put("signOut", c7.substring(0, 5));
                                    jcInfoList.add(itemMap1);

                                    if (!j8.equals("") && !c8.equals("")) {
                                        itemMap1 = new HashMap<>();
                                        itemMap1.put("signIn", j8.substring(0, 5));
                                        itemMap1.put("signOut", c8.substring(0, 5));
                                        jcInfoList.add(itemMap1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return jcInfoList;
    }

    /**
     * Lists the row's item ids xm1..xm8 in order and stops at the first empty slot, unlike
     * collectOvertimeMinutes, which reads all eight. The result feeds the banned-item check in
     * createAllowanceInfo.
     */
    private List<String> collectKqxmIdsByCq(Map<String, Object> cqMap) {
        List<String> kqxmIdsWithCq = new ArrayList<>();
        String xm1 = Util.null2String(cqMap.get("xm1"));
        String xm2 = Util.null2String(cqMap.get("xm2"));
        String xm3 = Util.null2String(cqMap.get("xm3"));
        String xm4 = Util.null2String(cqMap.get("xm4"));
        String xm5 = Util.null2String(cqMap.get("xm5"));
        String xm6 = Util.null2String(cqMap.get("xm6"));
        String xm7 = Util.null2String(cqMap.get("xm7"));
        String xm8 = Util.null2String(cqMap.get("xm8"));
        if (!xm1.equals("")) {
            kqxmIdsWithCq.add(xm1);
            if (!xm2.equals("")) {
                kqxmIdsWithCq.add(xm2);
                if (!xm3.equals("")) {
                    kqxmIdsWithCq.add(xm3);
                    if (!xm4.equals("")) {
                        kqxmIdsWithCq.add(xm4);
                        if (!xm5.equals("")) {
                            kqxmIdsWithCq.add(xm5);
                            if (!xm6.equals("")) {
                                kqxmIdsWithCq.add(xm6);
                                if (!xm7.equals("")) {
                                    kqxmIdsWithCq.add(xm7);
                                    if (!xm8.equals("")) {
                                        kqxmIdsWithCq.add(xm8);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return kqxmIdsWithCq;
    }
}
