/*
 * MyBatis mapper for SKI_PARK_TICKET that adds a conditional stock deduction. The WHERE clause
 * compares the remaining stock with amount in the same statement that subtracts it, and the
 * returned row count tells the caller whether the deduction happened.
 */
package com.belvenix.product.skipark.dao;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.skipark.entity.SkiParkTicket;

public interface SkiParkTicketMapper extends BaseMapper<SkiParkTicket> {

    /**
     * 限量库存扣 amount(为负数时加回)，剩余不足时不改并返回 0
     */
    @Update("UPDATE SKI_PARK_TICKET SET STOCK_AMOUNT = STOCK_AMOUNT - #{amount} WHERE ID = #{id} AND STOCK_AMOUNT >= #{amount}")
    int takeStockAmount(@Param("id") Long id, @Param("amount") Long amount);
}
