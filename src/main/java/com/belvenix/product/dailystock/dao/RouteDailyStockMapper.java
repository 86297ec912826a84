/*
 * Data access for route daily stock rows. addLeftNum checks and changes LEFT_NUM in one UPDATE, so
 * with 3 left, num -5 updates no row and returns 0.
 */
package com.belvenix.product.dailystock.dao;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.dailystock.entity.RouteDailyStock;

public interface RouteDailyStockMapper extends BaseMapper<RouteDailyStock> {

    /**
     * 剩余库存加 num(为负数时扣减)，不足时不改并返回 0
     */
    @Update("UPDATE ROUTE_DAILY_STOCK SET LEFT_NUM = LEFT_NUM + #{num} WHERE ID = #{id} AND LEFT_NUM + #{num} >= 0")
    int addLeftNum(@Param("id") Long id, @Param("num") Long num);
}
