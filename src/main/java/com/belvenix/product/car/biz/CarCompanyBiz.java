package com.belvenix.product.car.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.car.dao.CarCompanyMapper;
import com.belvenix.product.car.entity.CarCompany;

import tk.mybatis.mapper.entity.Example;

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
        if (StringUtils.isBlank(code)) {
            return null;
        }
        Example example = new Example(CarCompany.class);
        example.createCriteria().andEqualTo("goodsCode", code);
        example.orderBy("id").desc();
        List<CarCompany> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
