package com.belvenix.usercenter.biz;

import org.springframework.stereotype.Service;

import com.belvenix.usercenter.dao.TravelDemandAppMapper;
import com.belvenix.usercenter.entity.TravelDemandApp;
import com.belvenix.core.biz.BaseBiz;

/**
 * 旅行社需求申请
 */
@Service
public class TravelDemandAppBiz extends BaseBiz<TravelDemandAppMapper, TravelDemandApp, Long> {
}
