/*
 * Small helpers: a delimited-list membership test, and a lookup of the user ids a form-mode record
 * is shared with.
 */
package com.engine.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import weaver.general.Util;

public class CommonUtil {

    /**
     * 按分隔符拆分后的字符串是否包含该值
     */
    public static boolean ifContainStr(String str, String value, String separator) {
        // The separator is used as a regex by split. Matching is exact per element: "0,1" contains
        // "0", but "10" does not contain "1". An empty str splits to [""], so only an empty value
        // matches it.
        return Arrays.asList(str.split(separator)).contains(value);
    }

    /**
     * 获取建模数据(dataId)共享的人员ID
     */
    public static List<String> getEmpIds(String dataId, String modeId) {
        List<String> empIds = new ArrayList<>();
        // modeId is concatenated into the table name. dataId is a bound parameter, and distinct
        // drops repeated shares.
        String sql = "select distinct content from modedatashare_" + modeId + " where sourceid = ?";
        for (Map<String, Object> map : DbTools.getSqlToList(sql, dataId)) {
            empIds.add(Util.null2String(map.get("content")));
        }
        return empIds;
    }
}
