/*
 * Selects the late-arrival items (xmlx 1) whose date types and minute bounds fit the given params.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;

import java.util.Map;

/**
 * 获取符合条件的迟到项目
 */
public class BeLateItemCmd extends AttendanceItemCmd {

    public BeLateItemCmd(Map<String, Object> params) {
        super(params, AttendanceItemTypeEnum.BE_LATE);
    }
}
