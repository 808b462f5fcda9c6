/*
 * Units that an item's duration is counted in, keyed by the code stored in hsdw. Utils maps three
 * of them to minutes.
 */
package com.engine.attendance.enums;

/**
 * 核算单位
 */
public enum AccountingUnitEnum {
    DAY("1"),     //天
    HOUR("2"),    //小时
    MINUTES("3"), //分钟
    ONCE("4");    //次

    private final String key;

    AccountingUnitEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
