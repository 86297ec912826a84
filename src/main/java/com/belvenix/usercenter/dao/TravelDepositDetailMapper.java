package com.belvenix.usercenter.dao;

import com.belvenix.usercenter.entity.TravelDepositDetail;
import com.belvenix.core.mapper.BaseMapper;

/**
 * Mapper for TravelDepositDetail rows, with only BaseMapper's inherited operations.
 */
public interface TravelDepositDetailMapper extends BaseMapper<TravelDepositDetail> {
}
