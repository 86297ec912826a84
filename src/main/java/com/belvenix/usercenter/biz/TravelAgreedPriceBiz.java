package com.belvenix.usercenter.biz;

import org.springframework.stereotype.Service;

import com.belvenix.usercenter.dao.TravelAgreedPriceMapper;
import com.belvenix.admin.entity.TravelAgreedPrice;
import com.belvenix.core.biz.BaseBiz;

/**
 * 旅行社协议价
 */
@Service
public class TravelAgreedPriceBiz extends BaseBiz<TravelAgreedPriceMapper, TravelAgreedPrice, Long> {
}
