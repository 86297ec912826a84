/*
 * Finds ticketing parameter entries by key within one parameter type, through the inherited list
 * query with an example entity holding both values.
 */
package com.belvenix.admin.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.admin.dao.TktParamDetailMapper;
import com.belvenix.admin.entity.TktParamDetail;
import com.belvenix.core.biz.BaseBiz;

/**
 * 票务参数明细
 */
@Service
public class TktParamDetailBiz extends BaseBiz<TktParamDetailMapper, TktParamDetail, Long> {

    /**
     * 按参数键查询某参数类型下的明细，不存在时返回 null
     */
    public TktParamDetail getByKey(String paramKey, Long paramTypeId) {
        // Both the key and the type id are required, because a key only has meaning within its
        // type; an empty key still runs the query.
        if (paramKey == null || paramTypeId == null) {
            return null;
        }
        TktParamDetail filter = new TktParamDetail();
        filter.setParamKey(paramKey);
        filter.setParamTypeId(paramTypeId);
        List<TktParamDetail> details = list(filter);
        // With duplicates, the first row list returns is taken.
        return details.isEmpty() ? null : details.get(0);
    }
}
