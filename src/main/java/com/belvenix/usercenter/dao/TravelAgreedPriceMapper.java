package com.belvenix.usercenter.dao;

import com.belvenix.admin.entity.TravelAgreedPrice;
import com.belvenix.core.mapper.BaseMapper;

/**
 * Mapper for TravelAgreedPrice rows, with only BaseMapper's inherited operations.
 */
public interface TravelAgreedPriceMapper extends BaseMapper<TravelAgreedPrice> {
}
