/*
 * Finds a sales window by its code or by its device MAC address. Both lookups return null for
 * blank input and otherwise share one query that skips soft-deleted rows and returns the lowest-id
 * match.
 */
package com.belvenix.pwb.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktPosMapper;
import com.belvenix.pwb.entity.TktPos;

import tk.mybatis.mapper.entity.Example;

/**
 * 售票窗口（含自助机）
 */
@Service
public class TktPosBiz extends BaseBiz<TktPosMapper, TktPos, Long> {

    /**
     * 按窗口编码取未删除的窗口，没有时返回 null
     */
    public TktPos getPosByCode(String posCode) {
        return StringUtils.isBlank(posCode) ? null : first("posCode", posCode);
    }

    /**
     * 按设备 MAC 地址取未删除的窗口，没有时返回 null
     */
    public TktPos getPosByMac(String mac) {
        return StringUtils.isBlank(mac) ? null : first("macAddr", mac);
    }

    /**
     * The property argument is an entity property name used in Example criteria. Sorting by id
     * picks the oldest row when several share the value.
     */
    private TktPos first(String property, String value) {
        Example example = new Example(TktPos.class);
        example.createCriteria().andEqualTo(property, value).andEqualTo("deleted", EnumBool.FALSE.value);
        example.orderBy("id").asc();
        List<TktPos> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
