/*
 * Reads system parameters from SYS_PARAM. A single-valued parameter is the enabled row with the
 * given code and no parent code. A list parameter is the set of enabled rows whose parent code
 * equals its code, returned as key-value pairs in sort order and then id order. changeMap and
 * isHoliday are both built on changeList; the holiday check matches a date's yyyy-MM-dd form
 * against the keys of the holiday list.
 */
package com.belvenix.sys.param.biz;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.sys.param.dao.SysParamMapper;
import com.belvenix.sys.param.entity.SysParam;
import com.belvenix.sys.param.vo.SysParamVo;

import cn.hutool.core.date.DateUtil;
import tk.mybatis.mapper.entity.Example;

/**
 * 系统参数：单值参数按编码取值；列表型参数的各项是 PARENT_CODE 为该参数编码的行
 */
@Service
public class SysParamBiz extends BaseBiz<SysParamMapper, SysParam, Long> {

    /** 节假日列表参数的编码，各项的键为日期 yyyy-MM-dd */
    private static final String HOLIDAY = "holiday";

    /** 启用的条件：未停用（ENABLED 为空视为启用） */
    private static final String ENABLED = "(ENABLED IS NULL OR ENABLED <> '" + EnumBool.FALSE.value + "')";

    /**
     * 按编码取参数值，参数不存在或未设值时返回空串
     */
    public String getParamValue(String key) {
        // Delegates straight to the database read; no caching happens here, so each call queries
        // SYS_PARAM.
        return getParamValueByMapper(key);
    }

    /**
     * 按编码从数据库取参数值，参数不存在或未设值时返回空串
     */
    public String getParamValueByMapper(String key) {
        // A null or empty code answers the empty string, never null, so callers can test isEmpty
        // directly.
        if (key == null || key.isEmpty()) {
            return "";
        }
        Example example = new Example(SysParam.class);
        // Requiring an empty parent code keeps list items that happen to share the code from being
        // taken for the parameter itself; a null ENABLED still counts as enabled.
        example.createCriteria().andEqualTo("paramCode", key)
                .andCondition("(PARENT_CODE IS NULL OR PARENT_CODE = '')")
                .andCondition(ENABLED);
        // When several matching rows exist, ordering by id makes the lowest id win.
        example.orderBy("id");
        List<SysParam> params = selectByExample(example);
        // An unset value also maps to the empty string, so a missing parameter and an empty one
        // look the same to callers.
        if (params.isEmpty() || params.get(0).getParamValue() == null) {
            return "";
        }
        return params.get(0).getParamValue();
    }

    /**
     * 列表型参数的各项（键、值），按排序号排列；参数没有项时返回空列表
     */
    public List<SysParamVo> changeList(String key) {
        List<SysParamVo> items = new ArrayList<SysParamVo>();
        if (key == null || key.isEmpty()) {
            return items;
        }
        Example example = new Example(SysParam.class);
        example.createCriteria().andEqualTo("parentCode", key).andCondition(ENABLED);
        // Id breaks ties among equal sort values, so items with the same sort keep a stable order
        // from call to call.
        example.orderBy("sort").asc().orderBy("id").asc();
        for (SysParam param : selectByExample(example)) {
            items.add(new SysParamVo(param.getParamCode(), param.getParamValue()));
        }
        return items;
    }

    /**
     * 列表型参数的各项，键到值的映射，保持排序号的顺序
     */
    public Map<String, Object> changeMap(String key) {
        // LinkedHashMap keeps changeList's order; a repeated key keeps its first position but
        // takes the later item's value.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (SysParamVo item : changeList(key)) {
            map.put(item.getKey(), item.getValue());
        }
        return map;
    }

    /**
     * 该日是否节假日：日期在节假日列表参数中
     */
    public Boolean isHoliday(Date date) {
        // A null date is never a holiday and triggers no query.
        if (date == null) {
            return Boolean.FALSE;
        }
        // Formatting to the calendar day means the time of day plays no part in the match.
        String day = DateUtil.formatDate(date);
        // Each call reloads the whole holiday list from the database and scans it in order.
        for (SysParamVo item : changeList(HOLIDAY)) {
            if (day.equals(item.getKey())) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
