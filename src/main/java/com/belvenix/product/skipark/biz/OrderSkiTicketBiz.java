/*
 * Finds the ski-ticket detail row that belongs to one order detail, using the example query that
 * BaseBiz provides.
 */
package com.belvenix.product.skipark.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.product.skipark.dao.OrderSkiTicketMapper;
import com.belvenix.product.skipark.entity.OrderSkiTicket;

import tk.mybatis.mapper.entity.Example;

/**
 * 滑雪票订单明细
 */
@Service
public class OrderSkiTicketBiz extends BaseBiz<OrderSkiTicketMapper, OrderSkiTicket, Long> {

    /**
     * 子订单的滑雪票明细，没有时返回 null
     */
    public OrderSkiTicket getByOrderDetailId(Long orderDetailId) {
        // A null id returns null before any query is built.
        if (orderDetailId == null) {
            return null;
        }
        Example example = new Example(OrderSkiTicket.class);
        example.createCriteria().andEqualTo("orderDetailId", orderDetailId);
        // Sorting by id descending means the newest row is returned when several rows share one
        // order detail id; an empty result gives null.
        example.orderBy("id").desc();
        List<OrderSkiTicket> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
