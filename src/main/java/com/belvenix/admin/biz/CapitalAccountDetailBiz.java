/*
 * Finds capital-account flow records by serial number, using the inherited list query with an
 * example entity that carries only the serial number.
 */
package com.belvenix.admin.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.admin.dao.CapitalAccountDetailMapper;
import com.belvenix.admin.entity.CapitalAccountDetail;
import com.belvenix.core.biz.BaseBiz;

/**
 * 资金账户流水
 */
@Service
public class CapitalAccountDetailBiz extends BaseBiz<CapitalAccountDetailMapper, CapitalAccountDetail, Long> {

    /**
     * 按流水号查询流水，流水号为空或不存在时返回 null
     */
    public CapitalAccountDetail findBySerialNo(String serialNo) {
        if (serialNo == null || serialNo.isEmpty()) {
            return null;
        }
        CapitalAccountDetail filter = new CapitalAccountDetail();
        filter.setSerialNo(serialNo);
        List<CapitalAccountDetail> details = list(filter);
        // If several records share a serial number, the first one list returns is used.
        return details.isEmpty() ? null : details.get(0);
    }
}
