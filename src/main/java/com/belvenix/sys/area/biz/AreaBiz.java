/*
 * Builds the full name of an administrative area by walking up its parent codes. Each step looks
 * an area up by code through the inherited list query and puts the parent's name in front. The
 * walk stops at an empty or self-referencing parent code, at a parent that cannot be found, or
 * once MAX_LEVEL names have been gathered.
 */
package com.belvenix.sys.area.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.sys.area.dao.AreaMapper;
import com.belvenix.sys.area.entity.Area;

/**
 * 行政区域
 */
@Service
public class AreaBiz extends BaseBiz<AreaMapper, Area, Long> {

    /** 区域层级上限（省、市、区县、乡镇……），防止上级编码成环 */
    private static final int MAX_LEVEL = 10;

    /**
     * 区域的完整名称：从最上级到本级的名称依次相连，如“浙江省杭州市西湖区”
     */
    public String getAreaByCode(String code) {
        // An unknown or empty code is a business error rather than an empty name.
        Area area = getByCode(code);
        if (area == null) {
            throw new BusinessException("区域编码【" + code + "】不存在");
        }
        // A null name contributes nothing rather than the text null.
        StringBuilder name = new StringBuilder(area.getName() == null ? "" : area.getName());
        // The counter starts at 1 for the area itself, so at most nine parents are added, ten
        // names in all; a cycle of codes is cut off there instead of being followed forever.
        for (int level = 1; level < MAX_LEVEL && area.getParentCode() != null && !area.getParentCode().isEmpty()
                && !area.getParentCode().equals(area.getCode()); level++) {
            area = getByCode(area.getParentCode());
            if (area == null) {
                // A dangling parent code ends the walk and keeps the names gathered so far.
                break;
            }
            name.insert(0, area.getName() == null ? "" : area.getName());
        }
        return name.toString();
    }

    private Area getByCode(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        Area filter = new Area();
        filter.setCode(code);
        List<Area> areas = list(filter);
        // If several rows share a code, the first one the list query returns is used.
        return areas.isEmpty() ? null : areas.get(0);
    }
}
