/*
 * Finds suppliers by corporation code through the inherited list query, using an example entity
 * that carries only that code.
 */
package com.belvenix.admin.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.admin.dao.UserSupplierMapper;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.core.biz.BaseBiz;

/**
 * 供应商
 */
@Service
public class UserSupplierBiz extends BaseBiz<UserSupplierMapper, UserSupplier, Long> {

    /**
     * 按企业编码查询供应商，编码为空或不存在时返回 null
     */
    public UserSupplier getByCorpCode(String corpCode) {
        if (corpCode == null || corpCode.isEmpty()) {
            return null;
        }
        UserSupplier filter = new UserSupplier();
        filter.setCorpCode(corpCode);
        List<UserSupplier> suppliers = list(filter);
        // With several suppliers under one code, the first row list returns is taken.
        return suppliers.isEmpty() ? null : suppliers.get(0);
    }
}
