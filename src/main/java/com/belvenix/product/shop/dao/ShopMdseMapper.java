/*
 * Mapper for SHOP_MDSE. addStock changes only rows whose STOCK is non-null and stays at or above
 * 0, so stock 3 with num -5 updates nothing and returns 0.
 */
package com.belvenix.product.shop.dao;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.shop.entity.ShopMdse;

public interface ShopMdseMapper extends BaseMapper<ShopMdse> {

    /**
     * 商品库存加 num(为负数时扣减)，不足时不改并返回 0；库存为空(不限)的商品不改
     */
    @Update("UPDATE SHOP_MDSE SET STOCK = STOCK + #{num} WHERE MODEL_CODE = #{modelCode} AND STOCK IS NOT NULL AND STOCK + #{num} >= 0")
    int addStock(@Param("modelCode") String modelCode, @Param("num") Long num);
}
