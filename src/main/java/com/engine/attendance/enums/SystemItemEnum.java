/*
 * Built-in attendance items, each keyed by a fixed item id string.
 */
package com.engine.attendance.enums;

/**
 * 系统考勤项目,key 为项目id
 */
public enum SystemItemEnum {
    MISSING_CLOCK_IN("-1"); //漏打卡

    private final String key;

    SystemItemEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
