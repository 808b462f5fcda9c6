/*
 * Selects the absenteeism items (xmlx 3) whose date types and minute bounds fit the given params.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;

import java.util.Map;

/**
 * 获取符合条件的旷工项目
 */
public class AbsenteeismItemCmd extends AttendanceItemCmd {

    public AbsenteeismItemCmd(Map<String, Object> params) {
        super(params, AttendanceItemTypeEnum.ABSENTEEISM);
    }
}
