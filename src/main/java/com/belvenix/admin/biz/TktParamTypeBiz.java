/*
 * Finds ticketing parameter types by code, using the inherited list query with an example entity
 * that carries only the code.
 */
package com.belvenix.admin.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.admin.dao.TktParamTypeMapper;
import com.belvenix.admin.entity.TktParamType;
import com.belvenix.core.biz.BaseBiz;

/**
 * 票务参数类型
 */
@Service
public class TktParamTypeBiz extends BaseBiz<TktParamTypeMapper, TktParamType, Long> {

    /**
     * 按类型编码查询参数类型，不存在时返回 null
     */
    public TktParamType getByCode(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        TktParamType filter = new TktParamType();
        filter.setCode(code);
        List<TktParamType> types = list(filter);
        // With duplicate codes, the first row list returns is taken.
        return types.isEmpty() ? null : types.get(0);
    }
}
