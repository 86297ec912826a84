/*
 * Service for print content records; it adds a lookup of the print content that belongs to an
 * order, by order id, through the mapper.
 */
package com.belvenix.order;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.PrintContentMapper;
import com.belvenix.order.entity.PrintContent;

import org.springframework.stereotype.Service;

@Service
public class PrintContentBiz extends BaseBiz<PrintContentMapper, PrintContent, Long> {
    public PrintContent getByOrderId(Long id) {
        return mapper.getByOrderId(id);
    }
}
