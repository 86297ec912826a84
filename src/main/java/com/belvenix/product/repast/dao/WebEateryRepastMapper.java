/*
 * Mapper for WEB_EATERY_REPAST, adding nothing to BaseMapper's declared operations.
 */
package com.belvenix.product.repast.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.repast.entity.WebEateryRepast;

public interface WebEateryRepastMapper extends BaseMapper<WebEateryRepast> {
}
