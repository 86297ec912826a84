/*
 * Mapper for WEB_SHOP_MDSE, adding nothing to BaseMapper's declared operations.
 */
package com.belvenix.product.shop.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.shop.entity.WebShopMdse;

public interface WebShopMdseMapper extends BaseMapper<WebShopMdse> {
}
