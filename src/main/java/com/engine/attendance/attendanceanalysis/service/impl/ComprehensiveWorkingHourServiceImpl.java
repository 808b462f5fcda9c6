/*
 * Works out one user's attendance for one analysis date under a comprehensive working-hour rule
 * and writes the resulting record. excuteByWorkHour first checks that the date's type is one the
 * rule covers. It then calls getClockInDataByRule to filter, sort, reduce and round the raw
 * clock-ins, and getDurationMinute to sum the paired intervals. From that total it derives
 * absence, lateness and early leave, resolves each to a configured attendance item through the
 * command executor, and caps the credited hours. getRecordDataTime lays the pairs out as in/out
 * columns, and everything is handed to utilService.recordItem. The rounding in
 * getClockInDataByRule writes into the clock-in maps taken from the caller's clockInTimeCollect
 * list, so the caller sees the rounded first time.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.BeLateItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.LeaveEarlyItemCmd;
import com.engine.attendance.attendanceanalysis.service.ComprehensiveWorkingHourService;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class ComprehensiveWorkingHourServiceImpl extends Service implements ComprehensiveWorkingHourService {

    private final static Logger log = LoggerFactory.getLogger(ComprehensiveWorkingHourServiceImpl.class);

    /**
     * Obtained once per instance and used only at the end of excuteByWorkHour to persist the
     * record.
     */
    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);

    @Override
    public Map<String, Object> excuteByWorkHour(Map<String, Object> param) {

        Map<String, Object> resultMap = Maps.newHashMap();
        String analysisDate = Util.null2String(param.get("analysisDate"));
        String userId = Util.null2String(param.get("userId"));
        //属性集合
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>)param.get("attendanceItems");
        //综合工时属性值
        Map<String, Object> workHourItem = (Map<String, Object>)param.get("workHourItem");
        String rgzscbzhsyc = Util.null2String(workHourItem.get("rgzscbzhsyc"));
        String rzwdkbdsj = Util.null2String(workHourItem.get("rzwdkbdsj"));
        // Double.valueOf and Integer.valueOf throw NumberFormatException on an empty or
        // non-numeric setting, so rgzscyq, ljcqscdhsfzs and rzcgzsc must be present in
        // workHourItem.
        double rgzscyq = Double.valueOf(Util.null2String(workHourItem.get("rgzscyq")));
        int ljcqscdhsfzs = Integer.valueOf(Util.null2String(workHourItem.get("ljcqscdhsfzs")));
        String ccrgzscyqjrcqsc = Util.null2String(workHourItem.get("ccrgzscyqjrcqsc"));
        double rzcgzsc = Double.valueOf(Util.null2String(workHourItem.get("rzcgzsc")));
        String hsgsdrqlx = Util.null2String(workHourItem.get("hsgsdrqlx"));
        // Starts as "0" and becomes "1" only when at least one abnormal item ends up in
        // recordDataList.
        String cqzt = "0";
        //获取日期属性
        String rqlx = Utils.getDateType(analysisDate, Util.null2String(workHourItem.get("qyrl")));
        //判断综合工时执行的日期是否在设置的日期类型内
        if(!CommonUtil.ifContainStr(hsgsdrqlx, rqlx, ",")){
            log.info("userId :[{}],analysisDate :[{}] 综合工时执行的日期不在设置的日期类型内", userId, analysisDate);
            resultMap.put("message", "综合工时执行的日期不在设置的日期类型内");
            return resultMap;
        }
        //最终考勤记录
        List<Map<String, Object>> recordDataList = Lists.newArrayList();
        //获取执行综合工时的打卡数据
        List<Map<String, Object>> clockInTimeList = getClockInDataByRule(param);
        //按员工生成的打卡时间累加分钟数
        int betweenMinute = getDurationMinute(clockInTimeList);
        //缺勤
        if((betweenMinute == 0 || clockInTimeList.size() == 0) && rgzscbzhsyc.equals(CheckBoxEnum.CHECKED.getKey())){
            Map<String, Object> itemMap = Maps.newHashMap();
            itemMap.put("item", SystemItemEnum.MISSING_CLOCK_IN.getKey());
            itemMap.put("itemduration", "1");
            recordDataList.add(itemMap);
        }
        //工作时长向下进位
        double adjustBetWeenMinute = Utils.getItemdurationDown(ljcqscdhsfzs, AccountingUnitEnum.MINUTES.getKey(),
                betweenMinute, AccountingUnitEnum.MINUTES);
        double adjustBetweenHour = new BigDecimal(adjustBetWeenMinute).divide(new BigDecimal(60), 2 , RoundingMode.HALF_UP).doubleValue();
        log.info("betweenMinute : [{}],adjustBetWeenMinute: [{}],betweenHour:[{}]", betweenMinute, adjustBetWeenMinute, adjustBetweenHour);
        //有打卡数据,判断迟到和早退
        if(clockInTimeList.size() > 0){
            // The first entry's signtime may already have been moved forward by the rounding rule
            // in getClockInDataByRule, so lateness is measured from the rounded time.
            String reportTime = clockInTimeList.get(0).get("signdate") + " " + clockInTimeList.get(0).get("signtime");
            //迟到分钟数
            int lateDurationTime = 0;
            //早退分钟数
            int earlyLeaveMinute = 0;
            //异常项目查询参数
            Map<String, Object> abnormalParams = Maps.newHashMap();
            // The same parameter map is reused for the late and the early-leave lookups; only
            // "time" is overwritten between them.
            abnormalParams.put("attendanceItems", attendanceItems);
            abnormalParams.put("rqlx", rqlx);
            if(!"".equals(rzwdkbdsj)){
                String lastReportTime = Utils.installTime(analysisDate, rzwdkbdsj);
                //大于迟到时间
                if(Utils.dateGreaterThan(reportTime, lastReportTime)){
                    lateDurationTime = DateUtil.getBetWeenMinutes(lastReportTime, reportTime);
                }
            }
            //实际工作时数小于日综合工时数，早退
            if(betweenMinute + lateDurationTime < rgzscyq*60){
                earlyLeaveMinute = Double.valueOf(rgzscyq*60 -
                        (betweenMinute + lateDurationTime)).intValue();
            }
            log.info("lateDurationTime : [{}],earlyLeaveMinute:[{}]", lateDurationTime, earlyLeaveMinute);
            if(rgzscbzhsyc.equals(CheckBoxEnum.CHECKED.getKey())) {
                //计算迟到时长
                if (lateDurationTime > 0) {
                    abnormalParams.put("time", lateDurationTime);
                    // If no late item matches the configured items and date type, the absenteeism
                    // item is used instead. Only the first returned item's key, hsl and hsdw are
                    // used to convert the minutes into its own unit.
                    Map<String, Object> result = (Map<String, Object>) commandExecutor.execute(new BeLateItemCmd(abnormalParams));
                    List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
                    if (workTimeBeLateItems.size() == 0) {
                        //记为旷工
                        workTimeBeLateItems = (List<Map<String, Object>>) ((Map<String, Object>) commandExecutor.execute(new AbsenteeismItemCmd(abnormalParams))).get("attendanceItems");
                    }
                    if (workTimeBeLateItems.size() > 0) {
                        double hsl = Double.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl")));
                        String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
                        double itemduration = Utils.getItemduration(hsl, hsdw, lateDurationTime, AccountingUnitEnum.MINUTES);
                        Map<String, Object> itemMap = Maps.newHashMap();
                        itemMap.put("item", workTimeBeLateItems.get(0).get("key"));
                        itemMap.put("itemduration", itemduration);
                        recordDataList.add(itemMap);
                    }
                }

                //计算早退时长
                if (earlyLeaveMinute > 0) {
                    abnormalParams.put("time", earlyLeaveMinute);
                    // Mirrors the late branch, with the early-leave minutes as "time" and the same
                    // fallback to the absenteeism item.
                    Map<String, Object> result = (Map<String, Object>) commandExecutor.execute(new LeaveEarlyItemCmd(abnormalParams));
                    List<Map<String, Object>> workTimeLeaveEarlyItems = (List<Map<String, Object>>) result.get("attendanceItems");
                    if (workTimeLeaveEarlyItems.size() == 0) {
                        //记为旷工
                        workTimeLeaveEarlyItems = (List<Map<String, Object>>) ((Map<String, Object>) commandExecutor.execute(new AbsenteeismItemCmd(abnormalParams))).get("attendanceItems");
                    }
                    if (workTimeLeaveEarlyItems.size() > 0) {
                        double hsl = Double.valueOf(Util.null2String(workTimeLeaveEarlyItems.get(0).get("hsl")));
                        String hsdw = Util.null2String(workTimeLeaveEarlyItems.get(0).get("hsdw"));
                        double itemduration = Utils.getItemduration(hsl, hsdw, earlyLeaveMinute, AccountingUnitEnum.MINUTES);
                        Map<String, Object> itemMap = Maps.newHashMap();
                        itemMap.put("item", workTimeLeaveEarlyItems.get(0).get("key"));
                        itemMap.put("itemduration", itemduration);
                        recordDataList.add(itemMap);
                    }
                }
            }
        }

        // Credited hours are capped at rzcgzsc when ccrgzscyqjrcqsc is checked, otherwise at
        // rgzscyq. For example, 9.5 worked hours with rgzscyq 8 and the box unchecked records 8.
        if(CheckBoxEnum.CHECKED.getKey().equals(ccrgzscyqjrcqsc)){
            if(adjustBetweenHour > rzcgzsc){
                adjustBetweenHour = rzcgzsc;
            }
        }else{
            if(adjustBetweenHour > rgzscyq){
                adjustBetweenHour = rgzscyq;
            }
        }
        if(recordDataList.size() > 0){
            cqzt = "1";
        }
        Map<String, Object> recordParam = Maps.newHashMap();
        recordParam.put("userId", userId);
        recordParam.put("analysisDate", analysisDate);
        recordParam.put("recordData", recordDataList);
        recordParam.put("rqlx", rqlx);
        // No shift information applies under this rule, so an empty list is passed.
        recordParam.put("classInfo", Lists.newArrayList());
        recordParam.put("recordDataTime", getRecordDataTime(clockInTimeList));
        recordParam.put("attendanceDuration", adjustBetweenHour);
        recordParam.put("formmodeIdMap", Utils.getFormmodeIdMap());
        recordParam.put("cqzt", cqzt);
        // recordParam goes into the result before recordItem runs, so the caller gets the same map
        // that was persisted.
        resultMap.put("recordParam", recordParam);
        //生成考勤记录
        utilService.recordItem(recordParam);
        return resultMap;
    }

    /**
     * Returns the clock-ins used for calculation, in pairs of in and out. It returns an empty list
     * when none fall in the window, when rgzscjsgz is neither "0" nor "1", or when the only pair
     * is dropped after rounding.
     */
    public List<Map<String, Object>> getClockInDataByRule(Map<String, Object> param) {
        //原始打卡数据
        List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) param.get("clockInTimeCollect");
        String analysisDate = Util.null2String(param.get("analysisDate"));
        //综合工时属性值
        Map<String, Object> workHourItem = (Map<String, Object>)param.get("workHourItem");
        //最早打卡生效时间
        String zzdksbdkssj = Util.null2String(workHourItem.get("zzdksbdkssj"));
        String zwdkxbdkssj = Util.null2String(workHourItem.get("zwdkxbdkssj"));
        String rgzscjsgz = Util.null2String(workHourItem.get("rgzscjsgz"));
        String dzsbksd = Util.null2String(workHourItem.get("dzsbksd"));
        //与前面打卡间隔小于该分钟数的打卡忽略
        int wdkhlfzs = Util.null2String(workHourItem.get("wdkhlfzs")).equals("") ? 1 :
                Integer.valueOf(Util.null2String(workHourItem.get("wdkhlfzs")));
        String startTime = analysisDate + " " + zzdksbdkssj;
        String endTime = analysisDate + " " + zwdkxbdkssj;
        //未设置最晚打卡时间,取次日最早打卡生效时间
        if("".equals(zwdkxbdkssj)){
            endTime = DateUtil.AfterDay(analysisDate, 1) + " " + zzdksbdkssj;
            //往前推一分钟
            endTime = DateUtil.beforeMinutes(endTime, 1);
        }
        //最早打卡大于等于最晚打卡,最晚打卡取次日
        if(DateUtil.getTime(startTime).compareTo(DateUtil.getTime(endTime)) >= 0){
            endTime = DateUtil.AfterDay(analysisDate, 1) + " " + zwdkxbdkssj;
        }
        String finalEndTime = endTime;
        //获取(最早打卡生效时间)-(最晚下班打卡时间)之间的打卡数据
        clockInTimeList = clockInTimeList.stream().filter(e -> {
            String signdate = Util.null2String(e.get("signdate"));
            String signtime = Util.null2String(e.get("signtime"));
            String time3 = signdate + " " + signtime;
            return DateUtil.getTime(startTime).compareTo(DateUtil.getTime(time3)) <= 0  &&
                    DateUtil.getTime(finalEndTime).compareTo(DateUtil.getTime(time3)) >= 0;
        }).collect(Collectors.toList());
        //将获取到的打卡时间升序排序
        clockInTimeList = clockInTimeList.stream()
                .sorted(Comparator.comparing(e -> DateUtil.getTime(e.get("signdate") + " " + e.get("signtime")).toInstant(ZoneOffset.of("+8")).toEpochMilli()))
                .collect(Collectors.toList());
        //没有打卡数据,直接返回
        if(clockInTimeList.size() == 0){
            return clockInTimeList;
        }
        //真实的用于计算的打卡数据
        List<Map<String, Object>> newClockInTimeList = Lists.newArrayList();
        //根据规则生成真实的打卡数据
        if("0".equals(rgzscjsgz)){
            newClockInTimeList.add(clockInTimeList.get(0));
            newClockInTimeList.add(clockInTimeList.get(clockInTimeList.size() - 1));
        }else if("1".equals(rgzscjsgz)){
            //删除与前面打卡间隔小于设定分钟数的数据
            if (clockInTimeList.size() > 1) {
                Set<Map<String, Object>> needRemoveData = Sets.newHashSet();
                // Each clock-in, including one already marked for removal, marks every later
                // clock-in within wdkhlfzs minutes of it. A burst 08:00, 08:00:30, 08:01 with a
                // 1-minute setting therefore keeps only 08:00 and 08:01.
                for(int i = 0; i<clockInTimeList.size() - 1; i++){
                    String time1 = clockInTimeList.get(i).get("signdate") + " " + clockInTimeList.get(i).get("signtime");
                    for(int j = i + 1; j < clockInTimeList.size(); j++){
                        String time2 = clockInTimeList.get(j).get("signdate") + " " + clockInTimeList.get(j).get("signtime");
                        int minutes = DateUtil.getBetWeenMinutes(time1, time2);
                        if(minutes < wdkhlfzs){
                            needRemoveData.add(clockInTimeList.get(j));
                        }
                    }
                }
                for(Map<String, Object> map : needRemoveData){
                    clockInTimeList.remove(map);
                }
            }
            // An odd count cannot form complete pairs, so the last clock-in is dropped and the
            // rest are used as consecutive in/out pairs.
            if (clockInTimeList.size() % 2 == 1) {
                // 删除最后一个
                clockInTimeList.remove(clockInTimeList.size() - 1);
                newClockInTimeList = clockInTimeList;
            }else{
                newClockInTimeList = clockInTimeList;
            }
        }
        if(newClockInTimeList.size() > 0){
            //根据打卡生效时间规则,调整第一次打卡时间(只用第一次打卡数据进行规则计算)
            String time = newClockInTimeList.get(0).get("signdate") + " " + newClockInTimeList.get(0).get("signtime");
            // Only the first clock-in is rounded, always forward and never back.
            int minute = DateUtil.getTime(time).getMinute();
            int hour = DateUtil.getTime(time).getHour();
            // Mode "1" rounds up to the next whole hour: 08:05 becomes 09:00, while 08:00 stays.
            if("1".equals(dzsbksd)){
                if(minute > 0){
                    hour++;
                }
                String hourstr = DateUtil.getTimeStr(hour);
                newClockInTimeList.get(0).put("signtime", hourstr + ":" + "00");
            }else if("2".equals(dzsbksd)){
                String minuteStr = DateUtil.getTimeStr(minute);
                if(minute > 0 && minute < 30){
                    minuteStr = "30";
                }else if(minute > 30){
                   minuteStr = "00";
                   hour++;
                }
                String hourstr = DateUtil.getTimeStr(hour);
                newClockInTimeList.get(0).put("signtime", hourstr + ":" + minuteStr);
            }else if("3".equals(dzsbksd)){
                // Mode "3" rounds up to the quarter hour: 08:07 gives 7/15*15+15 = 15, and 08:50
                // gives 60, which rolls over to 09:00.
                if(minute % 15 > 0){
                    minute = minute/15 * 15 + 15;
                    if(minute == 60){
                        minute = 0;
                        hour++;
                    }
                }
                String hourstr = DateUtil.getTimeStr(hour);
                String minutestr = DateUtil.getTimeStr(minute);
                newClockInTimeList.get(0).put("signtime", hourstr + ":" + minutestr);
            }
            //调整后的第一次打卡不早于第二次打卡时,删除这两条数据
            if(newClockInTimeList.size() > 1){
                String firstSignDate = newClockInTimeList.get(0).get("signdate") + " " + newClockInTimeList.get(0).get("signtime");
                String secondSignDate = newClockInTimeList.get(1).get("signdate") + " " + newClockInTimeList.get(1).get("signtime");
                // A first time that rounding pushed onto or past the second would give a
                // non-positive interval. For example, 08:50 and 09:00 under mode "1" both become
                // 09:00 and the pair is dropped, so the next pair becomes first.
                if(DateUtil.getTime(firstSignDate).compareTo(DateUtil.getTime(secondSignDate)) >= 0){
                    newClockInTimeList.remove(0);
                    newClockInTimeList.remove(0);
                }
            }
        }
        log.info("newClockInTimeList : [{}]", newClockInTimeList);
        return newClockInTimeList;
    }

    /**
     * 按员工生成的打卡时间累加分钟数
     * @param clockInTimeList
     */
    public int getDurationMinute(List<Map<String, Object>> clockInTimeList) {
        if(clockInTimeList.size() == 0){
            return 0;
        }
        // Entries are read as consecutive pairs (0,1), (2,3) and so on, and a trailing unpaired
        // entry is ignored. 08:00-12:00 and 13:00-17:30 sum to 240 + 270 = 510.
        int pairCount = clockInTimeList.size() / 2;
        int betweenMinute = 0;
        for(int i=0; i<pairCount; i++){
            int index1 = i * 2; //计算前一个时间的索引
            int index2 = index1 + 1;  //计算后一个时间的索引
            String time1 = clockInTimeList.get(index1).get("signdate") + " " + clockInTimeList.get(index1).get("signtime");
            String time2 = clockInTimeList.get(index2).get("signdate") + " " + clockInTimeList.get(index2).get("signtime");
            // The clock-in list is ascending, so each pair contributes the minutes from its in
            // time to its out time.
            betweenMinute += DateUtil.getBetWeenMinutes(time1, time2);
        }
        log.info("betweenMinute : [{}]", betweenMinute);
        return betweenMinute;
    }

    /**
     * 按打卡时间成对生成进(j)出(c)时间
     * @param clockInTimeList
     */
    public Map<String, Object> getRecordDataTime(List<Map<String, Object>> clockInTimeList) {
        Map<String, Object> resultMap = Maps.newHashMap();
        if(clockInTimeList.size() == 0){
            return resultMap;
        }
        // Pairs are numbered from 1, so the second pair fills j2 and c2. Values are wrapped in
        // single quotes, e.g. j1 = '08:00:00', and an unpaired last entry gets no column.
        int pairCount = clockInTimeList.size() / 2;
        for(int i=0; i<pairCount; i++){
            int index1 = i * 2; //计算前一个时间的索引
            int index2 = index1 + 1;  //计算后一个时间的索引
            resultMap.put("j"+(i+1), "'" + clockInTimeList.get(index1).get("signtime") + "'");
            resultMap.put("c"+(i+1), "'" + clockInTimeList.get(index2).get("signtime") + "'");
        }
        log.info("resultMap : [{}]", resultMap);
        return resultMap;
    }
}
