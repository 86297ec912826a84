/*
 * Mapper for SHOP_INFO, adding nothing to BaseMapper's declared operations.
 */
package com.belvenix.product.shop.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.shop.entity.ShopInfo;

public interface ShopInfoMapper extends BaseMapper<ShopInfo> {
}
