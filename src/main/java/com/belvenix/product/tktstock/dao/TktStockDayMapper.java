/*
 * MyBatis mapper for TKT_STOCK_DAY with two single-statement updates that move units between the
 * remainder and the used count. takeStock tests LEFT_STOCK against amount in its WHERE clause and
 * returns 0 rows when the test fails, including when LEFT_STOCK is null. returnStock treats null
 * counts as 0 and keeps the used count at 0 or above.
 */
package com.belvenix.product.tktstock.dao;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.tktstock.entity.TktStockDay;

public interface TktStockDayMapper extends BaseMapper<TktStockDay> {

    /**
     * 从剩余数量中扣 amount 计入已使用，剩余不足时不改并返回 0
     */
    @Update("UPDATE TKT_STOCK_DAY SET LEFT_STOCK = LEFT_STOCK - #{amount}, USE_STOCK = IFNULL(USE_STOCK, 0) + #{amount}"
            + " WHERE ID = #{id} AND LEFT_STOCK >= #{amount}")
    int takeStock(@Param("id") Long id, @Param("amount") Long amount);

    /**
     * 把 amount 从已使用退回剩余数量
     */
    @Update("UPDATE TKT_STOCK_DAY SET LEFT_STOCK = IFNULL(LEFT_STOCK, 0) + #{amount},"
            + " USE_STOCK = GREATEST(IFNULL(USE_STOCK, 0) - #{amount}, 0) WHERE ID = #{id}")
    int returnStock(@Param("id") Long id, @Param("amount") Long amount);
}
