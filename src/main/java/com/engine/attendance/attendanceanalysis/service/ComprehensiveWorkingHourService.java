/*
 * Contract for analysing one employee's punches on one day into an attendance record.
 */
package com.engine.attendance.attendanceanalysis.service;

import java.util.Map;

public interface ComprehensiveWorkingHourService {

    /**
     * 按综合工时分析员工一天的打卡数据,生成考勤记录
     */
    Map<String, Object> excuteByWorkHour(Map<String, Object> param);
}
