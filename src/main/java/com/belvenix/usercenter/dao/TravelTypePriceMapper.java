package com.belvenix.usercenter.dao;

import com.belvenix.admin.entity.TravelTypePrice;
import com.belvenix.core.mapper.BaseMapper;

/**
 * Mapper for TravelTypePrice rows, with only BaseMapper's inherited operations.
 */
public interface TravelTypePriceMapper extends BaseMapper<TravelTypePrice> {
}
