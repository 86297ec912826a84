/*
 * Decides whether a barcode was printed for a guide by counting matching rows: any count above
 * zero means yes. A blank barcode means no, without a query.
 */
package com.belvenix.pwb.biz;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktPrintGuiderMapper;
import com.belvenix.pwb.entity.TktPrintGuider;

import tk.mybatis.mapper.entity.Example;

/**
 * 导游打印的条码
 */
@Service
public class TktPrintGuiderBiz extends BaseBiz<TktPrintGuiderMapper, TktPrintGuider, Long> {

    /**
     * 条码是否为导游打印的条码
     */
    public boolean isGuiderBarcode(String barcode) {
        if (StringUtils.isBlank(barcode)) {
            return false;
        }
        Example example = new Example(TktPrintGuider.class);
        example.createCriteria().andEqualTo("barcode", barcode);
        // Duplicate rows for the same barcode still give true.
        return selectCountByExample(example) > 0;
    }
}
