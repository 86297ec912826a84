package com.belvenix.usercenter.biz;

import org.springframework.stereotype.Service;

import com.belvenix.usercenter.dao.TravelDepositDetailMapper;
import com.belvenix.usercenter.entity.TravelDepositDetail;
import com.belvenix.core.biz.BaseBiz;

/**
 * 旅行社保证金明细
 */
@Service
public class TravelDepositDetailBiz extends BaseBiz<TravelDepositDetailMapper, TravelDepositDetail, Long> {
}
