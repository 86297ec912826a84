/*
 * Abstract handler for park ticket orders; it adds trade-barcode handling to the shared refund
 * flow. saveOrderTicket builds a ticket record for a saved order detail, taking the count type
 * from the ticket model that matches the detail's model code. doRefundPark, in one transaction,
 * marks each refund detail successful, lowers the detail quantity, returns stock and calls
 * doUpdateLinkMans. It then advances the refund status, runs post-refund work, deletes the synced
 * order and logs the refund. doUpdateLinkMans flags real-name rows as refunded and disables their
 * barcodes, and it throws if a barcode has already been used.
 */
package com.belvenix.order.handler;

import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.order.RefundDetailStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.biz.OrderTicketBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.OrderTicket;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.xiaoleilu.hutool.util.StrUtil;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 新票务订单的处理逻辑
 */
public abstract class TicketOrderHandler extends OrderHandler {

	@Autowired
	private OrderTicketBiz orderTicketBiz;
	@Autowired
	private ParkTicketBiz parkTicketBiz;
	/**
	 * In doUpdateLinkMans this is queried by the real-name row's order detail id together with its
	 * main ID card number.
	 */
	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;
	@Autowired
	protected TktTicketModelBiz tktTicketModelBiz;
	
	public abstract OrderInfo saveOrder(PreOrderProductDTO preOrder, PreOrderManDTO preOrderMan, PayOrderDO payOrder);

	public abstract Boolean refundOrder(RefundOrderSecondDto refundOrder);
	

	public OrderTicket saveOrderTicket(OrderDetail detail){
		
		// The detail's modelCode is used as the rate-code lookup key. If the lookup returns null,
		// model.getCountType() below throws NullPointerException.
		TktTicketModel model = tktTicketModelBiz.getByRateCode(detail.getModelCode());
		OrderTicket orderTicket = new OrderTicket();
		orderTicket.setOrderDetailId(detail.getId());
		orderTicket.setOrderDetailNo(detail.getOrderDetailNo());
		orderTicket.setOrderNo(detail.getOrderNo());
		orderTicket.setCountType(model.getCountType());
		// The check count and the bota count both start at the ordered quantity, so a detail for 4
		// tickets gets 4 and 4.
		orderTicket.setCheckNum(detail.getAmount());
		orderTicket.setBotaNum(detail.getAmount());
		orderTicket.setTicketClass(detail.getTicketClass());
		return orderTicketBiz.save(orderTicket);
	}

	/**
	 * 冰雪票退票
	 *
	 * @param orderRefundDetails
	 * @param orderRefund
	 * @param orderInfo
	 * @return
	 */
	@Transactional(rollbackFor = Exception.class)
	public Boolean doRefundPark(List<OrderRefundDetail> orderRefundDetails, OrderRefund orderRefund, OrderInfo orderInfo){

		//处理退单详情
		orderRefundDetails.forEach(orderRefundDetail ->  {
			//退票成功
			orderRefundDetail.setStatus(RefundDetailStatusEnum.REFUND_SUECCESS.getKey());
			//修改订单详情票数
			OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());
			//退票减掉订单游玩人数
			orderDetail = orderRefundBiz.changeAmountByRefund(orderDetail,orderRefundDetail.getRefundNum());
			// Saves the reduced quantity. The stock call below passes 0L minus the refund number,
			// so refunding 3 tickets passes -3 for the detail's rate code and date range.
			orderDetailBiz.updateSelectiveById(orderDetail);
			//退票罗库存
			productDailyStockBiz.updateRatecodeStock(0L-orderRefundDetail.getRefundNum(), orderDetail.getRateCode(),
					orderDetail.getStartDate(),orderDetail.getEndDate(), null);
			//更新实名制信息
			doUpdateLinkMans(orderRefundDetail);
		});
		//退票成功,状态改为待退款
		orderRefundBiz.updateOrderRefund(orderRefund, RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(),
				RefundStatusEnum.REFUND_MONEY_WAIT.getKey(), orderRefundDetails);
		//退票后方法
		orderRefundBiz.doSomethingAfterRefunded(orderInfo);
		//删除同步的订单
		orderRefundBiz.delOrderSync(orderInfo.getOrderNo());
		//处理退单日志
		orderOptLogBiz.saveOrderOptLogNew("退单成功,待退款。", orderInfo,null,
				String.format("主单号:%s,退单号：%s,退单数量:%d",orderInfo.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()),
				orderInfo.getBuyerId(), true);
		// Returns true only after every step has finished. A BusinessException for a used barcode
		// aborts the method, and rollbackFor = Exception.class undoes the detail, stock and
		// real-name updates made so far.
		return true;
	}
	/**
	 * 实名制同步
	 *
	 * @param orderRefundDetail
	 */
	public void doUpdateLinkMans(OrderRefundDetail orderRefundDetail) {
		//修改实名制
		if (StrUtil.isNotEmpty(orderRefundDetail.getLinkMans())) {
			//linkMans存放实名制表id
			if (!orderRefundDetail.getLinkMans().contains(",")) {
				//单个实名制修改退款标志
				OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.valueOf(orderRefundDetail.getLinkMans()));
				orderDetailModel.setRefunded(SysParamEnum.BASE_STATUS_TRUE.getKey());
				// Besides setting the refunded flag, this path sets the real-name row's checked
				// state to CHECKED_2.
				orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_2.getKey());
				orderDetailModelBiz.update(orderDetailModel);
				//冰雪票号的处理
				TktTradeBarcode tktbarcode = tktTradeBarcodeBiz.getByDetailidCertno(orderDetailModel.getOrderDetailId(),orderDetailModel.getMainIdcard());
				// If no barcode matches this detail and ID card, the method returns at once and
				// the real-name update above stands.
				if (null== tktbarcode ){return;}
				tktbarcode.setRefundFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
				tktbarcode.setRefundTime(new Date());
				tktbarcode.setEnabledFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
				// The used check runs after the flags are set in memory but before the barcode is
				// saved, so a used barcode is never stored as refunded. The throw also undoes the
				// real-name update when the call comes from doRefundPark.
				if(SysParamEnum.TKT_BARCODE_USED_T.getKey().equals(tktbarcode.getUesedFlag())){
					throw new BusinessException("游客已完成检票，退单失败");
				}
				tktTradeBarcodeBiz.update(tktbarcode);
			} else {
				//多个实名制修改退款标志
				String[] moIds = orderRefundDetail.getLinkMans().split(",");
				for (String item : moIds) {
					OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.valueOf(item));
					orderDetailModel.setRefunded(SysParamEnum.BASE_STATUS_TRUE.getKey());
					orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_2.getKey());
					orderDetailModelBiz.update(orderDetailModel);

					//冰雪票号的处理
					TktTradeBarcode tktbarcode = tktTradeBarcodeBiz.getByDetailidCertno(orderDetailModel.getOrderDetailId(),orderDetailModel.getMainIdcard());
					// Unlike the single-id path, a missing barcode skips only this id and the loop
					// continues. A used barcode throws partway through the loop, after earlier ids
					// were updated, and leaves the undo to the surrounding transaction.
					if (null != tktbarcode) {
						tktbarcode.setRefundFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
						tktbarcode.setRefundTime(new Date());
						tktbarcode.setEnabledFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
						if(SysParamEnum.TKT_BARCODE_USED_T.getKey().equals(tktbarcode.getUesedFlag())){
							throw new BusinessException("游客已完成检票，退单失败");
						}
						tktTradeBarcodeBiz.update(tktbarcode);
					}
				}
			}
		}
	}
}
