/*
 * Finds corporations by code through the inherited list query, using an example entity that
 * carries only the code.
 */
package com.belvenix.admin.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.admin.dao.CorpMapper;
import com.belvenix.admin.entity.Corp;
import com.belvenix.core.biz.BaseBiz;

/**
 * 企业（组织）
 */
@Service
public class CorpBiz extends BaseBiz<CorpMapper, Corp, Long> {

    /**
     * 按企业编码查询企业，编码为空或不存在时返回 null
     */
    public Corp getByCorpCode(String corpCode) {
        if (corpCode == null || corpCode.isEmpty()) {
            return null;
        }
        Corp filter = new Corp();
        filter.setCode(corpCode);
        List<Corp> corps = list(filter);
        // With duplicate codes, the first row list returns is taken.
        return corps.isEmpty() ? null : corps.get(0);
    }
}
