package com.belvenix.product.car.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.car.dao.CarInfoMapper;
import com.belvenix.product.car.entity.CarInfo;

import tk.mybatis.mapper.entity.Example;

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
        if (StringUtils.isBlank(code)) {
            return null;
        }
        Example example = new Example(CarInfo.class);
        example.createCriteria().andEqualTo("modelCode", code);
        example.orderBy("id").desc();
        List<CarInfo> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
