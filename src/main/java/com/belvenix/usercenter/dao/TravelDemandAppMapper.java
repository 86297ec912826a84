package com.belvenix.usercenter.dao;

import com.belvenix.usercenter.entity.TravelDemandApp;
import com.belvenix.core.mapper.BaseMapper;

/**
 * Mapper for TravelDemandApp rows, with only BaseMapper's inherited operations.
 */
public interface TravelDemandAppMapper extends BaseMapper<TravelDemandApp> {
}
