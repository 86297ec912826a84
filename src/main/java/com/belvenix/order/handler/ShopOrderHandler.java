/*
 * Abstract handler for merchandise orders. Subclasses implement saveOrder and refundOrder and can
 * use the injected shop, postage, area and goods services. saveOrderGoods writes one shipping
 * record for an order detail, starting it as undelivered with no express number.
 * saveOrderGoodsModel writes one detail-model row for each unit bought. Both helpers copy
 * identifiers from a saved OrderDetail, so that detail must be persisted before either is called.
 */
package com.belvenix.order.handler;

import com.belvenix.common.enums.SendStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.order.biz.OrderGoodsBiz;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderGoods;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.product.shop.biz.ShopMdseBiz;
import com.belvenix.product.shop.biz.ShopPostageBiz;
import com.belvenix.product.shop.biz.WebShopMdseBiz;
import com.belvenix.product.shop.entity.ShopMdse;
import com.belvenix.sys.area.biz.AreaBiz;

import java.math.BigDecimal;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 商品订单处理逻辑
 */
public abstract class ShopOrderHandler extends OrderHandler {

	@Autowired
	protected ShopMdseBiz shopMdseBiz;
	@Autowired
	protected ShopPostageBiz shopPostageBiz;
	@Autowired
	protected AreaBiz areaBiz;
	@Autowired
	protected OrderGoodsBiz orderGoodsBiz;
	@Autowired
	protected WebShopMdseBiz webShopMdseBiz;
	
	public abstract OrderInfo saveOrder(PreOrderProductDTO preOrder, PreOrderManDTO preOrderMan, PayOrderDO payOrder);
	
	public abstract Boolean refundOrder(RefundOrderSecondDto refundOrder);

	public OrderGoods saveOrderGoods(OrderDetail tempDetail, String sendType, BigDecimal postage) {
		OrderGoods record = new OrderGoods();
		record.setOrderDetailId(tempDetail.getId());
		record.setOrderDetailNo(tempDetail.getOrderDetailNo());
		record.setOrderNo(tempDetail.getOrderNo());
		//配送/自提
		record.setDeliverTime(new Date());
		// The express number stays null when the record is created. deliverTime is set to the
		// moment the record is created, not the moment of actual delivery.
		record.setExpressNo(null);
		record.setPostage(postage);
		// Every new record starts as DELIVER_NO. sendType tells delivery apart from self-pickup,
		// and the postage value is stored exactly as the caller passed it.
		record.setStatus(SendStatusEnum.DELIVER_NO.getKey());
		record.setSendType(sendType);
		return orderGoodsBiz.save(record);
	}
	
	/**
	 * 保存商品明细
	 * @param shopMdse
	 * @param tempDetail
	 */
	public void saveOrderGoodsModel(ShopMdse shopMdse,OrderDetail tempDetail){
		// Saves one row per unit. An amount of 3 saves three identical models, each with the SHOP
		// product type, the merchandise model name, code and price, and the flag
		// BASE_STATUS_FALSE. An amount of zero or less saves no rows.
		for (int i = 0; i < tempDetail.getAmount(); i++) {
			orderDetailModelBiz.save(new OrderDetailModel(tempDetail.getOrderNo(),tempDetail.getId(),
					tempDetail.getOrderDetailNo(),shopMdse.getModelName(),shopMdse.getModelCode(),
					ProductEnum.Primary.SHOP.value(),shopMdse.getPrice(),
					null,null,null,null,null,
					SysParamEnum.BASE_STATUS_FALSE.getKey(),null));
		}
	}
}
