/*
 * Contract for writing one employee's attendance result row for a day.
 */
package com.engine.attendance.attendanceanalysis.service;

import java.util.Map;

public interface UtilService {

    /**
     * 生成员工当天的考勤记录(出勤结果)
     */
    void recordItem(Map<String, Object> recordParam);
}
