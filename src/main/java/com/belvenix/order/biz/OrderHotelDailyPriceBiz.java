/*
 * Fetches the stored per-day price rows of one hotel sub-order through the inherited
 * list-by-example query, matching both the main order number and the sub-order number.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderHotelDailyPriceMapper;
import com.belvenix.order.entity.OrderHotelDailyPrice;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 	Description: [酒店订单每日价格biz]<br>
 */
@Service
public class OrderHotelDailyPriceBiz extends BaseBiz<OrderHotelDailyPriceMapper, OrderHotelDailyPrice, Long> {

	/**
	 * 根据子订单查询每日价格<br>
	 *
	 * @param orderNo
	 * @param orderDetailNo
	 * @return
	 */
	public List<OrderHotelDailyPrice> getDailyPricesByOrderDetailNo(String orderNo, String orderDetailNo) {
		OrderHotelDailyPrice dailyPrice = new OrderHotelDailyPrice();
		dailyPrice.setOrderNo(orderNo);
		dailyPrice.setOrderDetailNo(orderDetailNo);
		return list(dailyPrice);
	}
}
