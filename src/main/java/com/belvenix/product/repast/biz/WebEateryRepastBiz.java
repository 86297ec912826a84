package com.belvenix.product.repast.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BaseWebProductBiz;
import com.belvenix.product.repast.dao.WebEateryRepastMapper;
import com.belvenix.product.repast.entity.WebEateryRepast;

/**
 * 网上发布的餐品
 */
@Service
public class WebEateryRepastBiz extends BaseWebProductBiz<WebEateryRepastMapper, WebEateryRepast> {

}
