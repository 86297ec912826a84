package com.belvenix.usercenter.biz;

import org.springframework.stereotype.Service;

import com.belvenix.usercenter.dao.TravelDepositMapper;
import com.belvenix.usercenter.entity.TravelDeposit;
import com.belvenix.core.biz.BaseBiz;

/**
 * 旅行社保证金
 */
@Service
public class TravelDepositBiz extends BaseBiz<TravelDepositMapper, TravelDeposit, Long> {
}
