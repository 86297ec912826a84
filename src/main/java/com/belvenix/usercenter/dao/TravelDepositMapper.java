package com.belvenix.usercenter.dao;

import com.belvenix.usercenter.entity.TravelDeposit;
import com.belvenix.core.mapper.BaseMapper;

/**
 * Mapper for TravelDeposit rows, with only BaseMapper's inherited operations.
 */
public interface TravelDepositMapper extends BaseMapper<TravelDeposit> {
}
