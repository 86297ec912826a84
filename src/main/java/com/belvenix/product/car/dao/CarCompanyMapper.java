/*
 * Declares no methods; CarCompany queries come from the inherited BaseMapper.
 */
package com.belvenix.product.car.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.car.entity.CarCompany;

public interface CarCompanyMapper extends BaseMapper<CarCompany> {
}
