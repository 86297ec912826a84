package com.belvenix.usercenter.biz;

import org.springframework.stereotype.Service;

import com.belvenix.usercenter.dao.TravelTypePriceMapper;
import com.belvenix.admin.entity.TravelTypePrice;
import com.belvenix.core.biz.BaseBiz;

/**
 * 旅行社类型价格
 */
@Service
public class TravelTypePriceBiz extends BaseBiz<TravelTypePriceMapper, TravelTypePrice, Long> {
}
