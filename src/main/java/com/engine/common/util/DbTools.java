/*
 * Thin wrappers over the platform RecordSet: one turns a query into a list of row maps, the other
 * runs an update and returns its success.
 */
package com.engine.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.conn.RecordSet;

public class DbTools {

    /**
     * 查询数据,每行转为 列名(小写) -> 值 的map
     */
    public static List<Map<String, Object>> getSqlToList(String sql, Object... params) {
        List<Map<String, Object>> dataList = new ArrayList<>();
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql, params);
        while (rs.next()) {
            Map<String, Object> map = new HashMap<>();
            // RecordSet columns are 1-based. Names are lowercased so callers can read keys like
            // "rqlx" whatever case the database returns. Every value is read with getString, so
            // numbers come back as text, and a query with no rows yields an empty list.
            for (int i = 1; i <= rs.getColCounts(); i++) {
                map.put(rs.getColumnName(i).toLowerCase(), rs.getString(i));
            }
            dataList.add(map);
        }
        return dataList;
    }

    /**
     * 执行增删改,返回是否成功
     */
    public static boolean update(String sql, Object... params) {
        // Each call uses its own new RecordSet, so two calls do not share one statement.
        return new RecordSet().executeUpdate(sql, params);
    }
}
