/*
 * Service over CAR_INFO rows; getByCode finds a vehicle model by its modelCode property.
 */
package com.belvenix.product.car.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.car.dao.CarInfoMapper;
import com.belvenix.product.car.entity.CarInfo;

/**
 * 车型
 */
@Service
public class CarInfoBiz extends BasePrimaryBiz<CarInfoMapper, CarInfo, Long> {

    /**
     * 按车型编码取一条记录，没有时返回 null
     */
    @Override
    public CarInfo getByCode(String code) {
        // The argument is the entity property modelCode, not the column MODEL_CODE; renaming the
        // field breaks this lookup.
        return getByCodeProperty("modelCode", code);
    }
}
