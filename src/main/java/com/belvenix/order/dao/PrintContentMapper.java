/*
 * MyBatis mapper for PrintContent rows, adding a lookup by order id.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.PrintContent;

public interface PrintContentMapper extends BaseMapper<PrintContent> {
    /**
     * The single unannotated argument binds under any name the statement uses; MyBatis returns
     * null when no row matches and throws when several do.
     */
    PrintContent getByOrderId(Long orderId);
}
