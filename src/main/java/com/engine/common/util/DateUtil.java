/*
 * String-based date and time helpers over java.time. They accept "yyyy-MM-dd HH:mm" with or
 * without seconds.
 */
package com.engine.common.util;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtil {

    private static final DateTimeFormatter MINUTE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static final DateTimeFormatter SECOND_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * yyyy-MM-dd HH:mm 或 yyyy-MM-dd HH:mm:ss 转为时间
     */
    public static LocalDateTime getTime(String time) {
        // The pattern is chosen by length: 16 characters is the minute form, anything longer the
        // seconds form. Other shapes throw DateTimeParseException.
        return LocalDateTime.parse(time, time.length() > 16 ? SECOND_FORMATTER : MINUTE_FORMATTER);
    }

    /**
     * 两个时间之间相差的整分钟数
     */
    public static int getBetWeenMinutes(String startTime, String endTime) {
        // toMinutes truncates, so 08:00:00 to 08:00:59 gives 0. An end before the start gives a
        // negative count.
        return (int) Duration.between(getTime(startTime), getTime(endTime)).toMinutes();
    }

    /**
     * n天后的日期(yyyy-MM-dd)
     */
    public static String AfterDay(String date, int days) {
        // Expects an ISO date. Negative days go back in time.
        return LocalDate.parse(date).plusDays(days).toString();
    }

    /**
     * n分钟前的时间(yyyy-MM-dd HH:mm)
     */
    public static String beforeMinutes(String time, int minutes) {
        // The output is always in minute form and drops seconds. For example, "2026-12-01
        // 08:40:30" minus 10 gives "2026-12-01 08:30".
        return getTime(time).minusMinutes(minutes).format(MINUTE_FORMATTER);
    }

    /**
     * 补足两位
     */
    public static String getTimeStr(int value) {
        // 5 becomes "05". Values of 100 or more keep all their digits.
        return String.format("%02d", value);
    }
}
