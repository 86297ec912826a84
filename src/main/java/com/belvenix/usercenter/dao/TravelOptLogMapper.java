package com.belvenix.usercenter.dao;

import com.belvenix.usercenter.entity.TravelOptLog;
import com.belvenix.core.mapper.BaseMapper;

/**
 * Mapper for TravelOptLog rows, with only BaseMapper's inherited operations.
 */
public interface TravelOptLogMapper extends BaseMapper<TravelOptLog> {
}
