package com.belvenix.product.car.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BaseWebProductBiz;
import com.belvenix.product.car.dao.WebCarInfoMapper;
import com.belvenix.product.car.entity.WebCarInfo;

/**
 * 网上发布的车型
 */
@Service
public class WebCarInfoBiz extends BaseWebProductBiz<WebCarInfoMapper, WebCarInfo> {

}
