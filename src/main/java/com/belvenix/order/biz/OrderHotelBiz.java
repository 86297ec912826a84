/*
 * Reads hotel order rows by order number or by sub-order, and adjusts room stock when an order is
 * saved. Every stock change goes to the internal daily stock over the nights of the stay. Hotels
 * linked to a sync platform also get a third-party availability check, but only when stock is
 * being taken.
 */
package com.belvenix.order.biz;

import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.StockLockStatusEnums;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dao.OrderHotelMapper;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderHotel;
import com.belvenix.order.service.ThirdPartyOrderService;
import com.belvenix.product.hotel.entity.HotelInfo;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.xiaoleilu.hutool.date.DateUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Description: [酒店订单]<br>
 */
@Service
public class OrderHotelBiz extends BaseBiz<OrderHotelMapper,OrderHotel, Long> {
	
	@Autowired
	private ThirdPartyOrderService thirdPartyOrderService;
	
	@Autowired
	private ProductDailyStockBiz productDailyStockBiz;

	/**
	 * Matches on the order number alone through the inherited select-one-by-example lookup,
	 * returning what selectOne returns.
	 */
	public OrderHotel getByOrderNo(String orderNo) {
		OrderHotel orderHotel=new OrderHotel();
		orderHotel.setOrderNo(orderNo);
		return selectOne(orderHotel);
	}

	/**
	 * 根据子订单号查询<br>
	 *
	 * @param orderDetailNo
	 * @param orderDetailId
	 * @return
	 */
	public OrderHotel getByOrderDetail(String orderDetailNo, Long orderDetailId) {
		OrderHotel orderHotel = new OrderHotel();
		orderHotel.setOrderDetailNo(orderDetailNo);
		orderHotel.setOrderDetailId(orderDetailId);
		// Any exception from the lookup is replaced by a generic order error, so callers see only
		// that message and not the original cause.
		try {
			orderHotel=selectOne(orderHotel);
		} catch (Exception e){
			throw new BusinessException("订单有误！");
		}
		return orderHotel;
	}

	/**
	 * 更新酒店库存
	 * @param hotelInfo
	 * @param orderDetail
	 * @param buyAmount
	 */
	public void updateHotelRoomStock(HotelInfo hotelInfo,OrderDetail orderDetail,Long buyAmount) {
		//酒店库存范围有第三方库存和内部库存
		if (StringUtils.isBlank(hotelInfo.getSyncPlatform()) || StringUtils.equals(hotelInfo.getSyncPlatform().toLowerCase(),
				SyncPlatformEnum.NO_SYNC.getKey().toLowerCase())) {
			// A blank platform, or one equal to NO_SYNC ignoring case, means internal stock only.
			// The range ends one day before the end date because that day is the departure: a stay
			// from day N to day N+2 updates the nights of days N and N+1.
			productDailyStockBiz.updateProductStock(buyAmount, orderDetail.getModelCode(), orderDetail.getStartDate(),
					DateUtil.offsetDay(orderDetail.getEndDate(),-1), null, StockLockStatusEnums.ORDER_SAVE);
		} else {
			// Only a positive amount triggers the third-party check; a zero or negative amount
			// goes straight to the internal update.
			if (buyAmount > 0) {
				//校验第三方库存
				thirdPartyOrderService.doHotelThirdStockCheck(orderDetail, hotelInfo.getSyncPlatform());
			}
			//修改内部库存数量
			productDailyStockBiz.updateProductStock(buyAmount, orderDetail.getModelCode(), orderDetail.getStartDate(),
					DateUtil.offsetDay(orderDetail.getEndDate(),-1), null, StockLockStatusEnums.ORDER_SAVE);
		}
	}
}
