/*
 * Stored string value of a ticked check box field.
 */
package com.engine.attendance.enums;

/**
 * 复选框的值
 */
public enum CheckBoxEnum {
    CHECKED("1"); //选中

    private final String key;

    CheckBoxEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
