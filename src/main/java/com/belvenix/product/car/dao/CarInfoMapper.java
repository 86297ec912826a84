/*
 * Declares no methods; CarInfo queries come from the inherited BaseMapper.
 */
package com.belvenix.product.car.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.car.entity.CarInfo;

public interface CarInfoMapper extends BaseMapper<CarInfo> {
}
