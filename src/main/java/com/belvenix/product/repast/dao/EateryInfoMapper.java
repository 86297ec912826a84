/*
 * Mapper for EATERY_INFO, adding nothing to BaseMapper's declared operations.
 */
package com.belvenix.product.repast.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.repast.entity.EateryInfo;

public interface EateryInfoMapper extends BaseMapper<EateryInfo> {
}
