/*
 * Service for PARK_TICKET rows. It looks a ticket type up by modelCode and changes its limited
 * stock inside a transaction. A conditional SQL update reports a shortage as zero changed rows,
 * and that result becomes a BusinessException, which rolls the transaction back.
 */
package com.belvenix.product.ticket.biz;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.product.ticket.dao.ParkTicketMapper;
import com.belvenix.product.ticket.entity.ParkTicket;

/**
 * 景区门票票型
 */
@Service
public class ParkTicketBiz extends BasePrimaryBiz<ParkTicketMapper, ParkTicket, Long> {

    /**
     * 按票型编码取一条记录，没有时返回 null
     */
    @Override
    public ParkTicket getByCode(String code) {
        // The ticket type's code is stored in modelCode, so the inherited code lookup uses that
        // property.
        return getByCodeProperty("modelCode", code);
    }

    /**
     * 按票型编码取一条记录，没有时返回 null
     */
    public ParkTicket getByModelCode(String modelCode) {
        // Delegates to getByCode, so it gives the same result as that method.
        return getByCode(modelCode);
    }

    /**
     * 限量库存模式的门票扣减 amount 的库存(为负数时加回)，库存不足时抛出异常
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateLimitTicketStock(Long amount, ParkTicket ticket) {
        // A null or zero amount returns before the ticket is checked, so a null ticket passes when
        // there is nothing to deduct.
        if (amount == null || amount == 0L) {
            return;
        }
        // The update is addressed by id alone, so a ticket without an id is rejected.
        if (ticket == null || ticket.getId() == null) {
            throw new BusinessException("门票不存在");
        }
        // Zero changed rows means the id matched nothing or the stock was below amount: stock 4
        // with amount 6 leaves the row as it was. A negative amount such as -2 adds stock, turning
        // 4 into 6.
        if (mapper.takeStockAmount(ticket.getId(), amount) == 0) {
            // The row is read again only for the remainder shown in the message; a missing row is
            // reported as 0.
            ParkTicket current = get(ticket.getId());
            throw new BusinessException(String.format("%s库存不足，需要%d，剩余%s", ticket.getModelName(), amount,
                    current == null ? "0" : String.valueOf(current.getStockAmount())));
        }
    }
}
