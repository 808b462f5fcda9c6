/*
 * Builds the parameter maps that the two attendance services expect, calls the chosen service and
 * prints the map it returns. In allowance mode the two date arguments go straight into the map. In
 * workhour mode the properties file is split into a user, a date, a list of punch maps and a
 * settings map. The attendance items are read from uf_jcl_kq_kqxm, and everything goes to the
 * working-hour analysis in one map. Any other argument shape prints the usage line and exits with
 * status 2.
 */
package com.engine.attendance.example;

import com.engine.attendance.attendanceanalysis.service.ComprehensiveWorkingHourService;
import com.engine.attendance.attendanceanalysis.service.impl.ComprehensiveWorkingHourServiceImpl;
import com.engine.attendance.workflow.service.AllowanceService;
import com.engine.attendance.workflow.service.impl.AllowanceServiceImpl;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Example start: does the host platform's part of calling the two services and prints their result.
 * <pre>
 *   allowance START END   AllowanceService.addAllowanceRecords for startDate..endDate
 *   workhour FILE         ComprehensiveWorkingHourService.excuteByWorkHour for the day that FILE describes
 * </pre>
 * FILE is a properties file: userId, analysisDate, clockIn (a comma list of yyyy-MM-dd HH:mm:ss
 * punches); every other key is a setting of the working-hour item.
 */
public class ExampleRun {

    public static void main(String[] args) throws IOException {
        // The argument count is checked together with the mode word, so "allowance" with only one
        // date falls through to the usage branch.
        if (args.length == 3 && "allowance".equals(args[0])) {
            Map<String, Object> params = new HashMap<>();
            params.put("startDate", args[1]);
            params.put("endDate", args[2]);
            AllowanceService allowanceService = ServiceUtil.getService(AllowanceServiceImpl.class);
            System.out.println(allowanceService.addAllowanceRecords(params));
        } else if (args.length == 2 && "workhour".equals(args[0])) {
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            // remove, not get, is used so that userId, analysisDate and clockIn are left out of
            // workHourItem below. If a file has no clockIn key, punches is null and the split
            // below throws NullPointerException.
            String userId = (String) properties.remove("userId");
            String analysisDate = (String) properties.remove("analysisDate");
            String punches = (String) properties.remove("clockIn");
            List<Map<String, Object>> clockInTimeCollect = new ArrayList<>();
            // Blank entries, such as one after a trailing comma, are skipped. Each punch is split
            // on spaces into date and time. For example, "2026-12-01 08:40:00" gives signdate
            // 2026-12-01 and signtime 08:40:00. A punch with no space has no index 1 and throws
            // ArrayIndexOutOfBoundsException.
            for (String punch : punches.split(",")) {
                if (!punch.trim().isEmpty()) {
                    String[] dateAndTime = punch.trim().split(" ");
                    Map<String, Object> clockIn = new HashMap<>();
                    clockIn.put("signdate", dateAndTime[0]);
                    clockIn.put("signtime", dateAndTime[1]);
                    clockInTimeCollect.add(clockIn);
                }
            }
            Map<String, Object> workHourItem = new HashMap<>();
            // Every key left in the file becomes a string-valued setting of the working-hour item.
            for (String name : properties.stringPropertyNames()) {
                workHourItem.put(name, properties.getProperty(name));
            }
            List<Map<String, Object>> attendanceItems = DbTools.getSqlToList("select * from uf_jcl_kq_kqxm");
            // Table rows carry their id under "id", while the tests hand in item maps with the id
            // under "key". Copying id into key gives these rows the same shape.
            attendanceItems.forEach(item -> item.put("key", item.get("id")));

            Map<String, Object> param = new HashMap<>();
            param.put("userId", userId);
            param.put("analysisDate", analysisDate);
            param.put("clockInTimeCollect", clockInTimeCollect);
            param.put("attendanceItems", attendanceItems);
            param.put("workHourItem", workHourItem);
            ComprehensiveWorkingHourService workingHourService = ServiceUtil.getService(ComprehensiveWorkingHourServiceImpl.class);
            System.out.println(workingHourService.excuteByWorkHour(param));
        } else {
            System.err.println("usage: allowance START END | workhour FILE");
            System.exit(2);
        }
    }
}
