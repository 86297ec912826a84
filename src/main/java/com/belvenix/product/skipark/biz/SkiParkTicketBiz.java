/*
 * Service for SKI_PARK_TICKET rows. It looks a ticket type up by modelCode and changes its limited
 * stock inside a transaction. The stock change depends on the mapper's conditional update
 * returning the number of rows it changed. A result of zero becomes a BusinessException, which
 * rolls the transaction back.
 */
package com.belvenix.product.skipark.biz;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.product.skipark.dao.SkiParkTicketMapper;
import com.belvenix.product.skipark.entity.SkiParkTicket;

/**
 * 滑雪票
 */
@Service
public class SkiParkTicketBiz extends BasePrimaryBiz<SkiParkTicketMapper, SkiParkTicket, Long> {

    /**
     * 按票型编码取一条记录，没有时返回 null
     */
    @Override
    public SkiParkTicket getByCode(String code) {
        // The ticket type's code is stored in modelCode, so the inherited code lookup uses that
        // property.
        return getByCodeProperty("modelCode", code);
    }

    /**
     * 限量库存模式的滑雪票扣减 amount 的库存(为负数时加回)，库存不足时抛出异常
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateLimitTicketStock(Long amount, SkiParkTicket ticket) {
        // A null or zero amount returns before the ticket is checked, so a null ticket passes when
        // there is nothing to deduct.
        if (amount == null || amount == 0L) {
            return;
        }
        // The update is addressed by id alone, so a ticket without an id cannot be deducted.
        if (ticket == null || ticket.getId() == null) {
            throw new BusinessException("滑雪票不存在");
        }
        // Zero changed rows means the id matched nothing or STOCK_AMOUNT was below amount: with
        // stock 2 and amount 3 the row is left as it was. With amount -2, a stock of 5 passes the
        // check and becomes 7.
        if (mapper.takeStockAmount(ticket.getId(), amount) == 0) {
            // The row is read again only to report the current remainder in the message; a missing
            // row is reported as 0.
            SkiParkTicket current = get(ticket.getId());
            throw new BusinessException(String.format("%s库存不足，需要%d，剩余%s", ticket.getModelName(), amount,
                    current == null ? "0" : String.valueOf(current.getStockAmount())));
        }
    }
}
