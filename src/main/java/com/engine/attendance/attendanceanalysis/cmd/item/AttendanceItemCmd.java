/*
 * Filter command behind the late, early-leave and absenteeism commands. Each subclass fixes one
 * item type, and execute returns, under attendanceItems, the items of that type that apply to the
 * date type rqlx and whose minute bounds enclose time.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.common.util.CommonUtil;
import com.engine.core.interfaces.Command;
import com.engine.core.interfaces.CommandContext;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import weaver.general.Util;

/**
 * 从考勤项目(attendanceItems)中筛选出:项目类型为该命令的类型,适用日期类型(sydrqlx)包含 rqlx,
 * 且 最小分钟数(zxfzs) <= time <= 最大分钟数(zdfzs) 的项目,为空的分钟数不做限制
 */
public abstract class AttendanceItemCmd implements Command<Map<String, Object>> {

    private final Map<String, Object> params;

    private final AttendanceItemTypeEnum itemType;

    protected AttendanceItemCmd(Map<String, Object> params, AttendanceItemTypeEnum itemType) {
        this.params = params;
        this.itemType = itemType;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        // params must hold attendanceItems, rqlx and time. A missing or blank time makes
        // parseDouble throw NumberFormatException.
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        String rqlx = Util.null2String(params.get("rqlx"));
        double time = Double.parseDouble(Util.null2String(params.get("time")));
        List<Map<String, Object>> items = attendanceItems.stream().filter(e -> {
            String zxfzs = Util.null2String(e.get("zxfzs"));
            String zdfzs = Util.null2String(e.get("zdfzs"));
            // Both bounds are inclusive. Example with time 75: a late item with zxfzs 1 and zdfzs
            // 60 fails the upper bound and is dropped. An absenteeism item with zxfzs 61 and an
            // empty zdfzs is kept. An sydrqlx of "0,1" matches rqlx "0" but not "2".
            return itemType.getKey().equals(Util.null2String(e.get("xmlx")))
                    && CommonUtil.ifContainStr(Util.null2String(e.get("sydrqlx")), rqlx, ",")
                    && ("".equals(zxfzs) || Double.parseDouble(zxfzs) <= time)
                    && ("".equals(zdfzs) || time <= Double.parseDouble(zdfzs));
        }).collect(Collectors.toList());
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("attendanceItems", items);
        return resultMap;
    }
}
