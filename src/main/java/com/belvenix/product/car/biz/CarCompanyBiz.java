/*
 * Service over CAR_COMPANY rows; getByCode finds a company by its goodsCode property.
 */
package com.belvenix.product.car.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.car.dao.CarCompanyMapper;
import com.belvenix.product.car.entity.CarCompany;

/**
 * 车辆公司
 */
@Service
public class CarCompanyBiz extends BasePrimaryBiz<CarCompanyMapper, CarCompany, Long> {

    /**
     * 按公司编码取一条记录，没有时返回 null
     */
    @Override
    public CarCompany getByCode(String code) {
        // The argument is the entity property goodsCode, not the column GOODS_CODE; renaming the
        // field breaks this lookup.
        return getByCodeProperty("goodsCode", code);
    }
}
