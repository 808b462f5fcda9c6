/*
 * Item type codes as stored in the xmlx column. Commands and tests compare getKey() against that
 * column's text.
 */
package com.engine.attendance.enums;

/**
 * 考勤项目类型(xmlx)
 */
public enum AttendanceItemTypeEnum {
    BE_LATE("1"),       //迟到
    LEAVE_EARLY("2"),   //早退
    ABSENTEEISM("3"),   //旷工
    WORK_OVERTIME("4"), //加班
    ALLOWANCE("7");     //津贴

    private final String key;

    AttendanceItemTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
