/*
 * Declares no methods; WebCarInfo queries come from the inherited BaseMapper.
 */
package com.belvenix.product.car.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.car.entity.WebCarInfo;

public interface WebCarInfoMapper extends BaseMapper<WebCarInfo> {
}
