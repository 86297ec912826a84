/*
 * Mapper for EATERY_REPAST. addSalesNum counts a null SALES_NUM as 0 and floors at 0, so 1 plus -3
 * stores 0 rather than -2.
 */
package com.belvenix.product.repast.dao;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.repast.entity.EateryRepast;

public interface EateryRepastMapper extends BaseMapper<EateryRepast> {

    /**
     * 销量加 num(为负数时减少)，不小于 0
     */
    @Update("UPDATE EATERY_REPAST SET SALES_NUM = GREATEST(IFNULL(SALES_NUM, 0) + #{num}, 0) WHERE ID = #{id}")
    int addSalesNum(@Param("id") Long id, @Param("num") Long num);
}
