/*
 * Selects the early-leave items (xmlx 2) whose date types and minute bounds fit the given params.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;

import java.util.Map;

/**
 * 获取符合条件的早退项目
 */
public class LeaveEarlyItemCmd extends AttendanceItemCmd {

    public LeaveEarlyItemCmd(Map<String, Object> params) {
        super(params, AttendanceItemTypeEnum.LEAVE_EARLY);
    }
}
