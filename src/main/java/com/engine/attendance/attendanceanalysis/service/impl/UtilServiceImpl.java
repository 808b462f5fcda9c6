/*
 * Turns a record map into one uf_jcl_kq_cqjg row. The fixed columns come first, then an xm/sc pair
 * for each recordData entry, then one column per recordDataTime entry. Whatever row the employee
 * already had on that date is deleted first.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.common.util.DbTools;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import weaver.general.Util;

public class UtilServiceImpl extends Service implements UtilService {

    /**
     * 删除员工当天已有的出勤结果,再写入一条:考勤项目及时长写入 xm/sc,进出时间写入 j/c
     */
    @Override
    public void recordItem(Map<String, Object> recordParam) {
        String userId = Util.null2String(recordParam.get("userId"));
        String analysisDate = Util.null2String(recordParam.get("analysisDate"));
        List<Map<String, Object>> recordData = (List<Map<String, Object>>) recordParam.get("recordData");
        Map<String, Object> recordDataTime = (Map<String, Object>) recordParam.get("recordDataTime");
        // Maps table name to form mode id, as Utils.getFormmodeIdMap builds it. The row's
        // formmodeid is the entry for uf_jcl_kq_cqjg.
        Map<String, String> formmodeIdMap = (Map<String, String>) recordParam.get("formmodeIdMap");

        List<String> columns = Lists.newArrayList("ygid", "rq", "rqlx", "cqsc", "cqzt", "formmodeid");
        List<Object> values = Lists.newArrayList(userId, analysisDate, recordParam.get("rqlx"),
                recordParam.get("attendanceDuration"), recordParam.get("cqzt"), formmodeIdMap.get("uf_jcl_kq_cqjg"));
        //考勤项目及时长
        for (int i = 0; i < recordData.size(); i++) {
            columns.add("xm" + (i + 1));
            values.add(recordData.get(i).get("item"));
            columns.add("sc" + (i + 1));
            values.add(Util.null2String(recordData.get(i).get("itemduration")));
        }
        //进出时间,值带有SQL引号,去掉引号后作为参数
        for (Map.Entry<String, Object> entry : recordDataTime.entrySet()) {
            columns.add(entry.getKey());
            // For example, "'08:40:00'" is stored as 08:40:00.
            values.add(Util.null2String(entry.getValue()).replace("'", ""));
        }
        // Deleting before inserting makes a rerun for the same employee and date replace the row
        // rather than add a second one. The delete and the insert are separate calls.
        DbTools.update("delete from uf_jcl_kq_cqjg where ygid = ? and rq = ?", userId, analysisDate);
        // One placeholder per column keeps the values bound as parameters. Only the column names
        // are concatenated into the SQL.
        String insertSql = "insert into uf_jcl_kq_cqjg(" + String.join(",", columns) + ") values("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
        DbTools.update(insertSql, values.toArray());
    }
}
