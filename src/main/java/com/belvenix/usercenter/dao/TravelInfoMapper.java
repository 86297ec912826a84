package com.belvenix.usercenter.dao;

import com.belvenix.usercenter.entity.TravelInfo;
import com.belvenix.core.mapper.BaseMapper;

/**
 * Mapper for TravelInfo rows; TravelInfoBiz builds its account lookup on these inherited
 * operations.
 */
public interface TravelInfoMapper extends BaseMapper<TravelInfo> {
}
