/*
 * Mapper for SHOP_POSTAGE, adding nothing to BaseMapper's declared operations.
 */
package com.belvenix.product.shop.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.shop.entity.ShopPostage;

public interface ShopPostageMapper extends BaseMapper<ShopPostage> {
}
