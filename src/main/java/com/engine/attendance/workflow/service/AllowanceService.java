/*
 * Contract for generating attendance allowance records over a start-to-end date range.
 */
package com.engine.attendance.workflow.service;

import java.util.Map;

public interface AllowanceService {

    /**
     * 按日期范围(startDate, endDate)生成出勤津贴记录
     */
    Map<String, Object> addAllowanceRecords(Map<String, Object> params);
}
