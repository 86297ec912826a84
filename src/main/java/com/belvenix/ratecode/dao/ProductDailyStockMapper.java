/*
 * Mapper for daily stock rows. Besides what BaseMapper provides, takeStock lowers LEFT_NUM and
 * raises SALE_NUM by num in one UPDATE, but only while LEFT_NUM >= num, and replaces LOCK_STATUS
 * only when a non-null lockStatus is given.
 */
package com.belvenix.ratecode.dao;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.ratecode.entity.ProductDailyStock;

public interface ProductDailyStockMapper extends BaseMapper<ProductDailyStock> {

    /**
     * 从一天的库存中扣 num(为负数时加回)，剩余不足时不改并返回 0
     */
    @Update("UPDATE PRODUCT_DAILY_STOCK SET LEFT_NUM = LEFT_NUM - #{num}, SALE_NUM = IFNULL(SALE_NUM, 0) + #{num},"
            + " LOCK_STATUS = IFNULL(#{lockStatus,jdbcType=VARCHAR}, LOCK_STATUS) WHERE ID = #{id} AND LEFT_NUM >= #{num}")
    int takeStock(@Param("id") Long id, @Param("num") Long num, @Param("lockStatus") String lockStatus);
}
