/*
 * Handles the counter side of ticket orders: window refunds, import and cancel of WayTypeEnum.ZYB
 * orders, placing and pre-placing orders, and issuing barcodes when visitors pick up tickets at a
 * window or self-service machine. Each pickup method loads the order and checks its status, builds
 * new barcodes for the chosen visitors, and then updates the real-name rows, sub-orders, check
 * records, trade logs, the main order, flow tasks and invoice stock. After that it builds
 * printable ticket views and queues an SMS. Spring calls setApplicationContext before
 * afterPropertiesSet, and afterPropertiesSet indexes every OrderService bean by name for the
 * order-placing methods. The methods marked rollbackFor = Exception.class undo all of their
 * earlier writes in the same call when any later step throws.
 */
package com.belvenix.order.service.impl;

import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderFlagEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundDetailStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.RefundTypeEnum;
import com.belvenix.common.enums.order.TicketKindEnum;
import com.belvenix.common.enums.order.TradeTypeEnum;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.pay.BalanceTransTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.user.UserPlatformTypeEnum;
import com.belvenix.common.model.ApiResponse;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.common.util.JsonUtil;
import com.belvenix.common.util.TxtUtil;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.gate.api.OrderToEsbService;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.message.util.DateUtil;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.biz.LecturerOrderBiz;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderCheckLogBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderRefundBiz;
import com.belvenix.order.biz.OrderRefundDetailBiz;
import com.belvenix.order.biz.OrderTicketBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktOrderInfoBiz;
import com.belvenix.order.biz.TktOrderLogBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.OrderParamsDTO;
import com.belvenix.order.dto.PreOrderModelAndManDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.dto.RefundOrderDetailDto;
import com.belvenix.order.dto.RefundOrderDto;
import com.belvenix.order.dto.RefundSumFeeDto;
import com.belvenix.order.dto.TktPayOrderDTO;
import com.belvenix.order.dto.TktRefundOrderDto;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderInfoVip;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.OrderTicket;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.handler.WindowTicketOrderHandler;
import com.belvenix.order.service.OrderEnterService;
import com.belvenix.order.service.OrderService;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.order.vo.ConfirmPrintVo;
import com.belvenix.order.vo.ConfirmSumVo;
import com.belvenix.order.vo.IndividualTicketingVo;
import com.belvenix.order.vo.LinkManVo;
import com.belvenix.pay.api.PayService;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktModelParamBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktSellerSignBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.biz.TktTradeDtlBiz;
import com.belvenix.pwb.entity.FlowOrderTask;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktModelParam;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktSellerSign;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.entity.TktTradeDtl;
import com.belvenix.pwb.service.TktFlowService;
import com.belvenix.pwb.vo.TradeBarcodeVo;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.belvenix.usercenter.entity.TravelInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import tk.mybatis.mapper.entity.Example;

/**
 * Window ticket pickup for real-name orders: checks the order, issues one barcode per named person
 * and updates detail, check, order, flow and stock records, then builds printable ticket faces.
 *
 * Two entry points share the same pricing steps. agentPreDraft only reads and returns a preview.
 * confirmOrderLinkModels writes the chosen ticket types and the refund marks in one transaction.
 *
 * Window ticket issue for paid agent and VIP orders: replaces barcodes for the real-name visitors
 * not yet checked, refunds the remaining visitors, updates detail, check and order state, assigns
 * invoice numbers and returns printable barcode views.
 *
 * Service for picking up tickets at a ticket office. Tickets are issued per sub-order, and one
 * sub-order can issue several tickets in a single call.
 */
@Service
public class TktOrderEnterServiceImpl implements TktOrderEnterService, ApplicationContextAware, InitializingBean {

	/**
	 * Shared logger. The pickup methods tag their log lines with a bracketed label and the order
	 * number or ids, so the steps of one call can be followed in the log.
	 */
	private static final Logger log = LoggerFactory.getLogger(TktOrderEnterServiceImpl.class);

	/**
	 * Reads pay orders. The window refund takes the gateway pay type from the pay order, and
	 * enterLinkModels rewrites the pay order's paySum with the confirmed total.
	 */
	@Autowired
	private PayOrderBiz payOrderBiz;

	@Autowired
	private OrderInfoBiz orderInfoBiz;

	@Autowired
	private OrderOperateBiz orderOperateBiz;

	/**
	 * Receives FlowOrderTask rows. Refunds post RETURN_MONEY_AUTH transactions and pickups post
	 * CHECK transactions, each with a count, a sum and a fee.
	 */
	@Autowired
	private TktFlowService tktFlowService;

	@Autowired
	private OrderRefundBiz orderRefundBiz;

	@Autowired
	private OrderDetailBiz orderDetailBiz;

	@Autowired
	private SysParamBiz sysParamBiz;

	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;

	@Autowired
	private OrderOptLogBiz orderOptLogBiz;

	@Autowired
	private OrderRefundDetailBiz orderRefundDetailBiz;

	/**
	 * Owns barcode rows: lookup by code or detail, batch save and update, deletion of superseded
	 * barcodes, and creation of new barcodes through resBarcode.
	 */
	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;

	@Autowired
	private UserInfoBiz userInfoBiz;

	@Autowired
	private TktPosBiz tktPosBiz;

	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;

	/**
	 * Invoice stock. getStosBySell returns the available bills for an owner id and a count. The
	 * update methods mark bills as used, or back as unused after a refund.
	 */
	@Autowired
	private TktStoBillDtlBiz tktStoBillDtlBiz;

	@Autowired
	private LecturerOrderBiz lecturerOrderBiz;
	
	@Autowired
	private PayService payService;

	@Autowired
	private TktOrderLogBiz tktOrderLogBiz;

	/**
	 * The only handler reachable from saveTktOrderSupply and saveTktPreOrder. Requests whose
	 * orderFlag is "window" go to this handler.
	 */
	@Autowired
	private WindowTicketOrderHandler windowTicketOrderHandler;

	@Autowired
	private TktOrderInfoBiz tktOrderInfoBiz;

	@Autowired
	private ParkTicketBiz parkTicketBiz;

	@Autowired
	private OrderCheckBiz orderCheckBiz;

	/**
	 * Set by setApplicationContext. afterPropertiesSet then reads it to find every OrderService
	 * bean.
	 */
	private ApplicationContext context;

	/**
	 * Filled once in afterPropertiesSet, keyed by OrderService.getName(), and read by
	 * getOrderService. Nothing writes to it after startup.
	 */
	private Map<String, OrderService> orderServiceMap = new HashMap<String, OrderService>();

	/**
	 * Queues the SMS sent after each pickup. A failure here is logged and never stops the pickup.
	 */
	@Autowired
	private RabbitMsgSender rabbitMsgSender;

	@Autowired
	private TktParkZoneBiz tktParkZoneBiz;

	@Autowired
	private OrderCheckLogBiz orderCheckLogBiz;

	@Autowired
	private TktTradeDtlBiz tktTradeDtlBiz;

	@Autowired
	private TktModelParamBiz tktModelParamBiz;

    //服务注入
    @Autowired
    private TicketHandler ticketHandler;

	@Autowired
	private TktSellerSignBiz 					tktSellerSignBiz;

	/**
	 * Supplies the price through getTktPrice for a ticket model at the order's start time.
	 * Barcodes, trade logs and confirm sums all use this price, not the stored detail price.
	 */
	@Autowired
	private OrderHandler orderHandler;

    @Autowired
    private TravelInfoBiz travelInfoBiz;

    @Autowired
    private PwOrderFactory pwOrderFactory;

    /**
     * Performs the money refund for the visitors left out of an agent or VIP pickup.
     */
    @Autowired
    private OrderEnterService orderEnterService;

    /**
     * Sends the offline check notice for WayTypeEnum.ZYB orders in pickupTicketV2.
     */
    @Autowired
    private OrderToEsbService orderToEsbService;

    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;

    @Autowired
    private OrderTicketBiz orderTicketBiz;

    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;

	/**
	 * 票务系统窗口退票
	 */
	@Override
	@Transactional
	public HashMap<String, Object> tktRefundOrder(TktRefundOrderDto tktRefundOrderDto) {
		// The operator id arrives as text and is parsed as a long, so a non-numeric id fails
		// before anything is read. The account name of this user is written as createBy and
		// modifyBy on every log and refund row.
		UserInfo userInfo = userInfoBiz.get(Long.parseLong(tktRefundOrderDto.getOperatorId()));

		// The POS found by MAC supplies the posCode on every refund log row. When the invoice
		// owner is configured as POS or park, its id or parkId also decides whose invoices are
		// released.
		TktPos tktPos = tktPosBiz.getPosByMac(tktRefundOrderDto.getMac());

		//手续费
		BigDecimal refundFee = BigDecimal.ZERO;

		// A local holder that gets only the order id and the refund details from the request. It
		// drives the two loops over refund details below.
		RefundOrderDto refundOrderDto = new RefundOrderDto();

		//退货订单号
		refundOrderDto.setOrderId(tktRefundOrderDto.getOrderId());
		//退货详情
		refundOrderDto.setRefundDetails(tktRefundOrderDto.getRefundDetails());

		// Running money total: price times refund count for each detail, later adjusted for
		// lecturer orders and compared with the amount the caller sent.
		BigDecimal refundSum = BigDecimal.ZERO;

		// Total ticket count refunded across all details. It is passed to getRefundMoney with the
		// money total.
		Long allRefundAmount = 0L;

		// The response map. It gets "success" and "message" only when the payment service accepts
		// the refund, because a failure throws instead.
		HashMap<String, Object> result = new HashMap<String, Object>(16);

		//1、从退货中获取订单，根据订单来源判断不允许退单
		OrderInfo orderInfo = orderInfoBiz.get(refundOrderDto.getOrderId());
		// AssertUtil stops the refund here when the order id does not resolve.
		AssertUtil.notNull(orderInfo, String.format("id:%s的订单不存在", refundOrderDto.getOrderId()));
		// Only orders sold through the window, the machine or QR may be refunded at the window.
		// Any other way type is rejected before anything is written.
		if (!WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType()) &&
				!WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType()) && !WayTypeEnum.QR.getKey().equals(orderInfo.getWayType())) {
			throw new BusinessException("该订单不是窗口订单,不能发起窗口退款！");
		}

		//非已支付的订单不能退款
		if (!StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())) {
			// Only a fully paid order reaches the refund steps below. Any other pay status is
			// refused.
			throw new BusinessException("该订单未支付,不能发起退款");
		}

		// For orders paid by the HANG type, every barcode in the request must carry exactly the
		// remark text compared below. A single barcode without it stops the whole refund before
		// any write.
		if (PayTypeEnum.HANG.getKey().equals(orderInfo.getPayType())) {
			//判断条码在未入账的情况下，不允许退款
			List<String> barCodes = tktRefundOrderDto.getBarCodes();
			if (barCodes != null && barCodes.size() > 0) {
				for (String barCode : barCodes) {
					TktTradeBarcode tktTradeBarcode = tktTradeBarcodeBiz.getByBarcode(barCode);
					if (!"已入账".equals(tktTradeBarcode.getRemark())) {
						throw new BusinessException(barCode + " 该条码未入账,不允许退款");
					}
				}
			}
		}

		// Ids of the lecturer (show) orders refunded along with this order. A non-empty list also
		// lets a finished order through the check that follows.
		List<String> lecturerOrderIds = tktRefundOrderDto.getLecturerOrderIds();

		//验证 是否是已完结却退演出订单  或者  穿插订单
		if (StringUtils.equals(orderInfo.getOrderStatus(), OrderStatusEnum.ORDER_FINSHED.getKey())
				&& (lecturerOrderIds == null || lecturerOrderIds.size() <= 0)
				&& !tktRefundOrderDto.getIfAdmin()) {
			// A finished order can still be refunded when lecturer order ids are given or the
			// caller is an admin. Otherwise it is rejected.
			throw new BusinessException("该订单已完结,不能发起退款");
		}

		// All earlier refunds of this order. Any refund still in REFUND_WAIT blocks a new one, so
		// two refund flows never run at the same time.
		List<OrderRefund> orderRefunds = orderRefundBiz.getByOrderNo(orderInfo.getOrderNo());

		//2、判断是否有正在处理的退单,如果有则不能退单
		for (OrderRefund orderRefund : orderRefunds) {
			if (orderRefund.getStatus().equals(RefundStatusEnum.REFUND_WAIT.getKey())) {
				throw new BusinessException("该订单有未结束的退单流程,请结束后再重试");
			}
		}
		// Reused by both detail loops. After the loops it holds the last detail that was read.
		OrderDetail detail = null;

		List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();

		// Sum of leftAmount over only the details touched in this call. When it ends at zero, the
		// whole order is summed again to decide whether the order is finished.
		Long totalLeftAmont = 0L;

		// First pass: validate each requested count, update the sub-order counts, mark real-name
		// rows as refunded and write one negative trade log per detail.
		for (RefundOrderDetailDto refundOrderDetailDto : refundOrderDto.getRefundDetails()) {
			//当退款数为0时，不处理
			if (refundOrderDetailDto.getRefundAmount() <= 0){
				// Rows with a refund count of zero or below are skipped, and no log row is written
				// for them.
				continue;
			}

			// Each requested detail is reloaded by id. The AssertUtil call just below rejects ids
			// that do not resolve.
			detail = orderDetailBiz.get(refundOrderDetailDto.getOrderDetailId());

			orderDetails.add(detail);

			AssertUtil.notNull(detail, String.format("id:%s的子订单不存在", refundOrderDetailDto.getOrderDetailId()));

			//非超级管理员退订单
			if (!tktRefundOrderDto.getIfAdmin()) {

				//2、判断子订单明细是否存在退款数量不足的情况
				if (detail.getAmount() - detail.getRefundAmount() < refundOrderDetailDto.getRefundAmount()) {
					// For non-admins, the requested count must fit in amount minus refundAmount.
					// For example, amount 5 with 2 already refunded allows 3, so a request for 4
					// throws. Admins skip this limit.
					throw new BusinessException(String.format("id:%s的子订单可退数量不足", refundOrderDetailDto.getOrderDetailId()));
				}
			}

			//退款总金额
			BigDecimal detailRefundSum = detail.getPrice().multiply(new BigDecimal(refundOrderDetailDto.getRefundAmount()));
			// Adds price times count. For example, 2 tickets at 60 add 120 to refundSum.
			refundSum = refundSum.add(detailRefundSum);

			allRefundAmount = allRefundAmount + refundOrderDetailDto.getRefundAmount();

			// refundAmount grows by the requested count whether or not the caller is an admin.
			detail.setRefundAmount(detail.getRefundAmount() + refundOrderDetailDto.getRefundAmount());

			// leftAmount is lowered by the count but never goes below zero. Left 1 with 2 refunded
			// gives 0, not -1.
			detail.setLeftAmount((detail.getLeftAmount() - refundOrderDetailDto.getRefundAmount() >= 0) ?
					detail.getLeftAmount() - refundOrderDetailDto.getRefundAmount() : 0L);

			// Each detail is saved inside the loop, so the later detail loop and the order-status
			// step read the new counts.
			orderDetailBiz.update(detail);

			//3、totalLeftAmont 剩余数量
			totalLeftAmont = totalLeftAmont + detail.getLeftAmount();


			//将实名信息状态 refunded 修改为true
			if (StringUtils.isNotBlank(refundOrderDetailDto.getOrderDetaimModelId())) {

				// The comma-separated real-name ids are each parsed with Long.parseLong. A blank
				// entry such as the one in "12,,15" throws NumberFormatException and the refund
				// stops.
				String[] linkId = refundOrderDetailDto.getOrderDetaimModelId().split(",");
				for (String id : linkId) {
					OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.parseLong(id));
					// The row is only flagged as refunded. Its checked state is left as it is.
					orderDetailModel.setRefunded(EnumBool.TRUE.value);
					orderDetailModelBiz.update(orderDetailModel);
				}
			}

			//4、保存 TktOrderLog 表
			log.info("===============保存订单变更记录");
			// One log row per refunded detail, recorded as a reversal: count, print count and
			// paySum are negated. For example, 2 tickets at 60 give amount -2 and paySum -120.
			TktOrderLog tktOrderLog = new TktOrderLog();

			tktOrderLog.setServiceCode(orderInfo.getServiceCode());

			tktOrderLog.setBalanceFlag(EnumBool.FALSE.value);

			tktOrderLog.setOrderId(orderInfo.getId());

			// TRADE_TYPE2_2 marks a refund, while the pickup methods in this class log
			// TRADE_TYPE2_3.
			tktOrderLog.setTradeType(SysParamEnum.TRADE_TYPE2_2.getKey());

			tktOrderLog.setAmount(-refundOrderDetailDto.getRefundAmount());

			tktOrderLog.setPrintAmount(-refundOrderDetailDto.getRefundAmount());

			tktOrderLog.setTicketModelPrice(detail.getPrice());

			tktOrderLog.setPaySum(detailRefundSum.multiply(new BigDecimal(-1)));

			// The ticket model is looked up by the detail's rateId used as an id. Its id, rate
			// code and rate name go on the log row.
			TktTicketModel tktModel = tktTicketModelBiz.get(detail.getRateId());

			tktOrderLog.setTicketId(tktModel.getId());

			tktOrderLog.setRateCode(tktModel.getRateCode());

			tktOrderLog.setRateName(tktModel.getRateName());

			tktOrderLog.setTransNo(orderInfo.getOrderNo());

			tktOrderLog.setPayGateway(orderInfo.getPayType());

			// The seller on the log is the operator from the request, not the seller stored on the
			// order.
			tktOrderLog.setSellerId(Long.parseLong(tktRefundOrderDto.getOperatorId()));

			tktOrderLog.setSeller(tktRefundOrderDto.getOperatorName());

			tktOrderLog.setPosCode(tktPos.getPosCode());


			tktOrderLog.setCreateBy(userInfo.getAccName());
			tktOrderLog.setCreateTime(new Date());
			tktOrderLog.setModifyBy(userInfo.getAccName());
			tktOrderLog.setModifyTime(new Date());
			tktOrderLog.setDeleted(EnumBool.FALSE.value);

			// Saved once per detail inside the first loop, before any money is moved.
			saveTktOrderLog(tktOrderLog);

		}

		//判断是否退了穿插演出的款  若有穿插演出订单  则验证该演出订单的退款信息
		refundSum = lecturerOrderBiz.verifyRefundLecturer(tktRefundOrderDto, refundSum);

		//检验输入的金额是否正确
		if(refundSum.compareTo(tktRefundOrderDto.getRefundSum()) != 0){

			// By this point verifyRefundLecturer has folded the lecturer orders into refundSum.
			// The caller's refundSum must equal it by compareTo, so 120.0 and 120.00 match, while
			// any real difference stops the refund.
			throw new BusinessException("输入退款金额：" + tktRefundOrderDto.getRefundSum() + "实际退款金额:" + refundSum + "不符！");
			
		}

		//退款金额
        refundSum = orderRefundBiz.getRefundMoney(orderInfo, refundSum, refundFee, allRefundAmount);


		//手动输入的退款金额不能大于订单可退金额
        if(tktRefundOrderDto.getRefundSumHandle() != null){
        	// An optional hand-entered amount may lower the refund but never raise it. With 100
        	// refundable, 80 entered gives 80, and 120 entered throws.
        	if(refundSum.compareTo(tktRefundOrderDto.getRefundSumHandle()) < 0){
        		throw new BusinessException("手动输入的金额不能大于订单可退金额");
			}else{
				//取输入的退款金额
				refundSum = tktRefundOrderDto.getRefundSumHandle();
			}
		}

        //6、生成OrderRefund记录
		OrderRefund orderRefund = null;

		// The refund record is written as already audited and with tickets already refunded. The
		// money status is settled below by the payment reply.
		OrderRefund refund = new OrderRefund();
		
		/**
		 * 通过订单信息查询支付订单表信息，获取payType,使用payType做最后接口判断
		 */
		PayOrderDO payOrderDO = payOrderBiz.getByOrderNo(orderInfo.getPayOrderNo());

		// The pay order is looked up by the order's payOrderNo. Its payType becomes the refund
		// gateway and also chooses the remote refund channel.
		log.info("===============增加退单记录OrderRefund");

		// Cash and CCB POS refunds are marked as money refunded at once. For other pay types the
		// money status stays unset until the payment service replies.
		if (PayTypeEnum.CASH.getKey().equals(orderInfo.getPayType())
				|| PayTypeEnum.CCB_POS_PAY.getKey().equals(orderInfo.getPayType())) {
			refund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_SUCCESS.getKey());
		}

		refund.setAuditStatus(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey());
		refund.setOrderId(orderInfo.getId());
		refund.setOrderNo(orderInfo.getOrderNo());
		refund.setStatus(RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey());
		refund.setOrderSum(orderInfo.getOrderSum());
		refund.setOrderPaySum(orderInfo.getOrderSum());
		refund.setRequestFrom(RefundStatusEnum.REFUND_REQUEST_CK.getKey());
		// The fee comes from the caller's request. The local refundFee, which stays zero, is only
		// passed to getRefundMoney.
		refund.setRefundFee(tktRefundOrderDto.getRefundFee());  //手续费
		refund.setRefundPrice(new BigDecimal(0));  //单价置为0
		refund.setRefundRate(0L);   //折扣率置为0
		refund.setRefundSum(refundSum);  //退款金额
		refund.setReason(tktRefundOrderDto.getReason());   //退款理由
		// The refund count here is the number of barcodes sent, or 0 when none are sent. It is not
		// the sum of the detail refund counts.
		refund.setRefundNum(tktRefundOrderDto.getBarCodes() == null ? 0L : Long.parseLong(tktRefundOrderDto.getBarCodes().size() + ""));
		// The refund number is derived from the order id by CodeUtil, and the same number links
		// every OrderRefundDetail row written below.
		refund.setRefundNo(CodeUtil.createRefundNo(orderInfo.getId()));
		refund.setInfo(orderInfo.getOrderInfo());
		refund.setCreateBy(userInfo.getAccName());
		refund.setCreateTime(new Date());
		refund.setModifyBy(userInfo.getAccName());
		refund.setModifyTime(new Date());

		refund.setCorpCode(orderInfo.getCorpCode());
		// The gateway uses the pay order's pay type, while payType below gets the order's display
		// name for the pay method.
		refund.setGateway(payOrderDO.getPayType());   //支付方式
		refund.setAuditTime(new Date());  //审核时间

		refund.setAuditLoginId(Long.valueOf(tktRefundOrderDto.getOperatorId()));
		refund.setAuditLoginName(tktRefundOrderDto.getOperatorName());

		refund.setRefundLoginId(Long.valueOf(tktRefundOrderDto.getOperatorId()));
		refund.setRefundLoginName(tktRefundOrderDto.getOperatorName());
		refund.setRefundTime(new Date());

		// A transaction number is copied only when the caller sends one. Otherwise the field stays
		// empty on the saved refund.
		if(null != tktRefundOrderDto.getTransNo()) {
			refund.setTransNo(tktRefundOrderDto.getTransNo());
		}

		refund.setChargebackType(RefundTypeEnum.REFUND_TYPE_0.getKey());
		refund.setTicketKind(orderInfo.getTicketKind());

		// Stores the order's display text for the pay method, not its key.
		refund.setPayType(orderInfo.getPayTypeView());

		//保存退单数据
		orderRefund = orderRefundBiz.save(refund);

		//7、保存到OrderRefundDetail表
		log.info("===============添加orderRefundDetail表");
		// Second pass over every requested detail, including rows with a count of zero. It writes
		// one OrderRefundDetail per row, priced from the reloaded detail.
		if (refundOrderDto.getRefundDetails() != null && refundOrderDto.getRefundDetails().size() > 0) {
			for (RefundOrderDetailDto refundOrderDetailDto : refundOrderDto.getRefundDetails()) {
				detail = orderDetailBiz.get(refundOrderDetailDto.getOrderDetailId());
				// Same arithmetic as the first pass: price times requested count.
				BigDecimal detailRefundSum = detail.getPrice().multiply(new BigDecimal(refundOrderDetailDto.getRefundAmount()));
				OrderRefundDetail orderRefundDetail = new OrderRefundDetail();
				orderRefundDetail.setRateId(detail.getRateId());
				orderRefundDetail.setRateName(detail.getRateName());
				orderRefundDetail.setStatus(RefundDetailStatusEnum.REFUND_SUECCESS.getKey());
				orderRefundDetail.setRefundNo(refund.getRefundNo());
				orderRefundDetail.setRefundNum(refundOrderDetailDto.getRefundAmount());
				orderRefundDetail.setRefundPrice(detail.getPrice());
				orderRefundDetail.setOrderRefundId(refund.getId());
				orderRefundDetail.setOrderDetailNo(detail.getOrderDetailNo());
				orderRefundDetail.setOrderNo(detail.getOrderNo());
				orderRefundDetail.setRefundSum(detailRefundSum);

				//是否修改实名信息
				String linkMans = "";
				// Marks the listed real-name rows as refunded and joins their ids. For example,
				// "12,15" produces the text "12,15," before the trailing comma is cut.
				if(StringUtils.isNotBlank(refundOrderDetailDto.getOrderDetaimModelId())){
                    String[] linkId = refundOrderDetailDto.getOrderDetaimModelId().split(",");
                    for (String id : linkId) {
                        OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.parseLong(id));
                        orderDetailModel.setRefunded(EnumBool.TRUE.value);
                        linkMans += id + ",";
                        orderDetailModelBiz.update(orderDetailModel);
                    }

                    if(StringUtils.isNotBlank(linkMans)){
                        // Removes the final comma left by the loop, so "12,15," becomes "12,15".
                        linkMans = linkMans.substring(0, linkMans.length() -1);
                    }
                }

				// Empty text when no real-name ids were given for this detail.
				orderRefundDetail.setLinkMans(linkMans);
				orderRefundDetail.setInfo("窗口退票");
				orderRefundDetail.setReason(tktRefundOrderDto.getReason());
				orderRefundDetailBiz.save(orderRefundDetail);
			}
		}

		//8、更新条码退票状态
		log.info("===============更新条码退票状态");
		// Barcode flags change only when barcodes were sent. Admins go through a separate update
		// method, and both paths demand that the number of rows updated equals the number of
		// barcodes.
		if (tktRefundOrderDto.getBarCodes() != null && tktRefundOrderDto.getBarCodes().size() > 0){

			if (!tktRefundOrderDto.getIfAdmin()){

				int intUpdate = tktTradeBarcodeBiz.saveUpdateBarCodes(tktRefundOrderDto.getBarCodes());

				log.info("更新游客信息数量{},订单退单数量{}", intUpdate, tktRefundOrderDto.getBarCodes().size());

				// A mismatch, such as an already refunded or unknown barcode, aborts the refund
				// with an exception.
				if (intUpdate != tktRefundOrderDto.getBarCodes().size()) {
					throw new BusinessException("退票修改数量不符，退票失败！");
				}

			}else {

				int intUpdate = tktTradeBarcodeBiz.saveIsAdminUpdateBarCodes(tktRefundOrderDto.getBarCodes());

				log.info("更新游客信息数量{},订单退单数量{}", intUpdate, tktRefundOrderDto.getBarCodes().size());

				if (intUpdate != tktRefundOrderDto.getBarCodes().size()) {
					throw new BusinessException("退票修改数量不符，退票失败！");
				}

			}

		}

		//9、跟新账期FlowOrderTask的数量和金额
		log.info("===============插入订单流程任务表");
		// Posts the refund to the flow ledger with the saved refund's count, money and fee.
		FlowOrderTask task = new FlowOrderTask();
		task.setAccountType(orderInfo.getAccountType());
		task.setOrderId(orderInfo.getId());
		task.setOrderNo(orderInfo.getOrderNo());
		task.setOrderType(orderInfo.getOrderType());
		task.setPayType(orderInfo.getPayType());
		task.setTransType(BalanceTransTypeEnum.RETURN_MONEY_AUTH.getKey());
		task.setTransTime(new Date());
		task.setTransNum(orderRefund.getRefundNum());
		task.setTransSum(orderRefund.getRefundSum());
		task.setWayType(orderInfo.getWayType());
		task.setFeeSum(orderRefund.getRefundFee());

		tktFlowService.saveFlowTask(task);

		OrderDetailModel model = new OrderDetailModel();
		model.setOrderNo(orderInfo.getOrderNo());
		model.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
		model.setRefunded(SysParamEnum.BASE_STATUS_FALSE.getKey());

		//10、更新orderInfo状态
		log.info("===============更新orderInfo状态");
		// When some touched detail still has tickets left, the order is only marked as partly
		// refunded and its status stays unchanged.
		if (totalLeftAmont > 0L) {
			orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
			orderInfoBiz.update(orderInfo);
		} else {
			orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
			long refundNums = 0L;
			// Otherwise all details of the order are reloaded and summed again, because details
			// not touched in this call may still hold tickets.
			orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());

			for (OrderDetail orderDetail : orderDetails) {
				refundNums = refundNums + orderDetail.getRefundAmount();
				totalLeftAmont = totalLeftAmont + orderDetail.getLeftAmount();
			}
			// 修改订单状态
			if (totalLeftAmont <= 0L) {
				// No tickets left anywhere means the order is marked finished.
				orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
			}

			//如果 orderInfo  refundAmount结果是 退款总数和总数相等 （全退）
			if (refundNums == orderInfo.getAmount()) {
				// A full refund means the refunded counts add up to the order amount. For example,
				// 2+1+2 = 5 against amount 5 marks the order as not printed and sets it to the
				// second refund state.
				orderInfo.setPrintFlag(PrintFlagEnum.NotPrint.getKey());
				orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey());
			}
			orderInfoBiz.update(orderInfo);
			// The operate row of type "1" is looked up and deleted when found. This runs only in
			// the branch where no touched detail kept tickets.
			OrderOperate orderOperate = new OrderOperate();
			orderOperate.setOrderNo(orderInfo.getOrderNo());
			orderOperate.setOperateType("1");

			orderOperate = orderOperateBiz.selectOne(orderOperate);
			if (null != orderOperate) {
				orderOperateBiz.delete(orderOperate);
			}
		}

		//11、保存订单操作轨迹
		log.info("===============保存订单轨迹");
		// Writes the order trail with the order number, refund number and barcode count.
		orderOptLogBiz.saveOrderOptLogNew("提交退单", orderInfo, null,
				String.format("主单号:%s,退单号：%s,退单数量:%d", refund.getOrderNo(), refund.getRefundNo(), refund.getRefundNum()), orderInfo.getBuyerId(), true);

		//12、返还库存
		log.info("===============返还库存");
		// Stock is returned for the barcodes and lecturer orders named in the request.
		orderOperateBiz.returnOrderStock(orderInfo, tktRefundOrderDto.getBarCodes(), tktRefundOrderDto.getLecturerOrderIds());

		//13、退发票

		log.info("===============退发票");

		// STO_SOURCE decides who owns the invoices: the POS, the order's operator or the POS's
		// park. Any other value throws, which undoes everything written above.
		String param = sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
		log.info("===============发票param:{}", param);

		Long stoSourceId = null;

		if (param.equals(SysParamEnum.STO_COURCE_POS.getKey())) {
			stoSourceId = tktPos.getId();
		} else if (param.equals(SysParamEnum.STO_COURCE_SELLER.getKey())) {
			stoSourceId = orderInfo.getOperatorId();
		} else if (param.equals(SysParamEnum.STO_COURCE_PARK.getKey())) {
			stoSourceId = tktPos.getParkId();
		} else {
			log.info("===============发票操作失败，未找到发票归属");
			throw new BusinessException("发票操作失败，未找到发票归属");
		}

		// Only barcode refunds release invoices. The lookup asks for bills in use by that owner
		// for the order's creation date.
		if (tktRefundOrderDto.getBarCodes() != null && tktRefundOrderDto.getBarCodes().size() > 0) {
			TktStoBillDtl billDtl = new TktStoBillDtl();
			billDtl.setHandleMan(stoSourceId);
			billDtl.setTicketStatus(1L);
			billDtl.setSellDate(orderInfo.getCreateTime());

			List<TktStoBillDtl> billDtls = tktStoBillDtlBiz.queryUseBill(billDtl);

			if (null != billDtls && billDtls.size() > 0) {

				// At most one bill per refunded barcode is released. For example, 5 bills found
				// for 2 barcodes frees the first 2.
				billDtls = billDtls.subList(0, Math.min(billDtls.size(), tktRefundOrderDto.getBarCodes().size()));
				log.info("===============将获取到的发票更新为未使用:{}", billDtls);
				tktStoBillDtlBiz.updateBillDtlsToNoUse(billDtls);
			}
		}

		log.info("开始进行退款,支付订单号:{},订单支付类型:{}", orderInfo.getPayOrderNo(), orderInfo.getPayType());

		// The extra parameters are built by string concatenation with unquoted keys and values. A
		// null transNo appears as the text null.
		String extendParamJson = "{" +
									"refundNo:" + orderRefund.getRefundNo() + "," +
					                "windowsFlag:windowsFlag" + "," +
									"refundSum:" + orderRefund.getRefundSum() + "," +
									"refundFee:" + orderRefund.getRefundFee() + "," +
									"transNo:" + orderRefund.getTransNo() + "," +
									"gateway:" + orderRefund.getGateway() +
				                 "}";

		log.info("-------------附加参数:{}", extendParamJson);

		/**
		 * 远程调用退款接口
		 */
		String res = payService.doRefund(orderInfo.getPayOrderNo(), payOrderDO.getPayType(), UserPlatformTypeEnum.BUSINESS.getKey(), orderRefund.getRefundLoginId(), orderRefund.getRefundSum(), extendParamJson);

		Gson gosn = new Gson();

		log.info("远程调用退款接口结束,返回参数:{}", res);

		// The reply is parsed with Gson. Only getSuccess() and getMessage() are read from it.
		ApiResponse apiResponse = gosn.fromJson(res, new TypeToken<ApiResponse>(){}.getType());

		// On success the refund is marked with both tickets and money refunded and saved again
		// with a new refund time.
		if(apiResponse.getSuccess()){

			orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey());
			orderRefund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_SUCCESS.getKey());

			orderRefund.setRefundTime(new Date());

			orderRefundBiz.update(orderRefund);
			log.info(apiResponse.getMessage());
			result.put("success", true);

			result.put("message", "成功！");

		}else{

			// A failed reply surfaces the payment service's own message to the caller.
			throw new BusinessException(apiResponse.getMessage());

		}

		return result;

	}

	@Transactional
	public void doBackStock(OrderInfo orderInfo, OrderRefund orderRefund) {
	}

	/**
	 * Single write point for trade log rows in the refund path.
	 */
	private void saveTktOrderLog(TktOrderLog tktOrderLog) {
		tktOrderLogBiz.save(tktOrderLog);
	}

	@Override
	public TktTradeBarcode saveTktTradeBarcode(TktTradeBarcode tktTradeBarcode) {
		tktTradeBarcode = tktTradeBarcodeBiz.save(tktTradeBarcode);
		return tktTradeBarcode;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void saveZybOrder(List<OrderInfo> orderInfos, List<OrderDetail> orderDetails, List<OrderDetailModel> orderDetailModels) {
		// Saved orders are keyed by order number, so each detail below can pick up its saved
		// order's id and operator.
		Map<String, OrderInfo> orderInfoMap = new HashMap<>();
		for (OrderInfo order : orderInfos) {
			// Imported orders are forced to the WayTypeEnum.ZYB way type, the "park" type, paid
			// with pay type NONE and successful status, with the final pay sum set equal to the
			// order sum.
			order.setWayType(WayTypeEnum.ZYB.getKey());
			order.setOrderType("park");
			order.setPayType(PayTypeEnum.NONE.getKey());
			order.setPayTypeView(PayTypeEnum.NONE.getValue());
			order.setFinalPaySum(order.getOrderSum());
			order.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());
			order.setPayStatus(PayStatusEnum.PAID.getKey());
			// Every order takes its name from its own first detail, or from the batch's first
			// detail when none matches. An empty orderDetails list fails here with IndexOutOfBoundsException.
			OrderDetail orderFirstDetail = firstDetailOf(order, orderDetails);
			order.setOrderInfo(orderFirstDetail.getRateName());
			// New imports wait to be checked and have no tickets issued yet.
			order.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
			order.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());
			
			// The service code of every order also comes from that detail's rate, so an
			// unknown rate code aborts the batch before this order is saved.
			TktTicketModel tktModel = tktTicketModelBiz.getByRateCode(orderFirstDetail.getModelCode());
			if (tktModel == null || tktModel.getId() == null) {
				String msg = String.format("智游宝下单失败，票型编码：%s不存在", orderFirstDetail.getModelCode());
				throw new BusinessException(msg);
			}
			// The service code of the order becomes the corp code of its first detail's rate.
			order.setServiceCode(tktModel.getCorpCode());
			OrderInfo orderInfo = orderInfoBiz.save(order);
			// The key is the order number of the saved order returned by orderInfoBiz.save.
			orderInfoMap.put(orderInfo.getOrderNo(), orderInfo);
		}

		// Groups visitor rows by orderDetailNo. For example, rows for details A, A and B give
		// {A:[m1,m2], B:[m3]}.
		Map<String, List<OrderDetailModel>>  detailModelMap = new HashMap<>();
		for (OrderDetailModel model : orderDetailModels) {
			if (detailModelMap.get(model.getOrderDetailNo()) == null) {
				List<OrderDetailModel> detailModels = new ArrayList<>();
				detailModels.add(model);
				detailModelMap.put(model.getOrderDetailNo(), detailModels);
			} else {
				List<OrderDetailModel> detailModels = detailModelMap.get(model.getOrderDetailNo());
				detailModels.add(model);
				detailModelMap.put(model.getOrderDetailNo(), detailModels);
			}
		}

		for (OrderDetail detail : orderDetails) {
			// Each detail's rate code is resolved again. Both an unknown rate and a missing park
			// ticket for its base model code abort the whole batch.
			TktTicketModel tktModel = tktTicketModelBiz.getByRateCode(detail.getModelCode());
			if (tktModel == null || tktModel.getId() == null) {
				String msg = String.format("智游宝下单失败，票型编码：%s不存在", detail.getModelCode());
				throw new BusinessException(msg);
			}
			ParkTicket parkTicket = parkTicketBiz.getByCode(tktModel.getBaseModelCode());
			if (parkTicket == null || parkTicket.getId() == null) {
				String msg = String.format("智游宝下单失败，门票信息不存在，票型编码：%s", detail.getModelCode());
				throw new BusinessException(msg);
			}
			// Every detail's orderNo must match an order in this batch, because its id and
			// operator come from that saved order.
			OrderInfo orderInfo = orderInfoMap.get(detail.getOrderNo());
			detail.setOrderId(orderInfo.getId());
			// This corp code is replaced a few lines below by the rate's corp code, and that later
			// value is the one saved.
			detail.setCorpCode(orderInfo.getServiceCode());
			detail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
			detail.setModelId(parkTicket.getId());
			detail.setCheckAmount(0L);
			detail.setRefundAmount(0L);
			detail.setCorpCode(tktModel.getCorpCode());
			// A new detail has nothing checked or refunded, so leftAmount starts equal to amount.
			detail.setLeftAmount(detail.getAmount());
			detail.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());
			detail.setRateCode(tktModel.getRateCode());
			detail.setOrderInfo(detail.getRateName());
			// Every imported detail gets buyer account type "2".
			detail.setBuyerAccType("2");
			OrderDetail orderDetail = orderDetailBiz.save(detail);
			
			// With no visitor rows, the detail gets one barcode named after the order's contact.
			// With rows, it gets one barcode per visitor, each admitting one person.
			List<OrderDetailModel> detailModels = detailModelMap.get(orderDetail.getOrderDetailNo());
			if (detailModels == null || detailModels.size() == 0) {
				TktTradeBarcode barcode = createTktTradeBarcode(orderInfo, orderDetail, null, parkTicket, tktModel);
				saveTktTradeBarcode(barcode);
			} else {
				for (OrderDetailModel model : detailModels) {
					// The visitor row gets the saved detail's id before its own save, so the row
					// and its barcode point at the same detail.
					model.setOrderDetailId(orderDetail.getId());
					OrderDetailModel detailModel = orderDetailModelBiz.save(model);
					TktTradeBarcode barcode = createTktTradeBarcode(orderInfo, orderDetail, detailModel, parkTicket, tktModel);
					saveTktTradeBarcode(barcode);
				}
			}

			// One OrderCheck per detail, needing the full amount, with nothing checked yet and
			// sync status "0".
			OrderCheck orderCheck = new OrderCheck();
			orderCheck.setOrderDetailId(orderDetail.getId());
			orderCheck.setOrderDetailNo(orderDetail.getOrderDetailNo());
			orderCheck.setOrderNo(orderDetail.getOrderNo());
			orderCheck.setNeedCheckNum(orderDetail.getAmount());
			orderCheck.setCheckNum(0L);
			orderCheck.setLoginId(orderInfo.getOperatorId());
			orderCheck.setLoginName(orderInfo.getOperatorName());
			orderCheck.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
			orderCheck.setSyncStatus("0");
			orderCheck.setOrderType(orderInfo.getOrderType());
			orderCheckBiz.save(orderCheck);
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void refundZybOrder(String orderNo) {
		// Cancels a WayTypeEnum.ZYB order by order number. Only the order status changes, to
		// ORDER_PAY_OVER; details, barcodes and money are left as they are.
		OrderInfo orderInfo = orderInfoBiz.getByOrderNo(orderNo);
		if (orderInfo == null || orderInfo.getId() == null) {
			throw new BusinessException(String.format("智游宝退单失败，订单号：%s不存在", orderNo));
		}
		// Finished orders cannot be cancelled this way.
		if (orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_FINSHED.getKey())) {
			throw new BusinessException(String.format("智游宝退单失败，订单号：%s,当前订单已完结不支持退单操作者", orderNo));
		}
		orderInfo.setOrderStatus(OrderStatusEnum.ORDER_PAY_OVER.getKey());
		orderInfoBiz.update(orderInfo);
	}

	/**
	 * Linear scan for the first detail whose orderNo equals the order's. Details with a null
	 * orderNo are skipped.
	 */
	private OrderDetail firstDetailOf(OrderInfo order, List<OrderDetail> orderDetails) {
		for (OrderDetail detail : orderDetails) {
			if (detail.getOrderNo() != null && detail.getOrderNo().equals(order.getOrderNo())) {
				return detail;
			}
		}
		// When nothing matches, the first detail of the whole batch is used.
		return orderDetails.get(0);
	}

	/**
	 * Builds, but does not save, one barcode for a detail. With no visitor row it covers the whole
	 * detail under the order's contact. With a visitor row it covers that one person.
	 */
	private TktTradeBarcode createTktTradeBarcode(OrderInfo orderInfo, OrderDetail orderDetail, OrderDetailModel orderDetailModel,ParkTicket parkTicket, TktTicketModel tktModel) {
		TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
		// The service code comes from the park ticket, while ticketId comes from the ticket model.
		tktTradeBarcode.setServiceCode(parkTicket.getServiceCode());
		tktTradeBarcode.setTicketId(tktModel.getId());
		tktTradeBarcode.setRateCode(orderDetail.getModelCode());
		tktTradeBarcode.setRateName(orderDetail.getRateName());
		tktTradeBarcode.setOrderId(orderInfo.getId());
		tktTradeBarcode.setOrderDetailId(orderDetail.getId());
		tktTradeBarcode.setTradeType(TradeTypeEnum.SELL.getKey());
		// clientType gets the enum constant's name, while clientCode gets its key.
		tktTradeBarcode.setClientType(WayTypeEnum.ZYB.toString());
		tktTradeBarcode.setClientName(WayTypeEnum.ZYB.getValue());
		tktTradeBarcode.setClientCode(WayTypeEnum.ZYB.getKey());
		tktTradeBarcode.setTicketModelPrice(orderDetail.getPrice());
		tktTradeBarcode.setTicketNoCount(orderDetail.getAmount());
		// With no visitor row, the order's contact name, id number and credential type stand on
		// the barcode.
		if (orderDetailModel == null) {
			tktTradeBarcode.setName(orderInfo.getLinkName());
			tktTradeBarcode.setCertNo(orderInfo.getLinkIdcard());
			tktTradeBarcode.setCertType(orderInfo.getCredentialType());
		}else{
			tktTradeBarcode.setName(orderDetailModel.getLinkMan());
			tktTradeBarcode.setCertNo(orderDetailModel.getIdcardNo());
			tktTradeBarcode.setCertType(orderDetailModel.getIdcardType());
		}
		tktTradeBarcode.setUnitCount(tktModel.getUnitCount());
		tktTradeBarcode.setParkCodeList(tktModel.getCheckParkList());
		tktTradeBarcode.setBeginTime(orderDetail.getStartDate());
		tktTradeBarcode.setEndTime(orderDetail.getEndDate());
		tktTradeBarcode.setUesedFlag("F");
		tktTradeBarcode.setRefundFlag("F");
		tktTradeBarcode.setPrintFlag("F");
		tktTradeBarcode.setRemark(orderInfo.getRemark());
		tktTradeBarcode.setPrintCount(0L);
		tktTradeBarcode.setCreateBy(orderInfo.getCreateBy());
		tktTradeBarcode.setCreateTime(new Date());
		tktTradeBarcode.setModifyBy(orderInfo.getCreateBy());
		tktTradeBarcode.setModifyTime(new Date());
		tktTradeBarcode.setDeleted("F");
		// A missing operator becomes seller id 0 and an empty seller name.
		tktTradeBarcode.setSellerId(orderInfo.getOperatorId() == null ? 0 : orderInfo.getOperatorId().intValue());
		tktTradeBarcode.setSeller(orderInfo.getOperatorName() == null ? "": orderInfo.getOperatorName());
		tktTradeBarcode.setEnabledFlag("T");
		// Counts follow the visitor rule. Amount 4 with no visitors gives one barcode for 4, and 4
		// visitors give four barcodes for 1 each.
		tktTradeBarcode.setUserCount(orderDetailModel == null ? orderDetail.getAmount() : 1L);
		tktTradeBarcode.setInvoiceNo("");
		tktTradeBarcode.setTicketCount(orderDetailModel == null ? orderDetail.getAmount() : 1L);
		// The detail dates set above are replaced by the order's start and end times, passed
		// through a text form accurate to the second.
		String beginTime = DateUtil.format(orderInfo.getStartTime(), "yyyy-MM-dd HH:mm:ss");
		String endTime = DateUtil.format(orderInfo.getEndTime(), "yyyy-MM-dd HH:mm:ss");
		try {
			tktTradeBarcode.setBeginTime(null != beginTime ? DateUtil.parse(beginTime, "yyyy-MM-dd HH:mm:ss"): null);
			tktTradeBarcode.setEndTime(null != endTime ? DateUtil.parse(endTime, "yyyy-MM-dd HH:mm:ss"): null);
		} catch (ParseException e) {
			e.printStackTrace();
			String error = String.format("智游宝下单失败，订单号：%s,游玩日期:%s或结束日期:%s转换异常", orderInfo.getOrderNo(), beginTime, endTime);
			throw new BusinessException(error);
		}
		return tktTradeBarcode;
	}

	//按名称获取业务处理器
	@SuppressWarnings("unchecked")
	public <T extends OrderService> T getOrderService(String name) {
		// Unchecked cast to the caller's type. Returns null when no bean was registered under that
		// name.
		return (T) orderServiceMap.get(name);
	}

	//生成订单
	@Override
	@Transactional(rollbackFor = Exception.class)
	public TktPayOrderDTO saveOrderSupply(OrderParamsDTO orderParamsDTO, List<PreOrderModelAndManDTO> modelAndMans) {
		// Timing for the log only.
		Long startDate = System.currentTimeMillis();
		log.info("开始下单" + startDate);
		TktPayOrderDTO tktPayOrderDTO = null;
		// 生成调用系统订单号
		String orderNo = orderInfoBiz.generateOrderNo();
		// The newly generated number is stored as the request's payOrderNo before validation and
		// placement.
		orderParamsDTO.setPayOrderNo(orderNo);
		//获取下单业务
		OrderService orderService = this.getOrderService(orderParamsDTO.getBusiType());
		// The service is looked up only to confirm that busiType names a registered bean. The
		// order itself is placed by the channel handler below.
		if (null == orderService) {
			throw new BusinessException("业态类型错误");
		}
		//参数校验
		tktOrderInfoBiz.validParameter(modelAndMans, orderParamsDTO);
		//统计数量
		tktOrderInfoBiz.countOrderSum(modelAndMans, orderParamsDTO);
		//不同渠道来源生成订单
		tktPayOrderDTO = saveTktOrderSupply(orderParamsDTO, modelAndMans);
		// A null result from the handler is turned into an error, so callers never receive null.
		if (null == tktPayOrderDTO) {
			throw new BusinessException("订单不存在");
		}
		Long endDate = System.currentTimeMillis();
		// Logs the end time and the elapsed milliseconds.
		log.info("下单结束" + endDate + "耗时:" + (endDate - startDate));

		return tktPayOrderDTO;
	}

	//不同渠道来源生成订单
	public TktPayOrderDTO saveTktOrderSupply(OrderParamsDTO orderParamsDTO, List<PreOrderModelAndManDTO> modelAndMans) {
		//渠道来源
		TktPayOrderDTO tktPayOrderDTO = null;
		// Switching on a null orderFlag throws NullPointerException. Any flag other than "window"
		// is refused.
		switch (orderParamsDTO.getOrderFlag()) {
			case "window":
				tktPayOrderDTO = windowTicketOrderHandler.saveOrderSupply(orderParamsDTO, modelAndMans);
				break;
			default:
				throw new BusinessException("渠道来源错误");
		}
		return tktPayOrderDTO;
	}

	//预下单单
	@Override
	@Transactional(rollbackFor = Exception.class)
	public TktPayOrderDTO savePreOrder(OrderParamsDTO orderParamsDTO, List<PreOrderModelAndManDTO> modelAndMans) {
		// Same sequence as saveOrderSupply, except that only the invoice data is validated before
		// counting.
		Long startDate = System.currentTimeMillis();
		log.info("开始下单" + startDate);
		TktPayOrderDTO tktPayOrderDTO = null;
		//生成调用系统订单号
		String orderNo = orderInfoBiz.generateOrderNo();
		// As in saveOrderSupply, a freshly generated number is stored as payOrderNo.
		orderParamsDTO.setPayOrderNo(orderNo);
		//获取下单业务
		OrderService orderService = this.getOrderService(orderParamsDTO.getBusiType());
		// Only the presence of the named service is checked here.
		if (null == orderService) {
			throw new BusinessException("业态类型错误");
		}
		//校验发票信息
		tktOrderInfoBiz.validInvoice(modelAndMans, orderParamsDTO);
		//统计数量
		tktOrderInfoBiz.countOrderSum(modelAndMans, orderParamsDTO);
		//不同来源渠道预下单接口
		tktPayOrderDTO = this.saveTktPreOrder(orderParamsDTO, modelAndMans);
		// A null pre-order result is turned into an error.
		if (null == tktPayOrderDTO) {
			throw new BusinessException("订单不存在");
		}
		Long endDate = System.currentTimeMillis();
		log.info("下单结束" + endDate + "耗时:" + (endDate - startDate));

		return tktPayOrderDTO;
	}

	//不同来源渠道预下单接口
	public TktPayOrderDTO saveTktPreOrder(OrderParamsDTO orderParamsDTO, List<PreOrderModelAndManDTO> modelAndMans) {
		TktPayOrderDTO tktPayOrderDTO = null;
		// Only the "window" flag is accepted, and a null flag throws NullPointerException.
		switch (orderParamsDTO.getOrderFlag()) {
			case "window":
				tktPayOrderDTO = windowTicketOrderHandler.savePreOrder(orderParamsDTO, modelAndMans);
				break;
			default:
				throw new BusinessException("渠道来源错误");
		}
		return tktPayOrderDTO;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs after setApplicationContext. Beans that report the same name overwrite each other,
		// and the last one iterated stays in the map.
		Map<String, OrderService> orderService = context.getBeansOfType(OrderService.class);
		for (OrderService service : orderService.values()) {
			orderServiceMap.put(service.getName(), service);
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Stored for afterPropertiesSet, the only place it is read.
		this.context = applicationContext;
	}

	@Override
	@Transactional(rollbackFor=Exception.class)
	public List<TradeBarcodeVo> pickupTicket(String orderNo, String linkMansJson, String posMac, 
			Long sellerId,String remark,String payOrderNo,Long handleId) {
		// Window pickup for tourist and staff orders. It issues one barcode per named visitor and
		// consumes invoice bills from handleId.
		if (linkMansJson == null) {
			throw new BusinessException("出票人信息不能为空");
		}
		// The seller must exist. Its real name goes on the logs and its account name on the
		// barcodes.
		UserInfo sel = userInfoBiz.get(sellerId);
		if (sel == null) {
			throw new BusinessException("售票员未找到");
		}
		// Status checks run in order, so the first matching state names the rejection. Only a
		// successful order that is paid or needs no payment passes.
		OrderInfo order = orderInfoBiz.getByOrderNo(orderNo);
		if (order == null) {
			throw new BusinessException("主订单未找到" + orderNo);
		} else if (OrderStatusEnum.ORDER_PAY_OVER.getKey().equals(order.getOrderStatus())) {
			throw new BusinessException("订单非成功状态不能换票，订单状态：失败订单");
		} else if (OrderStatusEnum.ORDER_FINSHED.getKey().equals(order.getOrderStatus())) {
			throw new BusinessException("订单非成功状态不能换票，订单状态：完结订单");
		} else if (OrderStatusEnum.ORDER_LOCK.getKey().equals(order.getOrderStatus())) {
			throw new BusinessException("订单非成功状态不能换票，订单状态：订单已锁定");
		} else if (!OrderStatusEnum.ORDER_SUCCESS.getKey().equals(order.getOrderStatus())) {
			throw new BusinessException("订单非成功状态不能换票");
		} else if (!PayStatusEnum.PAID.getKey().equals(order.getPayStatus()) && !PayStatusEnum.NONEED.getKey().equals(order.getPayStatus())) {
			throw new BusinessException("订单未支付");
		}
		Gson gosn = new Gson();
			
		// The visitor list is parsed from JSON with Gson. Malformed JSON throws before anything is
		// written.
		List<LinkManVo> linkManVos = gosn.fromJson(linkMansJson, new TypeToken<List<LinkManVo>>() {
        }.getType());
		
		// These rows only carry orderNo and mainIdcard, which are used to find each stored
		// real-name row below.
		List<OrderDetailModel> models = this.linkVosToModels(linkManVos, sellerId.intValue(), order);
		// The POS found by MAC supplies the posCode for logs and the park for the park-zone
		// lookup.
		TktPos pos =  this.tktPosBiz.getPosByMac(posMac);
		
		// Total money for the flow task: one detail price added per visitor.
		BigDecimal tansSum = new BigDecimal(0);
		Long tansNum = 0L;
		// Visitors taken per detail id. For example, three visitors on detail 7 give {7:3}, and
		// each detail is then reduced once by that count.
		Map<Long, Long> detailAmt = new HashMap<Long, Long>(0);
		// One id per visitor. Its size becomes the flow task's transaction count.
		List<Long> modelIds = new ArrayList<Long>(0);
		// Collects the visitors' id numbers, joined by commas, for the order trail.
		StringBuffer sb = new StringBuffer();
		
		PayOrderDO payOrderDO  = null;
		if(null!=payOrderNo){
			payOrderDO	=payOrderBiz.getByOrderNo(payOrderNo);
		}			
		String ticketKindName = "";
		List<TktTradeBarcode> sumBarcode = new ArrayList<TktTradeBarcode>(0); //条码集合
		List<OrderDetailModel> doUpdateModel = new ArrayList<>(); 
		for(OrderDetailModel modelTemp : models){
			// Each visitor must exist under this order by main id number and still be unchecked. A
			// used or refunded row stops the pickup.
			OrderDetailModel model = this.orderDetailModelBiz.getByOrdernoMainno(modelTemp.getOrderNo(), modelTemp.getMainIdcard());
			if (model==null) {
				throw new BusinessException("实名制信息未找到。");
			}
			if (!RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(model.getChecked())) {
				throw new BusinessException("实名制信息已消费或已退单。"+model.getMainIdcard());
			}
			modelIds.add(model.getId());
			sb.append(model.getMainIdcard()+",");
			// The sub-order is loaded from the visitor row, so visitors on different details of
			// one order are all handled.
			OrderDetail detail = this.orderDetailBiz.get(model.getOrderDetailId());
			tansSum = tansSum.add(detail.getPrice());
			
			TktTicketModel ticket = null;
			 ticket = this.tktTicketModelBiz.getByRateCode(detail.getModelCode());
			 // Price at the order's start time for this rate. It goes on the barcode and the trade
			 // log instead of the stored detail price.
			 BigDecimal tktPrice = this.orderHandler.getTktPrice(ticket, order.getStartTime());
			if (ticket==null) {
				throw new BusinessException("票型不存在！");
			}
			// ticketNoCount is the detail's full amount as text, and ssmFlag 0 is passed. The
			// barcode is collected here and saved in one batch after the loop.
			TktTradeBarcode tktTradeBarcode = insertBarcode(ticket, order, detail, sel, detail.getAmount().toString(), 
					order.getAccountType(), model.getLinkMan(), model.getMainIdcardType(), model.getMainIdcard(), 0L,tktPrice);
			
			sumBarcode.add(tktTradeBarcode);
			
			log.info("[散客职工取票接口] orderNo:{} ,修改实名制信息",orderNo);
			// The row is marked checked with the issue type, explainSum takes its own price, and
			// it joins the batch update after the loop.
			model.setChecked(RealNameCheckedTypeEnum.CHECKED_1.getKey());
			model.setCheckType(CheckTypeEnum.ISSUE_CANCEL.getKey());
			model.setExplainSum(model.getPrice());
			model.setConfirmFlag(SysParamEnum.TKT_BARCODE_PRINT_T.getKey());
			doUpdateModel.add(model);
			//修改实名制end
			//增加扩展表-begin
			TktOrderLog orderLog = new TktOrderLog();
			orderLog.setBalanceFlag(EnumBool.FALSE.value);
			orderLog.setServiceCode(detail.getCorpCode());
			orderLog.setOrderId(detail.getOrderId());
			orderLog.setTradeType(SysParamEnum.TRADE_TYPE2_3.getKey());
			orderLog.setPayGateway(order.getPayType());
			orderLog.setPaySum(tktPrice);
			// The payment transaction number is fetched from the payment service for every
			// visitor.
			orderLog.setTransNo(payService.queryTransNo(order.getPayOrderNo()));
			orderLog.setTicketModelPrice(tktPrice);
			orderLog.setTicketId(ticket.getId());
			orderLog.setRateCode(ticket.getRateCode());
			orderLog.setRateName(ticket.getRateName());
			orderLog.setAmount(1L);
			orderLog.setPrintAmount(1L);
			orderLog.setPosCode(pos.getPosCode());
			orderLog.setSeller(sel.getRealName());
			orderLog.setSellerId(sellerId);
			orderLog.setRemark(remark);
			// accountType is parsed as a number for the ticket type flag, so it must hold digits.
			orderLog.setTicketTypeFlag(Long.parseLong(order.getAccountType()));
			// Park name and id are filled only when the POS's park is found.
			TktParkZone tktParkZone = tktParkZoneBiz.get(pos.getParkId());
			if (tktParkZone!=null)
			{
			    orderLog.setParkName(tktParkZone.getParkName());
			    orderLog.setParkId(tktParkZone.getId());
			}
			
			orderLog.setTicketModelKind(order.getTicketKind());  
			orderLog.setWayType(order.getWayType());
			tktOrderLogBiz.insert(orderLog);
			//增加扩展表-end	
			log.info("[散客职工取票接口] orderNo:{} ,增加扩展表",orderNo);
			//增加变动记录表-begin
			TktTradeDtl dtl = this.tktTradeDtlBiz.get(detail.getId());
			if(dtl != null){
				dtl.setId(detail.getId());
				dtl.setPrintTicketCount(dtl.getPrintTicketCount() + 1);
				dtl.setPosCode(pos.getPosCode());
				dtl.setRemark(remark);
				this.tktTradeDtlBiz.update(dtl);
			}else{
				dtl = new TktTradeDtl();
				dtl.setId(detail.getId());
				dtl.setServiceCode(detail.getCorpCode());
				dtl.setPrintTicketCount(1L);
				dtl.setPosCode(pos.getPosCode());
				dtl.setRemark(remark);
				this.tktTradeDtlBiz.insert(dtl);
			}
			
			//增加变动记录表-end
			log.info("[散客职工取票接口] orderNo:{} ,变动记录表记录",orderNo);
			//用于处理子单
			if(detailAmt.containsKey(detail.getId())){
				// Raises the count for this detail by one visitor.
				detailAmt.put(detail.getId(), detailAmt.get(detail.getId())+1L);
			}else{
				detailAmt.put(detail.getId(), 1L);
			}
		}
		// Barcodes are saved before the invoice numbers are assigned, then updated again in a
		// batch below.
		this.tktTradeBarcodeBiz.saveBarCodes(sumBarcode);
		this.orderDetailModelBiz.updateDetails(doUpdateModel);
		//增加变动记录表-begin
		log.info("[散客职工取票接口] orderNo:{} ,增加变动记录表",orderNo);
		//修改子订单begin
		for(Long detailId : detailAmt.keySet()){
			// Each touched detail is reloaded so that counts from earlier steps in this call are
			// included.
			OrderDetail d = this.orderDetailBiz.get(detailId);
			log.info("[散客职工取票接口] orderNo:{} ,修改子订单",orderNo);
			// checkAmount rises and leftAmount falls by the visitors taken. For example, left 2
			// with 3 taken gives -1 and throws.
			d.setCheckAmount(d.getCheckAmount() + detailAmt.get(detailId));
			d.setLeftAmount(d.getLeftAmount() - detailAmt.get(detailId));
			if (d.getLeftAmount() < 0) {
				throw new BusinessException("检票数量异常！");
			}
			log.info("[散客职工取票接口] orderNo:{} ,修改子订单换票标志",orderNo);
			// Nothing left means fully issued and checked. Otherwise the detail is partly issued
			// and still checking.
			if (d.getLeftAmount()==0) {
				d.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
				d.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
			} else {
				d.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
				d.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
			}
			this.orderDetailBiz.update(d);
			
			//修改子订单end
			
			//非窗口、非自助机售票渠道
				if(!WayTypeEnum.WINDOW.getKey().equals(order.getWayType()) && !WayTypeEnum.MACHINE.getKey().equals(order.getWayType())){
				//修改核销信息-更新ORDER_CHECK begin
				OrderCheck orderCheck = this.orderCheckBiz.getByOrderDetailId(detailId);
				if (!orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.WAIT_CHECK.getKey()) && !orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.CHECKING.getKey()))
				{
					throw new BusinessException("订单已被核销，不允许换票");
				}
				log.info("[散客职工取票接口] orderNo:{} ,更新ORDER_CHECK",orderNo);
				orderCheck.setCheckNum(orderCheck.getCheckNum() + detailAmt.get(detailId));
				orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
				if (orderCheck.getCheckNum().equals(orderCheck.getNeedCheckNum())) {
					orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
				}
				this.orderCheckBiz.update(orderCheck);
				
				//插入核销轨迹记录-begin
				OrderCheckLog orderCheckLog = new OrderCheckLog();
				orderCheckLog.setOrderNo(d.getOrderNo());
				orderCheckLog.setOrderDetailNo(d.getOrderDetailNo());
				orderCheckLog.setOrderCheckId(orderCheck.getId());
				orderCheckLog.setNeedCheckNum(orderCheck.getNeedCheckNum());
				orderCheckLog.setCheckNum(detailAmt.get(detailId));
				orderCheckLog.setCheckTime(new Date());
				orderCheckLog.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
				orderCheckLog.setCheckType("1");
				orderCheckLog.setReceiveMsg("换票核销");
				orderCheckLogBiz.insert(orderCheckLog);
				//插入核销轨迹记录-end
			}
		}
		//修改核销信息-更新ORDER_CHECK end
		log.info("[散客职工取票接口] orderNo:{} ,修改条码表",orderNo);
		
		// Bills are taken from handleId, one per barcode. The i-th barcode gets the i-th bill's
		// code as its invoice number.
		List<TktStoBillDtl> stos =  this.tktStoBillDtlBiz.getStosBySell(handleId, (long)sumBarcode.size());
		int i=0;
		for(TktTradeBarcode barc : sumBarcode){
			barc.setInvoiceNo(stos.get(i).getBarcode());
			barc.setPrintFlag(SysParamEnum.TKT_BARCODE_PRINT_T.getKey());
			barc.setPrintTime(new Date());
			barc.setPrintCount(1L);
			barc.setSellerId( Integer.parseInt(sellerId.toString()));
			barc.setSeller(sel.getAccName());
			i++;
		}
		this.tktTradeBarcodeBiz.updateBatch(sumBarcode);

		//修改条形码表-end
		//修改主订单begin
		log.info("[散客职工取票接口] orderNo:{} ,修改主订单",orderNo);
		boolean allPrint = false;
		// Remaining tickets across the whole order decide between finishing the order and partial
		// issue.
		Long sumLeft = this.orderDetailBiz.getSumLeft(order.getOrderNo());
		if(sumLeft>0){
			allPrint = false;
		}else{
			allPrint = true;
		}
		if(allPrint){
			order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
			order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
			order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
		}else{
			order.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
			order.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
		}
		this.orderInfoBiz.update(order);
		//修改主订单end
		//新增订单操作流水begin
		orderOptLogBiz.saveOrderOptLogNew("窗口换票。", order, null, 
				String.format("主单号:%s,窗口换票信息:%s", order.getOrderNo(), sb.toString()), sel.getId(), false);
		//新增订单操作流水end
		log.info("[散客职工取票接口] orderNo:{} ,新增FlowOrderTask",orderNo);
		// Only tourist orders post a CHECK flow task, counting the visitors and summing their
		// detail prices.
		if(order.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())){
	        FlowOrderTask task = new FlowOrderTask();
	        task.setAccountType(order.getAccountType());
	        task.setOrderId(order.getId());
	        task.setOrderNo(order.getOrderNo());
	        task.setOrderType(order.getOrderType());
	        task.setPayType(order.getPayType());
	        task.setTransType(BalanceTransTypeEnum.CHECK.getKey());
	        task.setTransTime(new Date());
	        task.setTransNum(new Long(modelIds.size()));
	        task.setTransSum(tansSum);
	        task.setWayType(order.getWayType());
	        task.setFeeSum(new BigDecimal(0));
			task.setCreateBy(sellerId.toString());
			task.setModifyBy(sellerId.toString());
	        this.tktFlowService.saveFlowTask(task);
		}
		
		
		// Bill stock is updated only when the isUseTheInvoice parameter is on.
		String useInvoice = this.ticketHandler.checkParam("isUseTheInvoice", "isUseTheInvoice_T");
		if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(useInvoice)) {
			this.updStoStockCount(sumBarcode,handleId, (long) sumBarcode.size());
		}
		
		log.info("[散客职工取票接口] orderNo:{} ,生成票面模版",orderNo);
		// The print template is the one not deleted with model type "0". Its content holds the
		// placeholders replaced below.
		TktModelParam tktModelParam = new TktModelParam();
		tktModelParam.setModelType("0");
		tktModelParam.setDeleted("F");
		TktModelParam tktmodelParam = this.tktModelParamBiz.selectOne(tktModelParam);
		
		log.info("[散客职工取票接口] orderNo:{} ,返回条码信息",orderNo);
		List<TradeBarcodeVo> barcodeVos = new ArrayList<>();
		
		// For each barcode, the window name comes from the seller's sign-in POS, not from the MAC
		// POS used above. A seller with no such window stops the call.
		for(TktTradeBarcode bc : sumBarcode){
			TktSellerSign sellerSign  = this.tktSellerSignBiz.getSellerSign(sellerId);
			String posCode = sellerSign.getPosCode();
			TktPos tktPos = this.tktPosBiz.getPosByCode(posCode);
			if(null==tktPos){
				throw new BusinessException("售票窗口不存在");
			}
			// The visitor row is found by detail id, id number and name. Its detail is then found
			// by detail number and supplies the printed price.
			OrderDetailModel detailModel = this.orderDetailModelBiz.getModelByParam(bc.getOrderDetailId(), bc.getCertNo(), bc.getName());
			OrderDetail orderDetail= this.orderDetailBiz.getbyOrderDetailNo(detailModel.getOrderDetailNo());
			if(null == orderDetail){
				throw new BusinessException("子订单不存在");
			}
			
			TradeBarcodeVo tradeBarcodeVo =  new TradeBarcodeVo();
			tradeBarcodeVo.setPosCode(tktPos.getPosName());
			tradeBarcodeVo.setPayTypeView(order.getPayTypeView());
	        // Two CCB pay types print a fixed label instead of the order's pay type text.
	        if(order.getPayType().equals(PayTypeEnum.CCB_QRCODE_PAY.getKey())){
	            tradeBarcodeVo.setPayTypeView("网银");
	        }else  if(order.getPayType().equals(PayTypeEnum.CCB_SMALL_WEIXIN_PAY.getKey())){
	        	tradeBarcodeVo.setPayTypeView("网银");
	        }
			tradeBarcodeVo.setRateName(bc.getRateName());
			tradeBarcodeVo.setDate(DateUtil.format(order.getStartTime(), "yyyy-MM-dd"));
			tradeBarcodeVo.setTicketingDate(DateUtil.format(bc.getCreateTime(), "yyyy-MM-dd"));
			tradeBarcodeVo.setTicketingTime(DateUtil.format(bc.getCreateTime(), "HH:mm:ss"));
			tradeBarcodeVo.setBarCode(bc.getBarcode());
			tradeBarcodeVo.setPrice(bc.getTicketModelPrice());
			tradeBarcodeVo.setExplainSum(detailModel.getExplainSum() ==null?new BigDecimal(0):detailModel.getExplainSum());
			// 用票面模版替换占位符
	        String tktFace = tktmodelParam.getHnPrintContent()
	                .replaceAll("\\$\\{posCode\\}", tradeBarcodeVo.getPosCode())
	                .replaceAll("\\$\\{langType\\}", tradeBarcodeVo.getLangType())
	                .replaceAll("\\$\\{rateName\\}", tradeBarcodeVo.getRateName())
	                .replaceAll("\\$\\{date\\}", tradeBarcodeVo.getDate())
	                .replaceAll("\\$\\{ticketingTime\\}", tradeBarcodeVo.getTicketingTime())
	                .replaceAll("\\$\\{cinemaTime\\}", tradeBarcodeVo.getCinemaTime())
	                .replaceAll("\\$\\{barCode\\}", tradeBarcodeVo.getBarCode())
	                .replaceAll("\\$\\{price\\}",orderDetail.getPrice().toString())
	                .replaceAll("\\$\\{explainSum\\}",tradeBarcodeVo.getExplainSum().toString())
	                .replaceAll("\\$\\{qrCode\\}", tradeBarcodeVo.getBarCode());
	       	// Each ${name} placeholder is replaced with replaceAll. The replacement is read as a
	       	// regex replacement, so a '$' or '\' inside a value is treated specially.
	       	tradeBarcodeVo.setTktFace(tktFace);
	       	tradeBarcodeVo.setLinkName(detailModel.getLinkMan());
	       	// The masked main id number is preferred, and the second id number is used when the
	       	// main one is empty.
	       	if(!"".equals(detailModel.getMainIdcard())&&null != detailModel.getMainIdcard()){
	       		tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getMainIdcard()));
	       	}else{
	       		tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getIdcardNo()));
	       	}

	       	// The print flag comes from the barcode's rate.
	       	TktTicketModel ticket = tktTicketModelBiz.getByRateCode(bc.getRateCode());
    	    tradeBarcodeVo.setPrintFlag(ticket.getPrintFlag());
	       	
	       	barcodeVos.add(tradeBarcodeVo);
		}
		if(barcodeVos.size()>0){
			// The barcode views are put in order by ticketHandler.listSort before they are
			// returned.
			ticketHandler.listSort(barcodeVos);
		}
		log.info("[散客职工取票接口] orderNo:{} ,换票成功后发送短信",orderNo);
		// orderInfo is changed only on the object handed to the message. The order row was updated
		// earlier and this text is not saved by this method.
		MsgSendDto msgSendVo = new MsgSendDto();
		msgSendVo.setMsgType(MsgEnum.SMS.getValue());
		msgSendVo.setDelay(false);
		msgSendVo.setMobile(order.getLinkMobile());
		msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.TOUR_GET_TKT_SMS.getValue());
		order.setOrderInfo(order.getOrderNo()+","+order.getOrderInfo()+",参观日期:"+DateUtil.format(order.getStartTime(), "yyyy-MM-dd HH:mm")+",于"+DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		msgSendVo.setObj(order);
		msgSendVo.setOrderId(order.getId());
		// A send failure is logged and swallowed, so the pickup still returns its barcodes.
		try {
			this.rabbitMsgSender.sendMessage(msgSendVo);
		} catch (Exception e) {
			log.error("发送信息失败", e);
		}
		return barcodeVos;
	}

    @Transactional(rollbackFor = Exception.class)
    @Override
	    public List<TradeBarcodeVo> machinePickupTicket(String subIds, String posMac, Long sellerId,String remark) {
	        // Self-service machine pickup by a comma-separated list of real-name row ids. It is
	        // limited to common tourist orders, checks the pickup time and document type, and
	        // requires one invoice bill per ticket.
	        if (subIds == null) {
	            throw new BusinessException("实名制信息id不能为空");
	        }

	        // The seller must exist. Its real name, id and account name are written to the order,
	        // logs and barcodes.
	        UserInfo sel=userInfoBiz.get(sellerId);
	        if(sel==null){
	        	throw new BusinessException("售票员未找到");
	        }
	        // Resolves the one main order shared by all the given rows. Rows from different orders
	        // throw.
	        OrderInfo order = this.getUniqueMainOrderByModelIds(subIds);

	        if (order == null) {
	            throw new BusinessException("主订单未找到");
	        }

	            // Same status order as the window pickup: failed, finished and locked orders each
	            // get their own message, and anything other than success is refused.
	            if (OrderStatusEnum.ORDER_PAY_OVER.getKey().equals(order.getOrderStatus())) {
	                throw new BusinessException("订单非成功状态不能换票，订单状态：失败订单");
	            }

	            if (OrderStatusEnum.ORDER_FINSHED.getKey().equals(order.getOrderStatus())) {
	                throw new BusinessException("订单非成功状态不能换票，订单状态：完结订单");
	            }

	            if (OrderStatusEnum.ORDER_LOCK.getKey().equals(order.getOrderStatus())) {
	                throw new BusinessException("订单非成功状态不能换票，订单状态：订单已锁定");
	            }

	            if (!OrderStatusEnum.ORDER_SUCCESS.getKey().equals(order.getOrderStatus())) {
	                throw new BusinessException("订单非成功状态不能换票");
	            }

	            if (!PayStatusEnum.PAID.getKey().equals(order.getPayStatus()) && !PayStatusEnum.NONEED.getKey().equals(order.getPayStatus())) {
	                throw new BusinessException("订单未支付");
	            }

	            // Machines serve only tourist accounts with the common team type.
	            if (!OrderAccountTypeEnum.TOURIST.getKey().equals(order.getAccountType())) {
	                throw new BusinessException("非散客订单不能自助机换票");
	            }

	            if (!OrderTeamTypeEnum.COMMON.getKey().equals(order.getTeamType())) {
	                throw new BusinessException("非散客订单不能自助机换票");
	            }

	           //校验自助机的窗口地址
	            TktPos pos = tktPosBiz.getPosByMac(posMac);
	            // An unknown machine MAC is refused before any time checks.
	            if(null == pos){
	            	throw new BusinessException("自助机窗口不存在!");
	            }
	            // Both park ids must be configured. They decide which time rules apply to this
	            // machine.
	            String cityParkId = sysParamBiz.getParamValue(SysParamEnum.CITY_PARK_ID.getKey());
	            String zszxParkId = sysParamBiz.getParamValue(SysParamEnum.ZSZX_PARK_ID.getKey());
	           if("".equals(cityParkId) || null == cityParkId) {
	                //判断配置是否为空
		            throw new BusinessException("市区售票点系统参数不存在,请先配置系统参数");
	            }
	           if(StrUtil.isEmpty(zszxParkId)) {
	        	   throw new BusinessException("展示中心售票点系统参数不存在,请先配置系统参数");
	            }else {
	            	log.info("获取mac地址对应的景区ID,{}",pos.getParkId());
	            	log.info("获取后台配置的自助机对应景区,{}",cityParkId);
	            	// A machine in the city park may issue only when now plus CITY_GAKE_TIME
	            	// minutes is still before the session. For example, 60 minutes at 09:30 for a
	            	// 10:00 start throws.
	            	if(String.valueOf(pos.getParkId()).equals(cityParkId)) {
	            		
	   	               Date  startTime = order.getStartTime();//场次日期
	   	               
	   		          Calendar nowTime = Calendar.getInstance();
	   		          
	   		        log.info("自助机换票,当前时间:{}",DateUtil.format(nowTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
	   		        String cityGateTime = sysParamBiz.getParamValue(SysParamEnum.CITY_GAKE_TIME.getKey());
	   		        log.info("自助机换票,获取的限制时间:{}",cityGateTime);
	   		        if("".equals(cityGateTime) || null == cityGateTime) {
	   		        	//判断配置是否为空
	   		        	throw new BusinessException("市区售票点自助机可取票时间限制参数不存在,请先配置系统参数");
	   		        }else {
	   		        	// Integer.valueOf requires the minute parameter to be numeric.
	   		        	nowTime.add(Calendar.MINUTE,Integer.valueOf(cityGateTime));
	   		        	if(nowTime.getTime().getTime() > startTime.getTime() ) {
	   		        		throw new BusinessException("您预订的场次时间为:"+DateUtil.format(startTime, "yyyy-MM-dd HH:mm:ss")+",距您场次时间不足"+ cityGateTime+"分钟,请尽快前往莫高窟展示中心办理换票业务");
	   		        	}
	   		        	String cityGateDay = sysParamBiz.getParamValue(SysParamEnum.CITY_GAKE_DAY.getKey());
	   		        	log.info("市区自助机换票提前天数:{}",cityGateDay);
	   		        	   // The day limit comes from CITY_GAKE_DAY. A session starting after
	   		        	   // dayStart is refused.
	   		        	   Date date = DateUtil.addDays(Integer.valueOf(cityGateDay));
	   		        	   //当前时间加配置天数之后那一天的零点
	   		        	   Date dayStart = null;
	   		        	try {
	   						dayStart = DateUtil.dayFirstTime(date);
	   					} catch (ParseException e) {
	   						e.printStackTrace();
	   						log.error("时间格式转换失败",e);
	   						throw new BusinessException("时间格式转换失败");
	   					}
	   		        	   if(startTime.getTime() > dayStart.getTime()){
	   		        		   throw new BusinessException("您预订的场次日期为:"+DateUtil.format(startTime, "yyyy-MM-dd") +",市区自助机可取"+cityGateDay+"天内门票");
	   		        	   }   
	   		        }
	   	            	
	            	} else if(zszxParkId.equals(String.valueOf(pos.getParkId()))) {
	            		// A machine in the show-center park issues only for sessions whose start
	            		// date is today's date.
	            		String todayFormat = DateUtil.format(new Date(), "yyyy-MM-dd");
	            		String startDay = DateUtil.format(order.getStartTime(), "yyyy-MM-dd");
	            		log.info("展示中心自助机取票，当天日期：{}，游玩日期：{}",todayFormat,startDay);
        			if(!todayFormat.equals(startDay)) {
        				throw new BusinessException("展示中心只能取当天游玩的票，提前取票请前往市区自助机办理");
        			}
	            	}
	            }
	            // Ids are split on commas, and each piece must parse as a long in the loop below.
	            String[] subIdArr = subIds.split(",");
	            if (subIdArr.length == 0) {
	                throw new BusinessException("实名制id不能为空");
	            }

	            // Total detail price over all visitors, for the flow task.
	            BigDecimal tansSum = new BigDecimal(0);
	            StringBuffer idcards=new StringBuffer();
	            Map<Long, Long> detailAmt = new HashMap<Long, Long>();
	            List<TktTradeBarcode> sumBarcode = new ArrayList<TktTradeBarcode>();
	            List<OrderDetailModel> doUpdateModel=new ArrayList<>();
	            for (String si : subIdArr) {
	            	Long subId = Long.parseLong(si);
	            	log.info("[自助机换票接口] modelId:{} 实名制取票开始",si);
	                // Each id must resolve to a row that is still unchecked. Otherwise the whole
	                // call stops.
	                OrderDetailModel model = orderDetailModelBiz.get(subId);
	                if (model == null) {
	                    throw new BusinessException("实名制信息未找到。id=" + subId);
	                }
	                if (!RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(model.getChecked())) {
	                    throw new BusinessException("实名制信息已消费。id=" + subId);
	                }
	                idcards.append(model.getMainIdcard()+",");
	                //判断时间是否可以用
	                log.info("[自助机换票接口] modelId:{} 换票时间限制",si);
	                OrderDetail detail = orderDetailBiz.get(model.getOrderDetailId());
	                
	                // PRINT_MAX_DAY gives how many days before the session printing may start. A
	                // null value means 0.
	                String param=sysParamBiz.getParamValue(SysParamEnum.PRINT_MAX_DAY.getKey());
	                //提前打印的天数
	                Integer maxDay=0;
	               Date maxDate= detail.getStartDate();
	                if(param != null) {
	                	maxDay=Integer.parseInt(param);
	                }
	                try {
	                	// The window is from midnight of the start date minus maxDay days until
	                	// the start time. For example, a start on the 10th at 14:00 with maxDay 2
	                	// opens on the 8th at 00:00. A failure here is swallowed and leaves
	                	// maxDate at the start time.
	                	maxDate=  DateUtil.addDays(DateUtil.dayFirstTime(detail.getStartDate()),-maxDay);
	                } catch (Exception e) {
	    				e.printStackTrace();
	    			}
	                if((new Date()).after(detail.getStartDate())||(new Date()).before(maxDate)) {
	                	throw new BusinessException("不在有效的取票时间");
	                }
	                
	                tansSum = tansSum.add(detail.getPrice());
	                
	                //在不能出票的时候，需要将以前生成的无效的barcode删除
		                log.info("[自助机换票接口] modelId:{} 失效barcode",si);
		                // Any earlier barcode for this detail and id number is deleted before a
		                // new one is made.
		                TktTradeBarcode bar = tktTradeBarcodeBiz.getByDetailidCertno(detail.getId(), model.getMainIdcard());
		                
		                if(null != bar){
		                	
		                	tktTradeBarcodeBiz.delete(bar);
		                }
	                //生成新的barcode
	                log.info("[自助机换票接口] modelId:{} 生成新barcode",si);
	                TktTicketModel ticket = tktTicketModelBiz.getByRateCode(detail.getModelCode());
	                // Price at the order's start time, used on the barcode.
	                BigDecimal tktPrice= orderHandler.getTktPrice(ticket, order.getStartTime());
	                if (ticket == null) {
	                	throw new BusinessException("票型不存在！");
	                }

	                // Uses the second document type with ssmFlag 1. The barcode is built before
	                // the document checks below, and a throw there discards it with the rest of
	                // the call.
	                TktTradeBarcode tktTradeBarcode = insertBarcode(ticket,
	                        order, detail,
	                        sel, detail.getAmount().toString(),
	                        order.getAccountType(),
	                        model.getLinkMan(), model.getIdcardType(),
	                        model.getMainIdcard(),
	                        1L,tktPrice);
	                sumBarcode.add(tktTradeBarcode);
	                
	                //优惠残军只能前往窗口办理
	                if(null !=model.getMainIdcardType() && !model.getMainIdcardType().equals(CardTypeEnum.ID_CARD.getKey())  ){
	                	// Machines accept only ID-card main documents, and a visitor with a second
	                	// document number must go to a window.
	                	throw new BusinessException("持非身份证证件的请前往窗口办理取票业务");
	                }
	                
	                if(null != model.getIdcardNo()){
	                	throw new BusinessException("身份证【" + model.getMainIdcard() + "】持优惠证件的请前往窗口办理取票业务");
	                }
	                //实名制设置状态为已换票
	                log.info("[自助机换票接口] modelId:{} 修改实名制信息",si);
	                // Marked checked with the issue type and confirmed. It is saved in a batch
	                // after the loop.
	                model.setChecked(RealNameCheckedTypeEnum.CHECKED_1.getKey());
	                model.setCheckType(CheckTypeEnum.ISSUE_CANCEL.getKey());
	                model.setExplainSum(model.getPrice());
	                model.setConfirmFlag(EnumBool.TRUE.value);
	                doUpdateModel.add(model);

	                //增加扩展数据
	                log.info("[自助机换票接口] modelId:{} 增加扩展表",si);
	                // TktTradeDtl shares the detail's id and counts printed tickets: incremented
	                // when present, inserted at 1 otherwise.
	                TktTradeDtl dtl = tktTradeDtlBiz.get(detail.getId());
	                
	                if(dtl!=null) {
	                	dtl.setId(detail.getId());                                                                                     //记录详情id
	                	dtl.setPrintTicketCount(dtl.getPrintTicketCount()+1);                                    //记录发票数量
	                 	dtl.setPosCode(pos.getPosCode());
	                 	dtl.setRemark(remark);
		                tktTradeDtlBiz.update(dtl);
	                }
	                else {
	                	dtl = new TktTradeDtl();
		                dtl.setId(detail.getId());                                                                                     //记录详情id
		        		dtl.setServiceCode(detail.getCorpCode());                                                                      //记录门票来源
		                dtl.setPrintTicketCount(1l);                                    //记录发票数量
		                dtl.setPosCode(pos.getPosCode());
		                dtl.setRemark(remark);
		                tktTradeDtlBiz.insert(dtl);
	                	
	                }
	                
	                

	                log.info("[自助机换票接口] modelId:{} 变动记录表记录",si);
	                // Counts visitors per detail for the per-detail updates after the loop.
	                if (detailAmt.containsKey(detail.getId())) {
	                    detailAmt.put(detail.getId(), detailAmt.get(detail.getId()) + 1);
	                } else {
	                    detailAmt.put(detail.getId(), 1l);
	                }
	            }
	            
	            // All barcodes and visitor rows are written once the loop finishes validating
	            // every id.
	            tktTradeBarcodeBiz.saveBarCodes(sumBarcode);
	            orderDetailModelBiz.updateDetails(doUpdateModel);
	            // Unlike window pickup, one trade log row is written per detail. For example, 3
	            // visitors on a detail priced 80 give amount 3 and paySum 240.
	            for (Long detailId : detailAmt.keySet()) {
	            	log.info("[自助机换票接口] modelId:{} 增加变动记录表",subIds);
	                OrderDetail d = orderDetailBiz.get(detailId);
	                TktOrderLog orderLog = new TktOrderLog();
	                orderLog.setBalanceFlag(EnumBool.FALSE.value);
	                orderLog.setServiceCode(d.getCorpCode());
	                orderLog.setOrderId(d.getOrderId());
	                orderLog.setTradeType(SysParamEnum.TRADE_TYPE2_3.getKey()); //交易类型
	                orderLog.setTicketId(d.getModelId()); //票型id
	                orderLog.setRateCode(d.getRateCode()); //价格代码
	                orderLog.setRateName(d.getRateName()); //价格代码名称
	                orderLog.setTicketModelPrice(d.getPrice()); //票型价格
	                orderLog.setAmount(detailAmt.get(detailId)); //交易数量
	                orderLog.setPrintAmount(detailAmt.get(detailId)); //出票数量
	                orderLog.setPaySum(d.getPrice().multiply(new BigDecimal(detailAmt.get(detailId))));
	                orderLog.setPayGateway(order.getPayType()); //支付方式
	                orderLog.setPosCode(pos.getPosCode());
	                orderLog.setSeller(sel.getRealName());
	                orderLog.setSellerId(sellerId);
	                orderLog.setRemark(remark);
	                orderLog.setTicketTypeFlag(Long.parseLong(order.getAccountType()));
	                // The transaction number is the payment reference for tourists and the order
	                // number for staff orders. Any other account leaves it empty.
	                if(OrderAccountTypeEnum.TOURIST.getKey().equals(order.getAccountType())){
	                	orderLog.setTransNo(payService.queryTransNo(order.getPayOrderNo()));
	                }else if(OrderAccountTypeEnum.EMPLOY.getKey().equals(order.getAccountType())){
	                	orderLog.setTransNo(order.getOrderNo());
	                }
		                TktParkZone tktParkZone = tktParkZoneBiz.get(pos.getParkId());
		                if(tktParkZone != null){
		                	orderLog.setParkName(tktParkZone.getParkName());
		                	orderLog.setParkId(tktParkZone.getId());
		                }

	                //根据票型信息查询票型类别和类别名称
                    TktTicketModel ticket = tktTicketModelBiz.getByRateCode(d.getModelCode());
                    // The rate's ticket kind is logged, and its name is looked up among six cinema
                    // type keys. An unknown kind gives an empty name.
                    String ticketModelKind = ticket.getTicketKind();
                    orderLog.setTicketModelKind(ticketModelKind);
                    String ticketKindName = "";
                    if(SysParamEnum.TICKET_CINEMA_TYPE_0.getKey().equals(ticketModelKind)){
                    	ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_0.getValue();
                    }else if(SysParamEnum.TICKET_CINEMA_TYPE_1.getKey().equals(ticketModelKind)){
                    	ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_1.getValue();
                    }else if(SysParamEnum.TICKET_CINEMA_TYPE_2.getKey().equals(ticketModelKind)){
                    	ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_2.getValue();
                    }else if(SysParamEnum.TICKET_CINEMA_TYPE_3.getKey().equals(ticketModelKind)){
                    	ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_3.getValue();
                    }else if(SysParamEnum.TICKET_CINEMA_TYPE_4.getKey().equals(ticketModelKind)){
                    	ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_4.getValue();
                    }else if(SysParamEnum.TICKET_CINEMA_TYPE_5.getKey().equals(ticketModelKind)){
                    	ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_5.getValue();
                    }
                    orderLog.setTicketKindName(ticketKindName);
                    orderLog.setWayType(order.getWayType());
	                tktOrderLogBiz.insert(orderLog);

	                //修改子订单
	                log.info("[自助机换票接口] modelId:{} 修改子订单",subIds);
	                // The same count is added to checkAmount and removed from leftAmount. A result
	                // below zero throws.
	                d.setCheckAmount(d.getCheckAmount() + detailAmt.get(detailId));
	                d.setLeftAmount(d.getLeftAmount() - detailAmt.get(detailId));
	                

	                if (d.getLeftAmount() < 0) {
	                	 throw new BusinessException("检票数量异常！");
	                }
	                log.info("[自助机换票接口] modelId:{} 修改子订单 换票标志",subIds);
	                // The issue and check flags follow whether any tickets remain.
	                if (d.getLeftAmount() == 0) {                                                             //没有剩余票
	                	
	                    d.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
	                    d.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
	                } else {                                                                                            //部分换票
	                    d.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
	                    d.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
	                }
	                orderDetailBiz.update(d);
	                

	                //线上核销订单
	                if( !WayTypeEnum.WINDOW.getKey().equals(order.getWayType()) && !WayTypeEnum.MACHINE.getKey().equals(order.getWayType())){

	                	log.info("[自助机换票接口] modelId:{} 线上核销订单",subIds);
	                    // For online orders the check row must be waiting or checking. A total
	                    // above needCheckNum throws, and reaching it exactly marks the row
	                    // checked.
	                    OrderCheck orderCheck = orderCheckBiz.getByOrderDetailId(detailId);
	                    if (orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.WAIT_CHECK.getKey())
	                            ||orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.CHECKING.getKey())) {

	                        orderCheck.setCheckNum(orderCheck.getCheckNum() + detailAmt.get(detailId));
	                        orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
	                        if (orderCheck.getCheckNum().equals(orderCheck.getNeedCheckNum())) {
	                            orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
	                        } else if (orderCheck.getCheckNum() > orderCheck.getNeedCheckNum()) {
	                            throw new BusinessException("订单已被核销，核销" + orderCheck.getCheckNum());
	                        }
	                        orderCheckBiz.update(orderCheck);
	                        //核销日志
	                        OrderCheckLog orderCheckLog = new OrderCheckLog();
	                        orderCheckLog.setOrderNo(d.getOrderNo());
	                        orderCheckLog.setOrderDetailNo(d.getOrderDetailNo());
	                        orderCheckLog.setOrderCheckId(orderCheck.getId());
	                        orderCheckLog.setNeedCheckNum(orderCheck.getNeedCheckNum());
	                        orderCheckLog.setCheckNum(detailAmt.get(detailId));
	                        orderCheckLog.setCheckTime( new Date());
	                        orderCheckLog.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
	                        orderCheckLog.setCheckType("1");
	                        orderCheckLog.setReceiveMsg("换票核销");
	                        orderCheckLogBiz.insert(orderCheckLog);

	                    } else {
	                        throw new BusinessException("订单已被核销，不允许换票");
	                    }
	                }
	                
	            }
	            log.info("[自助机换票接口] modelId:{} 修改条码表",subIds);
        	    // The invoice owner follows STO_SOURCE: the machine, the seller or the machine's
        	    // park. An unknown value throws.
        	    String param = sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
        	    Long stoSourceId = null;
        	    if (param.equals(SysParamEnum.STO_COURCE_POS.getKey())) {
        	        stoSourceId = pos.getId();
        	    } else if (param.equals(SysParamEnum.STO_COURCE_SELLER.getKey())) {
        	        stoSourceId = sellerId;
        	    } else if (param.equals(SysParamEnum.STO_COURCE_PARK.getKey())) {
        	        stoSourceId = pos.getParkId();
        	    } else {
        	        throw new BusinessException("发票操作失败，未找到发票归属");
        	    }

        	    // The owner must supply exactly one bill per barcode, checked before any bill is
        	    // assigned.
        	    List<TktStoBillDtl> stos = tktStoBillDtlBiz.getStosBySell(stoSourceId, (long)sumBarcode.size());
        	    int i = 0;
        	    if (stos.size() != sumBarcode.size()) {
        	        throw new BusinessException("机内发票不足");
        	    }
	            for (TktTradeBarcode barc : sumBarcode){
	                barc.setPrintFlag(SysParamEnum.TKT_BARCODE_PRINT_T.getKey());
	                barc.setPrintTime( new Date());
	                barc.setPrintCount(1l);
	                barc.setSellerId(Integer.parseInt(sellerId.toString()));
	                barc.setSeller(sel.getAccName());
	                barc.setInvoiceNo(stos.get(i).getBarcode());                                           //分配发票
	                i++;
	            }
	            tktTradeBarcodeBiz.updateBatch(sumBarcode);

	            //订单
	            log.info("[自助机换票接口] modelId:{} 修改主订单",subIds);
	            boolean allPrint = false;
	            Long sumLeft = orderDetailBiz.getSumLeft(order.getOrderNo());
	            if (sumLeft > 0) {
	                allPrint = false;
	            } else {
	                allPrint = true;
	            }
	            if (allPrint) {
	                order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
	                order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
	                order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
	            } else {
	                order.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
	                order.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
	            }

	            // The seller becomes the order's operator.
	            order.setOperatorId(sel.getId());
               order.setOperatorName(sel.getRealName());
	            orderInfoBiz.update(order);

	            //订单日志
	            orderOptLogBiz.saveOrderOptLogNew("自助机换票", order, null, String.format("主单号:%s,自助机换票信息:%s", order.getOrderNo(),idcards.toString()), sel.getId(), false);

	                //流水处理
		            log.info("[自助机换票接口] modelId:{} 新增FlowOrderTask",subIds);
		            // Tourist orders post a CHECK task whose count is the number of ids given.
		            if (order.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())) {
		                FlowOrderTask task = new FlowOrderTask();
		                task.setAccountType(order.getAccountType());
		                task.setOrderId(order.getId());
		                task.setOrderNo(order.getOrderNo());
		                task.setOrderType(order.getOrderType());
		                task.setPayType(order.getPayType());
		                task.setTransType(BalanceTransTypeEnum.CHECK.getKey());
		                task.setTransTime(new Date());
		                task.setTransNum(new Long(subIdArr.length));
		                task.setTransSum(tansSum);
		                task.setWayType(order.getWayType());
		                task.setFeeSum(new BigDecimal(0));
		                task.setCreateBy(sellerId.toString());
		                task.setModifyBy(sellerId.toString());
		                tktFlowService.saveFlowTask(task);
		            }


  //减少库存
            offStoStockCount(sumBarcode, stoSourceId);


	            //获取票面模板
	            log.info("[自助机换票接口] modelId:{} 获取票面模板",subIds);
	            // The window name on the tickets comes from the seller's sign-in POS.
	            TktSellerSign sellerSign = tktSellerSignBiz.getSellerSign(sellerId);
	            String posCode = sellerSign.getPosCode();
	            TktPos tktPos = tktPosBiz.getPosByCode(posCode);
	            if(null == tktPos){
	            	throw new BusinessException("售票窗口不存在");
	            }
	            	log.info("[自助机换票接口] modelId:{} 返回条码信息",subIds);
    	            List<TradeBarcodeVo> barcodeVos = new ArrayList<>();
    	            // Views are built in barcode order and are not sorted here. The price and
    	            // explainSum come from the visitor row.
    	            for (TktTradeBarcode bc : sumBarcode) {
    	                OrderDetailModel detailModel = orderDetailModelBiz.getModelByParam(
    	                        bc.getOrderDetailId(), bc.getCertNo(), bc.getName());
    	                // The rate's ticket kind is turned into display text through
    	                // TicketKindEnum.
    	                String ticketKind = tktTicketModelBiz.getByRateCode(
    	                        bc.getRateCode()).getTicketKind();

    	                TradeBarcodeVo tradeBarcodeVo = new TradeBarcodeVo();
    	                tradeBarcodeVo.setPosCode(tktPos.getPosName());
    	                tradeBarcodeVo.setRateName(bc.getRateName());
    	                tradeBarcodeVo.setDate(DateUtil.format(order.getStartTime(), "yyyy-MM-dd"));
    	                tradeBarcodeVo.setTicketingDate(com.xiaoleilu.hutool.date.DateUtil.format(bc.getCreateTime(), "yyyy-MM-dd"));
    	                tradeBarcodeVo.setTicketingTime(DateUtil.format(bc.getCreateTime(), "HH:mm:ss"));
    	                tradeBarcodeVo.setBarCode(bc.getBarcode());
    	                tradeBarcodeVo.setPrice(detailModel.getPrice());
    	                tradeBarcodeVo.setExplainSum(detailModel.getExplainSum());
    	                tradeBarcodeVo.setLinkName(detailModel.getLinkMan());

    	                // The masked id number is set here and again a few lines below. The later
    	                // call, to this class's hideIdcardNo, gives the final value.
    	                if(!"".equals(detailModel.getMainIdcard())&& null != detailModel.getMainIdcard()) {

    		                tradeBarcodeVo.setIdNo(
    		                		(ticketHandler.hideIdcardNo(detailModel.getMainIdcard())));
    	                }else{
    	                	tradeBarcodeVo.setIdNo(
    		                		(ticketHandler.hideIdcardNo(detailModel.getIdcardNo())));
    	                }
    	                //把票型类别正确的显示
    	                String ticketKindValue = TicketKindEnum.getValue(ticketKind);
    	                tradeBarcodeVo.setTicketKindValue(ticketKindValue);

    	                tradeBarcodeVo.setLinkName(detailModel.getLinkMan());
    	                if(!"".equals(detailModel.getMainIdcard())&& null != detailModel.getMainIdcard()){

    	                	tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getMainIdcard()));
    	                }else {
    	                tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getIdcardNo()));
    	                }
    	                String printFlag = tktTicketModelBiz.getByRateCode(bc.getRateCode()).getPrintFlag();
    	                tradeBarcodeVo.setPrintFlag(printFlag);
    	                String tktFace = "";
    	                // The ticket face comes from the fixed printer script in getHnTktFace, not
    	                // from the stored template.
    	                tktFace = getHnTktFace(tradeBarcodeVo);
    	                log.info("自助机打印模板返回值:{}",tktFace);
    	                tradeBarcodeVo.setTktFace(tktFace);
    	                barcodeVos.add(tradeBarcodeVo);
    	            }
	            
	            
	            
	          //增加换票成功后发送短信
	            log.info("[自助机换票接口] modelId:{} 换票成功后发送短信",subIds);
	     		  MsgSendDto msgSendVo = new MsgSendDto();
	              msgSendVo.setMsgType(MsgEnum.SMS.getValue()); //只处理短信消部份
	              msgSendVo.setDelay(false);//不延迟发送
	              msgSendVo.setMobile(order.getLinkMobile());//发送手机号
	              msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.TOUR_GET_TKT_SMS.getValue());//模板编码
	              String piaoxing = "";
	             // Maps ticket kinds "0" through "5" to the labels for classes A through F. Any
	             // other value gives an empty label.
	             piaoxing =  (order.getTicketKind().equals("0")?"A类票":(order.getTicketKind().equals("1")?"B类票":(order.getTicketKind().equals("2")?"C类票":(order.getTicketKind().equals("3")?"D类票":(order.getTicketKind().equals("4")?"E类票":(order.getTicketKind().equals("5")?"F类票":"")))))); 
	              order.setOrderInfo(order.getOrderNo()+","+piaoxing+","+order.getOrderInfo()+",参观日期:"+ 
	            		  com.xiaoleilu.hutool.date.DateUtil.format(order.getStartTime(), "yyyy-MM-dd HH:mm")+"，于" + com.xiaoleilu.hutool.date.DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
	              msgSendVo.setObj(order);
	              msgSendVo.setOrderId(order.getId());
	              // As in the other pickups, a failure to queue the SMS is only logged.
	              try{
	            	  rabbitMsgSender.sendMessage(msgSendVo);
		           }catch(Exception e){
				  log.error("发送信息失败", e);
		           }
	            
	            
	            return barcodeVos;
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public List<TradeBarcodeVo> confirmGetTicket(Long orderId, Integer printSum, String posMac, Long sellerId, String remark) {
        // Agent or VIP pickup after payment. Every unchecked visitor gets a new barcode, and the
        // visitors left out are refunded through orderEnterService.
        if (orderId == null) {
            throw new BusinessException("订单d不能为空");
        }
        // The seller must exist. Its id and names are written on the barcodes, logs and order.
        UserInfo sel = this.userInfoBiz.get(sellerId.longValue());
        if (sel == null)
            throw new BusinessException("售票员未找到");
        List<TktTradeBarcode> sumBarcode = new ArrayList();
        OrderInfo order = this.orderInfoBiz.get(orderId);
        if (order == null) {
            throw new BusinessException("主订单未找到");
        }
        // The order must be paid or need no payment, must not be locked, and must belong to an
        // agent or VIP account.
        if ((!PayStatusEnum.PAID.getKey().equals(order.getPayStatus())) &&
                (!PayStatusEnum.NONEED.getKey().equals(order.getPayStatus()))) {
            throw new BusinessException("订单未支付");
        }
        if (OrderStatusEnum.ORDER_LOCK.getKey().equals(order.getOrderStatus())) {
            throw new BusinessException("订单已锁定不能换票");
        }
        if ((!OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) &&
                (!OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType()))) {
            throw new BusinessException("非旅行社订单不能换票");
        }

        // The payment transaction number is required. It is also sent with any refund made below.
        String branchNo = this.payService.queryTransNo(order.getPayOrderNo());
        if (TxtUtil.isEmpty(branchNo)) {
            log.info("订单{}支付记录未找到，出票失败", order.getOrderNo());
            throw new BusinessException("订单支付记录未找到，出票失败");
        }
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 获取实名制信息没有退款的实名制游客", orderId);
        // Visitor rows not yet checked. With none, there is nothing to issue and the call stops.
        List<OrderDetailModel> teamLinkMs = this.orderDetailModelBiz.getTeamLinkUnckeck(order.getOrderNo());
        if ((teamLinkMs == null) || (teamLinkMs.size() == 0)) {
            throw new BusinessException("没有可取票的实名制信息");
        }

        // The POS found by MAC supplies the window name, posCode and park for all records below.
        TktPos pos = this.tktPosBiz.getPosByMac(posMac);

        // Visitors per detail id and per model code. The first drives sub-order updates and the
        // second drives trade logs.
        Map<Long, Long> detailAmt = new HashMap();
        Map<String, Long> modelAmt = new HashMap();

        // Ids of the visitors issued in this call. Every other visitor of the order is treated as
        // not taken.
        List<String> modelIdArr = new ArrayList();

        for (OrderDetailModel model : teamLinkMs) {
            log.info("[旅行社支付成功后确认取票接口] orderId:{} 每个实名制取票开始", orderId);

            OrderDetail detail = this.orderDetailBiz.get(model.getOrderDetailId());
            log.info("[旅行社支付成功后确认取票接口] orderId:{} 失效之前生成的barcode", orderId);
            // All barcodes of this detail are deleted. The new ones are saved only after the loop,
            // so this never removes barcodes made in this call.
            List<TktTradeBarcode> oldBarcodes = this.tktTradeBarcodeBiz.getByOrderDetailId(detail.getId());
            List<Long> oldBarIds = new ArrayList();
            for (TktTradeBarcode b : oldBarcodes) {
                oldBarIds.add(b.getId());
            }
            if ((null != oldBarIds) && (oldBarIds.size() > 0)) {
                this.tktTradeBarcodeBiz.deleteByIds(oldBarIds);
            }

            log.info("[旅行社支付成功后确认取票接口] orderId:{} 生成新barcode", orderId);
            // The visitor's own model code chooses the rate and the time-based price. The
            // in-memory detail is updated so the factory stamps that rate and price on the
            // barcode.
            TktTicketModel tktTicketModel = this.tktTicketModelBiz.getByRateCode(model.getModelCode());
            BigDecimal tktPrice = orderHandler.getTktPrice(tktTicketModel, order.getStartTime());  	// 获得票价
            RealNameDTO realNameDTO = new RealNameDTO();
            realNameDTO.setIdNo(model.getMainIdcard());
            realNameDTO.setCardType(model.getMainIdcardType());
            realNameDTO.setName(model.getLinkMan());
            detail.setRateCode(tktTicketModel.getRateCode());
            detail.setRateName(tktTicketModel.getRateName());
            detail.setPrice(tktPrice);
            // The factory builds the barcode from the order, the adjusted detail and the visitor's
            // name and document.
            TktTradeBarcode tktTradeBarcode = this.pwOrderFactory.getCinemaTktTradeBarcode(order, detail, null, realNameDTO);
            tktTradeBarcode.setSellerId(sel.getId().intValue());
            tktTradeBarcode.setSeller(sel.getRealName());
            tktTradeBarcode.setUesedFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
            tktTradeBarcode.setPrintFlag(EnumBool.TRUE.value);
            tktTradeBarcode.setPrintTime(new Date());
            tktTradeBarcode.setSsmFlag(0L);
            sumBarcode.add(tktTradeBarcode);

            log.info("[旅行社支付成功后确认取票接口] orderId:{} 更新实名制", orderId);
            // The visitor row keeps its barcode as etNo and is marked checked, confirmed and
            // issued at the ticket price.
            model.setEtNo(tktTradeBarcode.getBarcode());
            model.setChecked(RealNameCheckedTypeEnum.CHECKED_1.getKey());
            model.setConfirmFlag(EnumBool.TRUE.value);
            model.setCheckType(CheckTypeEnum.ISSUE_CANCEL.getKey());
            model.setExplainSum(tktPrice);
            modelIdArr.add(model.getId()+"");

            log.info("[旅行社支付成功后确认取票接口] orderId:{} 变动记录表记录", orderId);

            // For example, visitors choosing A, A and B give {A:2, B:1}, which produces two trade
            // log rows below.
            if (modelAmt.containsKey(model.getModelCode()))
                modelAmt.put(model.getModelCode(), Long.valueOf(Long.valueOf(modelAmt.get(model.getModelCode()).longValue() + 1L).longValue()));
            else {
                modelAmt.put(model.getModelCode(), Long.valueOf(1L));
            }

            if (detailAmt.containsKey(detail.getId()))
                detailAmt.put(detail.getId(), Long.valueOf(Long.valueOf(detailAmt.get(detail.getId()).longValue() + 1L).longValue()));
            else {
                detailAmt.put(detail.getId(), Long.valueOf(1L));
            }
        }
        this.tktTradeBarcodeBiz.saveBarCodes(sumBarcode);
        this.orderDetailModelBiz.updateDetails(teamLinkMs);

        log.info("[旅行社支付成功后确认取票接口] orderId:{} 计算退单数量,金额,手续费", orderId);

        Long refundAmt = Long.valueOf(0L);
        // The order's visitors other than those issued are the ones to refund.
        List<OrderDetailModel> refundModels = this.orderDetailModelBiz.getByOrderNoRemoveIds(order.getOrderNo(), modelIdArr);
        refundAmt = Long.parseLong(refundModels.size() + "");

        double refundSumBase = 0.0D;
        long returnNum = 0L;
        BigDecimal paySum=new BigDecimal(0);

        if (null != refundModels)
            returnNum = refundModels.size();
        List<String> strList =new ArrayList<>();
        StringBuffer ids=new StringBuffer();

        // The first detail's price is used for every refunded visitor. For example, 2 visitors at
        // 80 give a base of 160.
        List<OrderDetail> orderDetails = this.orderDetailBiz.listByOrderNo(order.getOrderNo());
        OrderDetail orderDetail = orderDetails.get(0);
        if (null == orderDetail) {
            throw new BusinessException("子订单不存在");
        }

        if ((null != refundModels) && (refundModels.size() > 0)) {
            for (int i = 0; i < refundModels.size(); i++) {
                refundSumBase += orderDetail.getPrice().doubleValue();
                strList.add(refundModels.get(i).getId().toString());
                if (i+1==refundModels.size()){
                    ids.append(refundModels.get(i).getId());
                }else{
                    ids.append(refundModels.get(i).getId()+",");
                }
            }
        }

        // For VIP orders the refund count becomes the order amount minus the visitors issued.
        if (OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())) {
            refundAmt = Long.valueOf(order.getAmount().longValue() - teamLinkMs.size());
        }

        log.info("[旅行社支付成功后确认取票接口] orderId:{} 增加扩展表", orderId);
        // One TktTradeDtl is inserted for the first detail, with a print count equal to all
        // visitors issued.
        OrderDetail detail = this.orderDetailBiz.listByOrderNo(order.getOrderNo()).get(0);
        TktTradeDtl dtl = new TktTradeDtl();
        dtl.setId(detail.getId());
        dtl.setServiceCode(detail.getCorpCode());
        dtl.setPrintTicketCount(Long.parseLong(teamLinkMs.size() + ""));
        dtl.setPosCode(pos.getPosCode());
        dtl.setRemark(remark);
        this.tktTradeDtlBiz.insert(dtl);

        String ticketKindName = "";
        String ticketModelKind = "";

        BigDecimal checkSum = new BigDecimal(0);
        // One trade log row per model code, with count times price. checkSum adds these, for
        // example 3 at 100 plus 1 at 50 gives 350.
        for (Object modelCode : modelAmt.keySet()) {
            TktTicketModel model = this.tktTicketModelBiz.getByRateCode((String) modelCode);
            BigDecimal tktPrice = orderHandler.getTktPrice(model, order.getStartTime());	// 获取票价
            log.info("[旅行社支付成功后确认取票接口] orderId:{} RateCode:{} amt:{} 增加变动记录表", orderId, model.getRateCode(), modelAmt.get(modelCode));
            TktOrderLog tktOrderLog = new TktOrderLog();
            tktOrderLog.setBalanceFlag(EnumBool.FALSE.value);
            tktOrderLog.setServiceCode(model.getCorpCode());
            tktOrderLog.setOrderId(order.getId());
            tktOrderLog.setTradeType(SysParamEnum.TRADE_TYPE2_3.getKey());
            tktOrderLog.setTicketId(model.getId());
            tktOrderLog.setRateCode(model.getRateCode());
            tktOrderLog.setRateName(model.getRateName());
            tktOrderLog.setTicketModelPrice(tktPrice);
            tktOrderLog.setAmount(Long.valueOf(modelAmt.get(modelCode).longValue()));
            tktOrderLog.setPrintAmount(Long.valueOf(modelAmt.get(modelCode).longValue()));
            tktOrderLog.setPaySum(new BigDecimal(modelAmt.get(modelCode).longValue()).multiply(tktPrice));
            tktOrderLog.setPayGateway(order.getPayType());
            tktOrderLog.setPosCode(pos.getPosCode());
            tktOrderLog.setSeller(sel.getRealName());
            tktOrderLog.setSellerId(sellerId);
            tktOrderLog.setRemark(remark);
            tktOrderLog.setTicketTypeFlag(Long.parseLong(order.getAccountType()));
            tktOrderLog.setTransNo(order.getOrderNo());
            TktParkZone tktParkZone = this.tktParkZoneBiz.get(pos.getParkId());

            if (tktParkZone != null) {
                tktOrderLog.setParkName(tktParkZone.getParkName());
                tktOrderLog.setParkId(tktParkZone.getId());
            }
            // These two values keep the last model code iterated, and every ticket view below is
            // stamped with them.
            ticketModelKind = model.getTicketKind();
            tktOrderLog.setTicketModelKind(ticketModelKind);
            if (SysParamEnum.TICKET_CINEMA_TYPE_0.getKey().equals(ticketModelKind)) {
                ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_0.getValue();
            }
            else if (SysParamEnum.TICKET_CINEMA_TYPE_1.getKey().equals(ticketModelKind)) {
                ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_1.getValue();
            }
            else if (SysParamEnum.TICKET_CINEMA_TYPE_2.getKey().equals(ticketModelKind)) {
                ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_2.getValue();
            }
            else if (SysParamEnum.TICKET_CINEMA_TYPE_3.getKey().equals(ticketModelKind)) {
                ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_3.getValue();
            }
            else if (SysParamEnum.TICKET_CINEMA_TYPE_4.getKey().equals(ticketModelKind)) {
                ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_4.getValue();
            }
            else if (SysParamEnum.TICKET_CINEMA_TYPE_5.getKey().equals(ticketModelKind)) {
                ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_5.getValue();
            }

            tktOrderLog.setTicketKindName(ticketKindName);
            tktOrderLog.setWayType(order.getWayType());
            this.tktOrderLogBiz.insert(tktOrderLog);

            checkSum = checkSum.add(tktOrderLog.getPaySum());
        }

        OrderDetail d = new OrderDetail();
        // For each detail, a null checkAmount counts as 0. leftAmount minus this call's count must
        // not go below zero.
        for (Long  detailId : detailAmt.keySet()) {
            d=this.orderDetailBiz.get(detailId);

            log.info("[旅行社支付成功后确认取票接口] orderId:{} 修改子订单", orderId);
            d.setCheckAmount(Long.valueOf(((d.getCheckAmount()==null)?0L:d.getCheckAmount().longValue()) + detailAmt.get(detailId).longValue()));
            Long leftAmt = Long.valueOf(d.getLeftAmount().longValue() - detailAmt.get(detailId).longValue());
            if (leftAmt.longValue() < 0L) {
                throw new BusinessException("检票数量异常！剩余" + d.getLeftAmount() + "检票" + detailAmt.get(detailId));
            }
            // Agent details close completely, so leftAmount becomes 0. VIP details keep the
            // difference.
            if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey()))
                d.setLeftAmount(Long.valueOf(0L));
            else {
                d.setLeftAmount(leftAmt);
            }

            if (d.getLeftAmount().longValue() == 0L)
                d.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
            else {
                d.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
            }
            d.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            // refundAmount is amount minus checkAmount. For example, amount 5 with 3 checked gives
            // 2.
            d.setRefundAmount(d.getAmount().longValue() - d.getCheckAmount().longValue());
            this.orderDetailBiz.update(d);

            // Online orders also require a check row that is waiting or checking. It must not
            // exceed needCheckNum and is marked checked.
            if ((!WayTypeEnum.WINDOW.getKey().equals(order.getWayType())) && (!WayTypeEnum.MACHINE.getKey().equals(order.getWayType()))) {
                log.info("[旅行社支付成功后确认取票接口] orderId:{} 线上核销订单", orderId);
                OrderCheck orderCheck = this.orderCheckBiz.getByOrderDetailId(detailId);
                if (orderCheck == null) {
                    throw new BusinessException("未找到检票记录");
                }
                if ((orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.WAIT_CHECK.getKey())) || (orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.CHECKING.getKey()))) {
                    orderCheck.setCheckNum(orderCheck.getCheckNum() + detailAmt.get(detailId).longValue());
                    if (orderCheck.getCheckNum() > orderCheck.getNeedCheckNum()) {
                        throw new BusinessException("订单已被核销，核销" + orderCheck.getCheckNum());
                    }
                    orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                    this.orderCheckBiz.update(orderCheck);
                    OrderCheckLog orderCheckLog=new OrderCheckLog();
                    orderCheckLog.setOrderNo(d.getOrderNo());
                    orderCheckLog.setOrderDetailNo(d.getOrderDetailNo());
                    orderCheckLog.setOrderCheckId(orderCheck.getId());
                    orderCheckLog.setNeedCheckNum(orderCheck.getNeedCheckNum());
                    orderCheckLog.setCheckNum(detailAmt.get(detailId));
                    orderCheckLog.setCheckTime(new Date());
                    orderCheckLog.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                    orderCheckLog.setCheckType("1");
                    orderCheckLog.setReceiveMsg("换票核销");
                    orderCheckLogBiz.insert(orderCheckLog);
                }
                else {
                    throw new BusinessException("订单已被核销，不允许换票");
                }
            }
        }
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 修改条码表", orderId);
        // The invoice owner follows STO_SOURCE: the POS, the seller or the park. An unknown value
        // throws.
        String param = sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
        Long stoSourceId = null;
        if (param.equals(SysParamEnum.STO_COURCE_POS.getKey())) {
            stoSourceId = pos.getId();
        } else if (param.equals(SysParamEnum.STO_COURCE_SELLER.getKey())) {
            stoSourceId = sellerId;
        } else if (param.equals(SysParamEnum.STO_COURCE_PARK.getKey())) {
            stoSourceId = pos.getParkId();
        } else {
            throw new BusinessException("发票操作失败，未找到发票归属");
        }

        // Exactly one bill per barcode, assigned in barcode order as invoice numbers.
        List<TktStoBillDtl> stos = tktStoBillDtlBiz.getStosBySell(stoSourceId, (long) sumBarcode.size());
        int i = 0;
        if (stos.size() != sumBarcode.size()) {
            throw new BusinessException("机内发票不足");
        }
        for (TktTradeBarcode barc : sumBarcode) {
            barc.setPrintFlag(SysParamEnum.TKT_BARCODE_PRINT_T.getKey());
            barc.setPrintTime(new Date());
            barc.setPrintCount(1L);
            barc.setSellerId(Integer.parseInt(sellerId.toString()));
            barc.setSeller(sel.getAccName());
            barc.setInvoiceNo(stos.get(i).getBarcode());
            i++;
        }
        tktTradeBarcodeBiz.updateBarcodes(sumBarcode);
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 增加订单轨迹", orderId);
        // The trail title names the account type. A second entry records the visitors left out
        // when there are any.
        String logTitle = OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType()) ? "旅行社订单换票" : "VIP订单换票";

        this.orderOptLogBiz.saveOrderOptLogNew(logTitle, order, null, String.format("主单号:%s," + logTitle + "数量:%s", order.getOrderNo(), teamLinkMs.size() + ""), sel.getId(), Boolean.valueOf(false));

        if (refundAmt.longValue() > 0L)
            this.orderOptLogBiz.saveOrderOptLogNew(logTitle + "-检即退", order, null, String.format("主单号:%s," + logTitle + "检即退数量:%s", order.getOrderNo(), refundAmt + ""), sel.getId(), Boolean.valueOf(false));
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 修改主订单", orderId);
        // Agent orders are closed. VIP orders count as fully issued only when the order's barcode
        // count equals its amount.
        if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
            order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
            order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
        } else {
            List<TktTradeBarcode> barcodeList = this.tktTradeBarcodeBiz.getBarcodesByOrderId(order.getId());
            if (barcodeList.size() == order.getAmount().longValue()) {
                order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
                order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            } else {
                order.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
                order.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
            }
        }
        // Both branches end with the order status set to finished.
        order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
        // A positive refund count marks the order as partly refunded.
        if (refundAmt.longValue() > 0L) {
            order.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
        }
        order.setOperatorId(sel.getId());
        order.setOperatorName(sel.getRealName());
        orderInfoBiz.update(order);
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 增加FlowOrderTask", orderId);
        // Only agent orders post a flow task. Its count is the number of distinct model codes and
        // its sum is checkSum.
        if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
            FlowOrderTask task = new FlowOrderTask();

            task.setAccountType(order.getAccountType());
            task.setOrderId(order.getId());
            task.setOrderNo(order.getOrderNo());
            task.setOrderType(order.getOrderType());
            task.setPayType(order.getPayType());
            task.setTransType(BalanceTransTypeEnum.CHECK.getKey());
            task.setTransTime(new Date());
            task.setTransNum(new Long(modelAmt.size()));
            task.setTransSum(checkSum);
            task.setWayType(order.getWayType());
            task.setFeeSum(new BigDecimal(0));
            task.setCreateBy(sellerId.toString());
            task.setModifyBy(sellerId.toString());
            this.tktFlowService.saveFlowTask(task);
        }
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 扣发票", orderId);
        // Consumes one bill per barcode from the same owner, and throws when the stock is short.
        offStoStockCount(sumBarcode, stoSourceId);
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 删除订单检票过期", orderId);
        OrderOperate entity = new OrderOperate();
        entity.setOrderNo(order.getOrderNo());
        entity.setOperateType("1");

        // Deletes every operate row of type "1" and the pay-overdue task for this order.
        List<OrderOperate> orderOperates = this.orderOperateBiz.list(entity);
        if (null == orderOperates) {
            throw new BusinessException("订单检票过期任务未找到");
        }
        for (OrderOperate orderOperate : orderOperates) {
            this.orderOperateBiz.delete(orderOperate);
        }
        orderOperateBiz.deletePayOverdueOrder(order.getOrderNo());
        // Always empty in this method, so the ${langType} placeholder and the language text in the
        // SMS stay blank.
        String langType="";

        log.info("[旅行社支付成功后确认取票接口] orderId:{} 返回条码信息", orderId);
        TktModelParam tktModelParam = new TktModelParam();
        tktModelParam.setModelType("0");
        tktModelParam.setDeleted("F");
        // The stored print template with model type "0" that is not deleted.
        TktModelParam tktmodelParam = this.tktModelParamBiz.selectOne(tktModelParam);

        List<TradeBarcodeVo> barcodeVos = new ArrayList();
        TravelInfo travelInfo = null;
        // Travel agency name and code are printed only for agent orders whose buyer has a travel
        // record.
        if (OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) {
            travelInfo = this.travelInfoBiz.getByUserinfoId(order.getBuyerId());
        }
        for (TktTradeBarcode bc : sumBarcode) {
            // A visitor row that is not refunded supplies the rate. Otherwise the barcode's own
            // rate is used.
            OrderDetailModel detailModel = this.orderDetailModelBiz.getModelCertNo(bc.getOrderDetailId(), bc.getCertNo());
            TktTicketModel tktTicketModel = null;
            if ((detailModel != null) && (EnumBool.FALSE.value.equals(detailModel.getRefunded())))
                tktTicketModel = this.tktTicketModelBiz.getByRateCode(detailModel.getModelCode());
            else {
                tktTicketModel = this.tktTicketModelBiz.getByRateCode(bc.getRateCode());
            }
            BigDecimal tktPrice = orderHandler.getTktPrice(tktTicketModel, order.getStartTime()); 	// 获取票价
            TradeBarcodeVo tradeBarcodeVo = new TradeBarcodeVo();
            tradeBarcodeVo.setPosCode(pos.getPosName());
            tradeBarcodeVo.setLangType(langType);
            tradeBarcodeVo.setRateName(bc.getRateName());
            tradeBarcodeVo.setDate(com.xiaoleilu.hutool.date.DateUtil.format(order.getStartTime(), "yyyy-MM-dd"));
            tradeBarcodeVo.setTicketingDate(com.xiaoleilu.hutool.date.DateUtil.format(bc.getCreateTime(), "yyyy-MM-dd"));
            tradeBarcodeVo.setTicketingTime(com.xiaoleilu.hutool.date.DateUtil.format(bc.getCreateTime(), "HH:mm:ss"));
            tradeBarcodeVo.setTicketKind(ticketModelKind);
            tradeBarcodeVo.setTicketKindValue(ticketKindName);
            tradeBarcodeVo.setPayTypeView(order.getPayTypeView());
            if (order.getPayType().equals(PayTypeEnum.CCB_QRCODE_PAY.getKey())) {
                tradeBarcodeVo.setPayTypeView("网银");
            } else if (order.getPayType().equals(PayTypeEnum.CCB_SMALL_WEIXIN_PAY.getKey()))
                tradeBarcodeVo.setPayTypeView("网银");
            tradeBarcodeVo.setBarCode(bc.getBarcode());
            tradeBarcodeVo.setPrice(tktPrice);
            tradeBarcodeVo.setExplainSum(((detailModel == null) || (detailModel.getExplainSum() == null)) ? new BigDecimal(0) : detailModel.getExplainSum());

            // Placeholders are filled with replaceAll, where '$' and '\' in a value have
            // regex-replacement meaning.
            String tktFace = tktmodelParam.getHnPrintContent().replaceAll("\\$\\{posCode\\}", tradeBarcodeVo.getPosCode()).replaceAll("\\$\\{langType\\}", tradeBarcodeVo.getLangType()).replaceAll("\\$\\{rateName\\}", tradeBarcodeVo.getRateName()).replaceAll("\\$\\{date\\}", tradeBarcodeVo.getDate()).replaceAll("\\$\\{ticketingTime\\}", tradeBarcodeVo.getTicketingTime()).replaceAll("\\$\\{cinemaTime\\}", tradeBarcodeVo.getCinemaTime()).replaceAll("\\$\\{barCode\\}", tradeBarcodeVo.getBarCode()).replaceAll("\\$\\{price\\}", tradeBarcodeVo.getPrice().toString()).replaceAll("\\$\\{explainSum\\}", tradeBarcodeVo.getExplainSum().toString()).replaceAll("\\$\\{qrCode\\}", tradeBarcodeVo.getBarCode());

            tradeBarcodeVo.setTktFace(tktFace);
            if (detailModel != null) {
                tradeBarcodeVo.setLinkName(detailModel.getLinkMan());
                // The masked main id number is shown when present. Otherwise the second id number
                // is shown.
                if (("".equals(detailModel.getMainIdcard())) || (null == detailModel.getMainIdcard())) {
                    tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getIdcardNo()));
                } else {
                    tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getMainIdcard()));
                }
            } else {
                tradeBarcodeVo.setLinkName(bc.getName());
                tradeBarcodeVo.setIdNo(hideIdcardNo(bc.getCertNo()));
            }
            if ((OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) &&
                    (travelInfo != null)) {
                tradeBarcodeVo.setTravelName(travelInfo.getTravelName());
                tradeBarcodeVo.setTravelCode(travelInfo.getTravelCode());
            }
            tradeBarcodeVo.setPrintFlag(tktTicketModel.getPrintFlag());

            barcodeVos.add(tradeBarcodeVo);
        }

        if (barcodeVos.size() > 0) {
            this.ticketHandler.listSort(barcodeVos);
        }
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 换票成功后发送短信", orderId);
        // The SMS template depends on whether the account is agent or VIP.
        MsgSendDto msgSendVo = new MsgSendDto();
        msgSendVo.setMsgType(MsgEnum.SMS.getValue());
        msgSendVo.setDelay(Boolean.valueOf(false));
        msgSendVo.setMobile(order.getLinkMobile());
        if (OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType()))
            msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.AGENT_GET_TKT_SMS.getValue());
        else if (OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())) {
            msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.VIP_GET_TKT_SMS.getValue());
        }
        // A null ticket kind becomes empty text so the label chain below can compare it.
        if (null == order.getTicketKind()) {
            order.setTicketKind("");
        }
        // Maps kinds "0" through "5" to the class A to F labels. Any other value gives an empty
        // label.
        String piaoxing = order.getTicketKind().equals("0") ? "A类票" : order.getTicketKind().equals("1") ? "B类票" : order.getTicketKind().equals("2") ? "C类票" : order.getTicketKind().equals("3") ? "D类票" : order.getTicketKind().equals("4") ? "E类票" : order.getTicketKind().equals("5") ? "F类票" : "";

        order.setOrderInfo(order.getOrderNo() + "," + piaoxing + "," + order.getOrderInfo() + ",参观日期:" + com.xiaoleilu.hutool.date.DateUtil.format(order.getStartTime(), "yyyy-MM-dd HH:mm") + ",语种：" + langType +
                "于" + com.xiaoleilu.hutool.date.DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        msgSendVo.setObj(order);
        msgSendVo.setOrderId(order.getId());
        // The SMS is queued before the refund below, so a failure there does not recall a message
        // already handed to the sender.
        try {
            this.rabbitMsgSender.sendMessage(msgSendVo);
        } catch (Exception e) {
            log.error("发送信息失败", e);
        }

        // feeSum stays 0 unless an agent refund is computed. paySum is the order sum.
        double feeSum = 0.0D;
        paySum = order.getOrderSum();
        BigDecimal returnSum ;
        // When some visitors were left out, the refund is paid minus issued minus fee. For
        // example, 500 - 350 - 20 = 130, and fees apply only to agent orders.
        if ((refundSumBase > 0.0D) && (returnNum > 0L)) {
            if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
                log.info("开始计算退款");
                feeSum = this.orderRefundBiz.getRefundFee(refundSumBase, order.getId());
            }
            returnSum = paySum.subtract(checkSum).subtract(new BigDecimal(feeSum + ""));
            log.info("旅行社订单部分出票,计算退单金额:{}", returnSum);
            List<RefundOrderDetailDto> refundOrderDetailDtoList = new ArrayList();
            if (strList.size() > 0) {
                refundOrderDetailDtoList = this.orderDetailBiz.listRefund(strList);
            }
            RefundOrderDto refundOrderDto=new RefundOrderDto();
            refundOrderDto.setBusType(order.getOrderType());
            refundOrderDto.setOrderId(order.getId());
            refundOrderDto.setOrderFlag(OrderFlagEnum.WINDOW.getKey());
            refundOrderDto.setRefundSumHandle(returnSum);
            refundOrderDto.setRefundFee(new BigDecimal(feeSum + ""));
            refundOrderDto.setNum(returnNum);
            refundOrderDto.setRefundDetails(refundOrderDetailDtoList);
            refundOrderDto.setOrderDetailModelId(ids.toString());
            refundOrderDto.setTransNo(branchNo);
            refundOrderDto.setReason("出票剩余票款退款");
            refundOrderDto.setUserId(sel.getId());
            refundOrderDto.setUserName(sel.getRealName());
            refundOrderDto.setLoginName(sel.getAccName());
            refundOrderDto.setUserType(order.getAccountType());
            refundOrderDto.setAgentCheckFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
            if (returnNum > 0L) {

                // The refund goes through orderEnterService with the second argument true and the
                // computed amount as the hand-entered refund.
                HashMap<String,Object> result = this.orderEnterService.refundOrder(refundOrderDto,true);
                log.info(String.format("退单请求结束,返回结果:%s", JsonUtil.switchBean2Json(result)));
            }
        }
        else if (returnNum == 0L) {
            // When every visitor was issued but issued value is below paid, the difference is
            // recorded for later handling. For example, paid 500 and issued 480 leaves 20.
            returnSum = paySum.subtract(checkSum);
            log.info("旅行社订单全部出票,计算退单金额:{}", returnSum);
            if (returnSum.doubleValue()>0) {
                // A waiting refund with 0 tickets, marked as awaiting audit and with money not yet
                // refunded. No payment call is made here.
                OrderRefund refund=new OrderRefund();
                refund.setOrderId(order.getId());
                refund.setOrderNo(order.getOrderNo());
                refund.setStatus(RefundStatusEnum.REFUND_WAIT.getKey());
                refund.setOrderSum(order.getOrderSum());
                refund.setOrderPaySum(order.getOrderSum());
                refund.setRequestFrom(RefundStatusEnum.REFUND_REQUEST_XX.getKey());
                refund.setRefundFee(new BigDecimal(feeSum));
                refund.setRefundPrice(new BigDecimal(0));
                refund.setRefundSum(returnSum);
                refund.setReason("出票剩余票款退款");
                refund.setRefundNum(0L);
                refund.setRefundNo(CodeUtil.createRefundNo(order.getId()));
                refund.setInfo(order.getOrderInfo());
                refund.setAuditStatus(RefundStatusEnum.REFUND_AUDIT_WAIT.getKey());
                refund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_INIT.getKey());
                refund.setCreateBy(sel.getRealName());
                refund.setCreateTime(new Date());
                refund.setModifyBy(sel.getRealName());
                refund.setModifyTime(new Date());
                refund.setCorpCode(order.getCorpCode());
                refund.setGateway(order.getPayType());
                refund.setTransNo(branchNo);
                refund.setChargebackType(RefundTypeEnum.REFUND_TYPE_0.getKey());
                refund.setTicketKind(order.getTicketKind());
                refund.setPayType(order.getPayTypeView());
                this.orderRefundBiz.save(refund);
            }
        }
        return barcodeVos;
    }

	@Override
	public ConfirmPrintVo agentPreDraft(String orderNo, String linkMansJson) {
		// Preview for agent orders. It prices the chosen visitors, computes the fee on the ones
		// left out and returns the sums.
		if (StrUtil.isEmpty(orderNo)) {
			throw new BusinessException("订单号不能为空");
		}
		if (StrUtil.isEmpty(linkMansJson)) {
			throw new BusinessException("实名制信息json不能为空");
		}
		OrderInfo order = orderInfoBiz.getByOrderNo(orderNo);
		if (order == null) {
			throw new BusinessException("订单号未找到" + orderNo);
		}
		// Only agent accounts may confirm visitors.
		if (OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) {
		} else {
			throw new BusinessException("非旅行社订单不能确认出票人");
		}

		// The order must have at least one detail.
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderNo);
		if (null == orderDetails || orderDetails.size() < 1) {
			throw new BusinessException("明细订单不存在");
		}
		OrderDetail orderDetail = orderDetails.get(0);
		if (null == orderDetail) {
			throw new BusinessException("子订单不存在");
		}
		BigDecimal paySum = order.getOrderSum();

		log.info("[旅行社预出票，返回剩余未出票数量及手续费] orderNo:{} 计算实名制票型", orderNo);

		// getTicketByLinks turns the visitor JSON into rows carrying the chosen model code.
		List<LinkManVo> linkVos = orderInfoBiz.getTicketByLinks(order.getId(), linkMansJson);
		if (linkVos.size() == 0) {
			throw new BusinessException("换票人数未找到实名制信息");
		}
		// 判断实名制的人数是否大于订单的人数
		if (linkVos.size() > order.getAmount()) {
			// The chosen visitors may not exceed the ordered amount.
			throw new BusinessException("换票人数" + linkVos.size() + "超过订单总人数" + order.getAmount());
		}

		log.info("[旅行社预出票，返回剩余未出票数量及手续费] orderNo:{} 更新实名制表里的价格票型数据", orderNo);
		List<ConfirmSumVo> sumVo = new ArrayList<ConfirmSumVo>();
		Map<String, Long> ticketAmt = new HashMap<String, Long>();

		List<String> modelIdArr = new ArrayList<String>();
		for (LinkManVo vo : linkVos) {
			log.info("[旅行社预出票，返回剩余未出票数量及手续费] orderNo:{} idNo:{} 每个实名制开始", orderNo, vo.getIdNo());

			// Each chosen visitor must match a stored row of this order by main id number.
			OrderDetailModel m = orderDetailModelBiz.getByOrdernoMainno(orderNo, vo.getIdNo());
			if (m != null && m.getMainIdcard().equals(vo.getIdNo())) {
			} else {
				throw new BusinessException("未找到主证件" + vo.getIdNo());
			}
			modelIdArr.add(m.getId().toString());

			// Chosen visitors are counted per model code.
			if (ticketAmt.containsKey(vo.getModelCode())) {
				ticketAmt.put(vo.getModelCode(), ticketAmt.get(vo.getModelCode()) + 1);
			} else {
				ticketAmt.put(vo.getModelCode(), 1l);
			}
		}

		log.info("[旅行社预出票，返回剩余未出票数量及手续费] orderNo:{} 供前端确认票型金额", orderNo);

		BigDecimal checkSum = new BigDecimal(0);// 出票款合计 必
		// One summary line per model code: time-based price times count. checkSum totals them.
		for (String code : ticketAmt.keySet()) {
			// 查询实名制门票，计算总额
			TktTicketModel model = tktTicketModelBiz.getByRateCode(code);
			BigDecimal tktPrice = orderHandler.getTktPrice(model, order.getStartTime());
			Long amt = ticketAmt.get(code);
			ConfirmSumVo confVo = new ConfirmSumVo();
			confVo.setTicketModelName(model.getRateName());
			confVo.setAmount(amt);
			confVo.setPrice(tktPrice);
			confVo.setPriceSum(tktPrice.multiply(new BigDecimal(amt)));
			confVo.setExplainSum(BigDecimal.ZERO);
			sumVo.add(confVo);
			checkSum = checkSum.add(confVo.getPriceSum());
		}

		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 未选的实名制标记退单", orderNo);
		// Rows of visitors not chosen. They are flagged here only in memory; this method does not
		// save them.
		List<OrderDetailModel> refundModels = orderDetailModelBiz.getByOrderNoRemoveIds(orderNo, modelIdArr);

		List<Long> refundModelList = new ArrayList<Long>();// 空退订单
		double refundSumBase = 0;// 退票款合计 必
		if (null != refundModels && refundModels.size() > 0) {
			for (OrderDetailModel m : refundModels) {
				m.setRefunded(EnumBool.TRUE.value);
				refundModelList.add(m.getId());
				// The base for the fee is the sum of the stored prices of the visitors not chosen.
				if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
					refundSumBase += m.getPrice().doubleValue();
				}
			}
		}

		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 计算票型价格", orderNo);

		// 手续费
		Double feeSum = orderRefundBiz.getRefundFee(refundSumBase, order.getId());
		// 退款总额 必
		BigDecimal refundSum = paySum.subtract(checkSum).subtract(new BigDecimal(feeSum + ""));
		// Logs each figure of the preview.
		log.info("订单出票{},订单金额{}", order.getOrderNo(), paySum);
		log.info("订单出票{},出票数量{}", order.getOrderNo(), modelIdArr.size());
		log.info("订单出票{},出票款{}", order.getOrderNo(), checkSum);
		log.info("订单出票{},手续费{}", order.getOrderNo(), feeSum);
		log.info("订单出票{},退票数量{}", order.getOrderNo(), refundModels.size());
		log.info("订单出票{},退票金额{}", order.getOrderNo(), refundSum);
		// 出票确认后价格票型汇总
		ConfirmPrintVo confirmVo = new ConfirmPrintVo();
		// All sums are returned as text. For example, paid 500, issued 350 and fee 20 give
		// refundSum "130".
		confirmVo.setConfirmSumList(sumVo);
		confirmVo.setCheckAmt(modelIdArr.size() + "");
		confirmVo.setCheckSum(checkSum.toString());
		confirmVo.setRefundAmt(refundModels.size() + "");
		confirmVo.setFeeSum(Double.toString(feeSum));
		confirmVo.setRefundSum(String.valueOf(refundSum));
		confirmVo.setOrderNo(orderNo);
		confirmVo.setOrderId(order.getId().toString());
		confirmVo.setPaySum(String.valueOf(paySum));
		return confirmVo;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public ConfirmPrintVo confirmOrderLinkModels(String orderNo, String linkMansJson) {
		// Same pricing as agentPreDraft, but it saves the chosen rate and price on each chosen
		// visitor and saves the refunded flag on those not chosen.
		if (StrUtil.isEmpty(orderNo)) {
			throw new BusinessException("订单号不能为空");
		}
		if (StrUtil.isEmpty(linkMansJson)) {
			throw new BusinessException("实名制信息json不能为空");
		}
		OrderInfo order = orderInfoBiz.getByOrderNo(orderNo);
		if (order == null) {
			throw new BusinessException("订单号未找到" + orderNo);
		}
		// Only agent accounts may confirm visitors.
		if (OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) {
		} else {
			throw new BusinessException("非旅行社订单不能确认出票人");
		}
		// The order must have at least one detail.
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderNo);
		if (null == orderDetails || orderDetails.size() < 1) {
			throw new BusinessException("明细订单不存在");
		}

		OrderDetail orderDetail = orderDetails.get(0);
		BigDecimal paySum = order.getOrderSum();
		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 计算实名制票型", orderNo);
		// The JSON is turned into visitor rows with chosen model codes. An empty result stops the
		// call.
		List<LinkManVo> linkVos = orderInfoBiz.getTicketByLinks(order.getId(), linkMansJson);
		if (linkVos.size() == 0) {
			throw new BusinessException("换票人数未找到实名制信息");
		}

		// 判断实名制的人数是否大于订单剩余可用的人数
		List<OrderDetail> details = orderDetailBiz.listByOrderNo(order.getOrderNo());
		// The limit is the tickets still left across all details, not the ordered amount. For
		// example, left 3 and 2 allow at most 5 visitors.
		Long orderLeftAmt = 0l;
		for (OrderDetail d : details) {
			orderLeftAmt += d.getLeftAmount();
		}

		if (linkVos.size() > orderLeftAmt) {
			throw new BusinessException("换票人数" + linkVos.size() + "超过订单剩余可用人数" + orderLeftAmt);
		}

		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 更新实名制表里的价格票型数据", orderNo);
		List<ConfirmSumVo> sumVo = new ArrayList<ConfirmSumVo>();
		Map<String, Long> ticketAmt = new HashMap<String, Long>();

		List<String> modelIdArr = new ArrayList<String>();
		for (LinkManVo vo : linkVos) {
			log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} idNo:{} 每个实名制开始", orderNo, vo.getIdNo());
			// Each visitor must match a stored row by main id number.
			OrderDetailModel m = orderDetailModelBiz.getByOrdernoMainno(orderNo, vo.getIdNo());
			if (m != null && m.getMainIdcard().equals(vo.getIdNo())) {
			} else {
				throw new BusinessException("未找到主证件" + vo.getIdNo());
			}

			// Only rows that are both refunded and in state CHECKED_2 are refused. A refunded row
			// still unchecked is revived below.
			if (EnumBool.TRUE.value.equals(m.getRefunded())
					&& RealNameCheckedTypeEnum.CHECKED_2.getKey().equals(m.getChecked())) {
				throw new BusinessException("实名制信息" + m.getMainIdcard() + "已退票");
			}

			// The chosen rate and price are saved, and the row is reset to not refunded and
			// unchecked.
			m.setModelName(vo.getModelName());
			m.setModelCode(vo.getModelCode());
			m.setPrice(vo.getPrice());
			m.setRefunded(EnumBool.FALSE.value);
			m.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
			orderDetailModelBiz.update(m);

			modelIdArr.add(m.getId().toString());

			// Counts chosen visitors per model code for the summary lines.
			if (ticketAmt.containsKey(vo.getModelCode())) {
				ticketAmt.put(vo.getModelCode(), ticketAmt.get(vo.getModelCode()) + 1);
			} else {
				ticketAmt.put(vo.getModelCode(), 1l);
			}
		}
		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 供前端确认票型金额", orderNo);
		BigDecimal checkSum = new BigDecimal(0);// 出票款合计 必
		// One summary line per model code, priced at the order's start time.
		for (String code : ticketAmt.keySet()) {
			// 查询实名制门票，计算总额
			TktTicketModel model = tktTicketModelBiz.getByRateCode(code);
			BigDecimal tktPrice = orderHandler.getTktPrice(model, order.getStartTime());
			Long amt = ticketAmt.get(code);
			ConfirmSumVo confVo = new ConfirmSumVo();
			confVo.setTicketModelName(model.getRateName());
			confVo.setAmount(amt);
			confVo.setPrice(tktPrice);
			confVo.setPriceSum(tktPrice.multiply(new BigDecimal(amt)));
			confVo.setExplainSum(BigDecimal.ZERO);
			sumVo.add(confVo);
			checkSum = checkSum.add(confVo.getPriceSum());
		}
		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 未选的实名制标记退单", orderNo);
		// Every visitor not in this confirmation is flagged as refunded and saved in one batch.
		List<OrderDetailModel> refundModels = orderDetailModelBiz.getByOrderNoRemoveIds(orderNo, modelIdArr);
		List<Long> refundModelList = new ArrayList<Long>();// 空退订单
		double refundSumBase = 0;// 退票款合计 必
		if (null != refundModels && refundModels.size() > 0) {
			for (OrderDetailModel m : refundModels) {
				m.setRefunded(EnumBool.TRUE.value);
				refundModelList.add(m.getId());
				if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
					refundSumBase += m.getPrice().doubleValue();
				}
			}
			orderDetailModelBiz.updateBatch(refundModels);
		}
		ConfirmPrintVo confirmVo = new ConfirmPrintVo();
		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 计算票型价格", orderNo);
		// 手续费
		Double feeSum = orderRefundBiz.getRefundFee(refundSumBase, order.getId());
		// 退款总额 必
		BigDecimal refundSum = paySum.subtract(checkSum).subtract(new BigDecimal(feeSum + ""));
		log.info("订单出票{},订单金额{}", order.getOrderNo(), paySum);
		log.info("订单出票{},出票数量{}", order.getOrderNo(), modelIdArr.size());
		log.info("订单出票{},出票款{}", order.getOrderNo(), checkSum);
		log.info("订单出票{},手续费{}", order.getOrderNo(), feeSum);
		log.info("订单出票{},退票数量{}", order.getOrderNo(), refundModels.size());
		log.info("订单出票{},退票金额{}", order.getOrderNo(), refundSum);
		// 出票确认后价格票型汇总

		confirmVo.setConfirmSumList(sumVo);
		confirmVo.setCheckAmt(modelIdArr.size() + "");
		confirmVo.setCheckSum(checkSum.toString());
		confirmVo.setRefundAmt(refundModels.size() + "");
		confirmVo.setFeeSum(Double.toString(feeSum));
		confirmVo.setRefundSum(String.valueOf(refundSum));
		confirmVo.setOrderNo(orderNo);
		confirmVo.setOrderId(order.getId().toString());
		confirmVo.setPaySum(String.valueOf(paySum));
		// The response always carries payFlag set to the base false value.
		confirmVo.setPayFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());

		return confirmVo;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public ConfirmPrintVo enterLinkModels(String orderNo, String linkMansJson, Integer sellerId) {
		// Records the visitors for an agent or VIP order, prices them, and rewrites the pay
		// order's sum to match.
		if (StrUtil.isEmpty(orderNo)) {
			throw new BusinessException("订单号不能为空");
		}
		OrderInfo order = orderInfoBiz.getByOrderNo(orderNo);
		if (order == null) {
			throw new BusinessException("订单号未找到" + orderNo);
		}
		// Only agent and VIP accounts may record visitors.
		if (!(OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())
				|| OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType()))) {
			throw new BusinessException("此订单不能录入实名制信息");
		}
		if (StrUtil.isEmpty(linkMansJson)) {
			throw new BusinessException("录入的实名信息为空");
		}
		boolean isVipFree = OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())
				&& "0".equals(order.getIsFree());

		Gson gson = new Gson();
		// The JSON is turned into visitor rows with model codes, which are then turned into rows
		// bound to the order's first detail.
		List<LinkManVo> linkVos = orderInfoBiz.getTicketByLinks(order.getId(), linkMansJson);
		log.info("[百团、vip订单录入实名制信息] orderNo:{} 通过身份证信息计算实名制票型", orderNo);
		List<OrderDetailModel> models = linkVosToModels(linkVos, sellerId, order);
		// Every parsed visitor must produce a row, and their number may not exceed the ordered
		// amount.
		if (models.size() != linkVos.size()) {
			throw new BusinessException("人数解析错误");
		}
		if (models.size() > order.getAmount()) {
			throw new BusinessException("换票人数" + models.size() + "超过订单总人数" + order.getAmount());
		}
		// The built rows are handed to updateNewModels under this order number.
		orderDetailModelBiz.updateNewModels(order.getOrderNo(), models);
		log.info("[百团、vip订单录入实名制信息] orderNo:{} 更新实名制表里的价格票型数据", orderNo);
		List<ConfirmSumVo> sumVo = new ArrayList<ConfirmSumVo>();
		Map<String, Long> ticketAmt = new HashMap<String, Long>();
		BigDecimal checkSum = new BigDecimal(0);
		// checkSum adds one time-based price per visitor.
		for (LinkManVo vo : linkVos) {
			TktTicketModel model = tktTicketModelBiz.getByRateCode(vo.getModelCode());
			BigDecimal tktPrice = orderHandler.getTktPrice(model, order.getStartTime());
			checkSum = tktPrice.add(checkSum);
			if (ticketAmt.containsKey(vo.getModelCode())) {
				ticketAmt.put(vo.getModelCode(), ticketAmt.get(vo.getModelCode()) + 1);
			} else {
				ticketAmt.put(vo.getModelCode(), 1L);
			}
		}
		log.info("[百团、vip订单录入实名制信息] orderNo:{} 生成供前端确认的数据", orderNo);
		BigDecimal paySum = new BigDecimal(0);// 支付金额
		// paySum adds price times count per model code. It is the same total, grouped for the
		// summary.
		for (String code : ticketAmt.keySet()) {
			TktTicketModel model = tktTicketModelBiz.getByRateCode(code);
			BigDecimal tktPrice = orderHandler.getTktPrice(model, order.getStartTime());
			Long amt = ticketAmt.get(code);
			ConfirmSumVo confVo = new ConfirmSumVo();
			confVo.setTicketModelName(model.getRateName());
			confVo.setAmount(amt);
			confVo.setPrice(tktPrice);
			confVo.setPriceSum(tktPrice.multiply(new BigDecimal(amt)));
			sumVo.add(confVo);
			paySum = paySum.add(confVo.getPriceSum());
		}
		if (sumVo.size() > 0) {
			// Summary lines are sorted by price, highest first.
			listSort(sumVo);
		}
		log.info("[百团、vip订单录入实名制信息] orderNo:{} 计算票型、价格", orderNo);
		RefundSumFeeDto dto = null;
		double refundSumBase = 0d;
		double feeSum = 0d;
		// VIP orders carry no fee. Agent orders charge a fee on the visitors not recorded.
		if (OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())) {
			dto = null;
		} else if (OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) {
			OrderDetail orderDetail = new OrderDetail();
			orderDetail.setOrderId(order.getId());
			// The agent fee uses the detail found by order id. For example, 5 ordered and 3 named
			// at 80 give a base of 160.
			orderDetail = orderDetailBiz.selectOne(orderDetail);
			if (null == orderDetail) {
				throw new BusinessException("子订单不存在");
			}
			long refundNum = order.getAmount() - models.size();
			refundSumBase = refundNum * orderDetail.getPrice().doubleValue();
			feeSum = orderRefundBiz.getRefundFee(refundSumBase, order.getId());
			log.info("手续费{}，退单数{}，单价{}", feeSum, refundNum, orderDetail.getPrice().doubleValue());
		}
		log.info("[百团、vip订单录入实名制信息] orderNo:{} 更新pay_order表", orderNo);
		PayOrderDO pay = payOrderBiz.getByOrderNo(order.getPayOrderNo());
		// The pay order's sum is replaced by the total for the recorded visitors.
		pay.setPaySum(paySum);
		payOrderBiz.update(pay);
		ConfirmPrintVo confirmVo = new ConfirmPrintVo();
		confirmVo.setConfirmSumList(sumVo);
		confirmVo.setCheckAmt(models.size() + "");
		// Refund count is the ordered quantity minus the named people. For example, 5 ordered and
		// 3 named gives "2". The check above keeps it from going negative.
		confirmVo.setRefundAmt(order.getAmount() - models.size() + "");
		confirmVo.setFeeSum(Double.toString(feeSum));
		confirmVo.setOrderNo(orderNo);
		confirmVo.setOrderId(order.getId().toString());
		confirmVo.setPaySum(paySum.toString());
		confirmVo.setPayOrderNo(order.getPayOrderNo());
		confirmVo.setCheckSum(checkSum.toString());
		return confirmVo;
	}

	/**
	 * Builds unsaved visitor rows from parsed visitors. Every row is bound to the order's first
	 * detail, so an order with no details throws IndexOutOfBoundsException.
	 */
	private List<OrderDetailModel> linkVosToModels(List<LinkManVo> linkVos, Integer sellerId, OrderInfo order) {
		List<OrderDetailModel> models = new ArrayList<OrderDetailModel>();
		OrderDetail detail = orderDetailBiz.listByOrderNo(order.getOrderNo()).get(0);

		for (LinkManVo vo : linkVos) {
			OrderDetailModel m = new OrderDetailModel();
			m.setLinkMan(vo.getLinkMan());// 真实姓名
			m.setTelephone(vo.getTelephone());// 手机号
			// idType and idNo become the main document, and linkType and idCard become the second
			// document.
			m.setMainIdcardType(vo.getIdType());// 订票证件类型
			m.setMainIdcard(vo.getIdNo());// 订票证件号码
			m.setIdcardType(vo.getLinkType());// 证件类型
			m.setIdcardNo(vo.getIdCard());// 证件号码
			m.setModelCode(vo.getModelCode());// 票型标识
			m.setModelName(vo.getModelName());// 票型名字
			m.setModelType(ProductEnum.Primary.CINEMA.getValue());// 票型类型
			m.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());// 是否核验
			m.setRefunded(EnumBool.FALSE.value);// 是否已退
			// The seller id as text is stored as both creator and modifier.
			m.setCreateBy(sellerId.toString());
			m.setModifyBy(sellerId.toString());
			m.setOrderDetailNo(detail.getOrderDetailNo());
			m.setOrderNo(order.getOrderNo());
			m.setOrderDetailId(detail.getId());
			models.add(m);
		}
		return models;
	}

    /**
     * 根据子订单的id获取主单，并且校验这些子单是同属于同一个主单
     * @param subIds
     * @return
     */
    private OrderInfo getUniqueMainOrderByDetailIds(String subIds, String serviceCode) {
        String[] arrs = subIds.split(",");
        Long[] longs = new Long[arrs.length];
        for (int i = 0; i < arrs.length; i++) {
            longs[i] = Long.parseLong(arrs[i]);
        }

        Example example = new Example(OrderDetail.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andIn("id", Arrays.asList(longs));
        criteria.andEqualTo("serviceCode", serviceCode);

        List<OrderDetail> details = orderDetailBiz.selectByExample(example);
        Long orderId = null;
        for (OrderDetail d : details) {
            if (orderId == null) {
               orderId = d.getOrderId();
           }
           if (!orderId.equals(d.getOrderId())) {
                throw new BusinessException("子订单不属于同一主订单!");
            }
        }
        return orderInfoBiz.get(orderId);
    }

    /**
     * 根据子订子单的id获取主单，并且校验这些子单是同属于同一个主单
     * @param subIds
     * @return
     */
    private OrderInfo getUniqueMainOrderByModelIds(String subIds) {
        // Each comma-separated piece must parse as a long.
        String[] arrs = subIds.split(",");
        Long[] longs = new Long[arrs.length];
        for (int i = 0; i < arrs.length; i++) {
            longs[i] = Long.parseLong(arrs[i]);
        }

        Example example = new Example(OrderDetailModel.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andIn("id", Arrays.asList(longs));


        // Ids that match no row are absent from the result rather than rejected. Callers check
        // each id again.
        List<OrderDetailModel> details = orderDetailModelBiz.selectByExample(example);
        String orderNo = null;
        for (OrderDetailModel d : details) {
            if (orderNo == null) {
                orderNo = d.getOrderNo();
            }
            // All rows found must share one order number, or the call stops.
            if (!orderNo.equals(d.getOrderNo())) {
                throw new BusinessException("子订单不属于同一主订单!");
            }
        }
        return  orderInfoBiz.getByOrderNo(orderNo);
    }

    private TktTradeBarcode insertBarcode(TktTicketModel ticket, OrderInfo order, OrderDetail detail, UserInfo sel,
                                          String ticketNoCount, String teamType, String linkName, String certType,
                                          String certNo, Long ssmFlag, BigDecimal tktPrice) {
        // The barcode is described as a map of text fields and created by resBarcode. The caller
        // later saves it.
        Map<String, String> param = new HashMap<String, String>();

        param.put("serviceCode", ticket.getCorpCode());// 服务供应商code
        param.put("ticketId", ticket.getId()+"");// 票型id
        param.put("rateCode", ticket.getRateCode());// 票型编码
        param.put("rateName", ticket.getRateName());// 票型名称
        param.put("orderId", order.getId()+"");// 订单id
        param.put("orderDetailId", detail==null?"":detail.getId()+"");// 订单明细id
        param.put("tradeType", TradeTypeEnum.SELL.getKey());// 交易类型
        // teamType fills clientType, and its display name from OrderAccountTypeEnum fills
        // clientName.
        param.put("clientType", teamType);// 团队类型
        param.put("clientName", OrderAccountTypeEnum.getValue(teamType));// 团队类型名称
        param.put("ticketModelPrice", tktPrice.toString());
        param.put("ticketNoCount", ticketNoCount);
        param.put("name", linkName);
        param.put("certNo", certNo);
        param.put("certType", certType);
		// Validity comes from the detail's start and end dates as date-time text.
		param.put("beginTime", DateUtil.formatDateTime(detail.getStartDate()));
		param.put("endTime", DateUtil.formatDateTime(detail.getEndDate()));
        param.put("remark", "");
        param.put("sellerId", sel.getId() + "");
        param.put("seller", sel.getRealName());
        // The detail's print type is sent as the check type.
        param.put("checkType", detail.getPrintType());

        TktTradeBarcode barcode = tktTradeBarcodeBiz.resBarcode(param);

        // The barcode is marked printed at creation with the given ssmFlag and the current time.
        barcode.setSsmFlag(ssmFlag);
        barcode.setPrintFlag(EnumBool.TRUE.value);
        barcode.setPrintTime(new Date());
        barcode.setCreateTime(new Date());

        return barcode;
    }

	/**
	 * 获取海南电子打印模板参数
	 * 
	 * @param tradeBarcodeVo
	 * @return String
	 */

	private String getHnTktFace(TradeBarcodeVo tradeBarcodeVo) {
		// Builds a printer command script as plain text. Each field follows its own positioning
		// command, and the barcode value is printed both as text and through the QR code command.
		// Null values appear as the text null.
		String tktFace = "CUT ON\n" + "REPRINT OFF\n" + "DIR2\n" + "NASC \"UTF-8\"\n" + "FT \"FangSong\",9,1,145\n"
				+ "PP550,940\n" + "PT \"姓名:" + tradeBarcodeVo.getLinkName() + "\"\n" + "PP520,940\n" + "PT \"证件号:"
				+ tradeBarcodeVo.getIdNo() + "\"\n" + "PP480,450\n" + "PT \"售票窗口:" + tradeBarcodeVo.getPosCode() + "\"\n"
				+ "PP440,450\n" + "PT \"网银\"\n" 
				+ "PP400,450\n" + "PT \"语    种: 汉语\"\n"
				+ "PP360,450\n" + "PT \"票    型:" + tradeBarcodeVo.getRateName() + "\"\n"
				+ "PP320,450\n" + "PT \"参观日期:" + tradeBarcodeVo.getDate() + "\"\n"
				+ "PP280,450\n" + "PT \"观影时间:" + tradeBarcodeVo.getCinemaTime() + "\"\n"
				+ "PP240,450\n" + "PT \"影院名称:" + tradeBarcodeVo.getCinemaName() + "\"\n"
				+ "PP200,450\n" + "PT \"出票日期:" + tradeBarcodeVo.getTicketingDate() + "\"\n"
				+ "PP160,450\n" + "PT \"出票时间:" + tradeBarcodeVo.getTicketingTime() + "\"\n"
				+ "PP160,940\n" + "PT \"" + tradeBarcodeVo.getBarCode() + "\"\n"
				+ "PP480,800\n" + "PT \"票种:" + tradeBarcodeVo.getTicketKindValue() + "\"\n"
				+ "PP240,800\n" +"BARSET \"QRCODE\",1,1,8,2,1:PB \"" + tradeBarcodeVo.getBarCode() + "\"\n"
				+ "FT \"CG Times Bold\",15,0,145\n" + "PP320,950\n" + "PT \"" + tradeBarcodeVo.getPrintFlag() + "\"\n"
				+ "FT \"CG Times Bold\",12,0,145\n" + "PP250,1150\n" + "PT \"" + tradeBarcodeVo.getPrice() + "\"\n"
				+ "PF1\n" + "CLL\n";
		log.info("模板内容:{}", tktFace);
		return tktFace;
	}

	/**
     *
     * @param oriIdcardNo 原始身份证
     * @return
     */
	private String hideIdcardNo(String oriIdcardNo) {
	    // Empty or null input gives null.
	    if (StrUtil.isEmpty(oriIdcardNo)) {
	        return null;
        }
	    StringBuffer sb = new StringBuffer(oriIdcardNo);
	    int hideStart = 0;
	    int hideEnd = 0;
	    // For 18-character numbers, positions 8 to 13 are masked, so the first 8 and last 4 stay
	    // visible.
	    if (oriIdcardNo.length() == 18) {// 18位身份证号码
	        hideStart = 8;
	        hideEnd = 14;
        } else {// 不是18位的
            // For other lengths the middle third is masked. For example, 9 characters give
            // abc***ghi, while 2 characters mask nothing.
            hideStart = oriIdcardNo.length() / 3;
            hideEnd= oriIdcardNo.length() / 3 * 2;
        }

        return sb.replace(hideStart, hideEnd, StrUtil.repeat("*", hideEnd - hideStart)).toString();
    }

	/**
	 * 扣减售票员的发票数量，发票不足时抛出异常
	 * 
	 * @param barCodeList
	 * @param sellerId
	 */
	private void offStoStockCount(List<TktTradeBarcode> barCodeList, Long sellerId) {
		// When invoices belong to sellers, the seller must exist before any bill stock is consumed.
		UserInfo userInfo = userInfoBiz.get(sellerId);
		// The user is checked only when invoices are owned by sellers. Other owner kinds pass any
		// id.
		if (null == userInfo && SysParamEnum.STO_COURCE_SELLER.getKey().equals(sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey()))) {
			throw new BusinessException("售票员不存在");
		}
		List<TktStoBillDtl> billDtls = tktStoBillDtlBiz.getStosBySell(sellerId, Long.valueOf(barCodeList.size()));
		List<TktStoBillDtl> tempBillDtls = new ArrayList<TktStoBillDtl>();
		// The first bill per barcode is marked used. For example, 5 available for 3 barcodes uses
		// the first 3, and fewer than needed throws.
		if (billDtls.size() >= barCodeList.size()) {
			tempBillDtls = billDtls.subList(0, barCodeList.size());
			log.info("更新发票数量:{}", tempBillDtls.size());
			tktStoBillDtlBiz.updateBillDtls(tempBillDtls);
		} else {
			throw new BusinessException("发票不足");
		}
	}

	/**
	 * 更新经办人的发票明细，发票不足时更新空列表
	 * 
	 * @param barCodeList
	 * @param handleId
	 * @param num
	 */
	private void updStoStockCount(List<TktTradeBarcode> barCodeList, Long handleId, Long num) {
		// Like offStoStockCount but never throws. When stock is short it passes an empty list to
		// the update.
		List<TktStoBillDtl> billDtls = tktStoBillDtlBiz.getStosBySell(handleId, num);
		List<TktStoBillDtl> tempBillDtls = new ArrayList<TktStoBillDtl>();
		if (billDtls.size() >= barCodeList.size()) {
			tempBillDtls = billDtls.subList(0, barCodeList.size());
		}
		log.info("更新发票数量:{}", tempBillDtls.size());
		tktStoBillDtlBiz.updateBillDtls(tempBillDtls);
	}

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<TradeBarcodeVo> vAndInAgentGetTicket(Long orderId,Integer printSum, String posMac,Long sellerId,String remark) {

        // Agent or VIP pickup after payment, with refunds sent before the order is finished. It
        // differs from confirmGetTicket mainly in how refunds and the flow task are computed.
        if (orderId==null){
        	throw new BusinessException("订单d不能为空");
        }
        UserInfo sel = userInfoBiz.get(sellerId);
        if(sel == null){
        	throw new BusinessException("售票员未找到");
        }
        String branchNo = "";
        List<TktTradeBarcode> sumBarcode = new ArrayList<>();
        OrderInfo order = orderInfoBiz.get(orderId);
        if (order == null) {
            throw new BusinessException("主订单未找到");
        }
        // The order must be paid or need no payment, must not be locked, and must belong to an
        // agent or VIP account.
        if (!PayStatusEnum.PAID.getKey().equals(order.getPayStatus()) && !PayStatusEnum.NONEED.getKey().equals(order.getPayStatus())) {
            throw new BusinessException("订单未支付");
        }
		if (OrderStatusEnum.ORDER_LOCK.getKey().equals(order.getOrderStatus())) {
			throw new BusinessException("订单已锁定不能换票");
		}

		if(!OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType()) &&
				!OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())) {
			throw new BusinessException("非旅行社、vip订单不能换票");
		}
		log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 获取实名制信息没有退款的实名制游客",orderId);
		// Unchecked visitor rows. With none, the call stops.
		List<OrderDetailModel> teamLinkMs = orderDetailModelBiz.getTeamLinkUnckeck(order.getOrderNo());

		if (teamLinkMs == null || teamLinkMs.size()==0) {
			throw new BusinessException("没有可取票的实名制信息");
		}

		// The POS found by MAC supplies the window name, posCode and park for all records below.
		TktPos pos = tktPosBiz.getPosByMac(posMac);

		BigDecimal tansSum = new BigDecimal(0);
		//每个详情的数量
		Map<Long,Long> detailAmt = new HashMap<>();
		//每个model的数量
		Map<String,Long> modelAmt = new HashMap<>();
		List<String> modelIdArr = new ArrayList<>();
        // Each visitor replaces all barcodes of its detail with a fresh one. New barcodes are
        // saved only after the loop.
        for (OrderDetailModel model : teamLinkMs) {
			log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 每个实名制取票开始",orderId);
			OrderDetail detail = orderDetailBiz.get(model.getOrderDetailId());
			//去除失效之前生成的barcode
			log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 失效之前生成的barcode",orderId);
			List<TktTradeBarcode> oldBarcodes = tktTradeBarcodeBiz.getByOrderDetailId(detail.getId());
			List<Long> oldBarIds = new ArrayList<>();
			for(TktTradeBarcode b:oldBarcodes) {
				oldBarIds.add(b.getId());
			}
			// The delete call receives the id list even when it is empty.
			tktTradeBarcodeBiz.delete(oldBarIds);

			//生成新的barcode
			log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 生成新barcode",orderId);
			TktTicketModel tktTicketModel = tktTicketModelBiz.getByRateCode(model.getModelCode());
			BigDecimal tktPrice = orderHandler.getTktPrice(tktTicketModel,order.getStartTime());
			// tansSum adds the model's stored price, while barcodes and logs use the time-based
			// price.
			tansSum = tansSum.add(tktTicketModel.getPrice());

			//生成订单取票码
			RealNameDTO realNameDTO = new RealNameDTO();
			realNameDTO.setIdNo(model.getMainIdcard());
			realNameDTO.setCardType(model.getMainIdcardType());
			realNameDTO.setName(model.getLinkMan());
			detail.setRateCode(tktTicketModel.getRateCode());
			detail.setRateName(tktTicketModel.getRateName());
			detail.setPrice(tktPrice);
			// The factory builds the barcode from the order, the adjusted detail and the visitor's
			// name and document.
			TktTradeBarcode tktTradeBarcode = pwOrderFactory.getCinemaTktTradeBarcode(order,detail,null,realNameDTO);
			tktTradeBarcode.setSellerId(sel.getId().intValue());
			tktTradeBarcode.setSeller(sel.getRealName());
			tktTradeBarcode.setUesedFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
			tktTradeBarcode.setPrintFlag(EnumBool.TRUE.value);
			tktTradeBarcode.setPrintTime(new Date());
			tktTradeBarcode.setSsmFlag(0L);
			sumBarcode.add(tktTradeBarcode);
			//修改实名制游客信息
			log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 更新实名制",orderId);
			// The visitor keeps its barcode as etNo and is marked checked, confirmed and issued at
			// the time-based price.
			model.setEtNo(tktTradeBarcode.getBarcode());
			model.setChecked(RealNameCheckedTypeEnum.CHECKED_1.getKey());
			model.setConfirmFlag(EnumBool.TRUE.value);
			model.setCheckType(CheckTypeEnum.ISSUE_CANCEL.getKey());
			model.setExplainSum(tktPrice);
			modelIdArr.add(model.getId() +"");
			log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 变动记录表记录",orderId);
			//记录票型号
			if(modelAmt.containsKey(model.getModelCode())) {
				modelAmt.put(model.getModelCode(), modelAmt.get(model.getModelCode()) +1);
			}else {
				modelAmt.put(model.getModelCode(), 1L);
			}
			//记录详情
			if(detailAmt.containsKey(detail.getId())) {
				detailAmt.put(detail.getId(), detailAmt.get(detail.getId()) +1);
			}else {
				detailAmt.put(detail.getId(), 1L);
			}
		}

        // Barcodes and visitor rows are written once all visitors are processed.
        tktTradeBarcodeBiz.saveBarCodes(sumBarcode);

        //更新实名制游客表
        orderDetailModelBiz.updateDetails(teamLinkMs);

		//处理订单检即退 退款
        log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 计算退单数量,金额,手续费",orderId);
		Long refundAmt = 0L;
		Long guideRefundNum = 0L;
		//本次未取票的实名制游客
		List<OrderDetailModel> refundModels = orderDetailModelBiz.getByOrderNoRemoveIds(order.getOrderNo(),modelIdArr);
		refundAmt = Long.parseLong(refundModels.size()+"");
		double refundSumBase = 0.0;
		double agentPrice = 0.0;
		long returnNum = 0L;
		if(null != refundModels) {
			returnNum = refundModels.size();
		}
		List<String> strList = new ArrayList<>();
		StringBuffer ids = new StringBuffer();
		if(null != refundModels && refundModels.size()>0) {
			for(int i=0;i<refundModels.size();i++) {
				// The refund base depends on the account. Tourists use the visitor's price, agents
				// use each visitor's detail price, and other accounts use the detail price but
				// throw if it is missing.
				if(order.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())) {
					refundSumBase += refundModels.get(i).getPrice().doubleValue();
				}else if(order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
					List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(order.getOrderNo());
					OrderDetail orderDetail = orderDetails.get(0);
					if(null == orderDetail) {
						throw new BusinessException("子订单不存在");
					}
					agentPrice = orderDetail.getPrice().doubleValue();
					if(null != refundModels) {
						OrderDetail od = orderDetailBiz.get(refundModels.get(i).getOrderDetailId());
						if(null != od) {
							refundSumBase += od.getPrice().doubleValue();
						}
					}
				}else {
					OrderDetail orderDetail = orderDetailBiz.get(refundModels.get(i).getOrderDetailId());
					if(null == orderDetail) {
						throw new BusinessException("子订单不存在");
					}
					refundSumBase += orderDetail.getPrice().doubleValue();
				}
				strList.add(refundModels.get(i).getId().toString());
				if(i+1 == refundModels.size()) {
					ids.append(refundModels.get(i).getId());
				}else {
					ids.append(refundModels.get(i).getId()+",");
				}
			}
		}
		double feeSum = 0.0;
		BigDecimal returnSum = new BigDecimal(0);
		// A refund is requested only when the base is positive.
		if(refundSumBase > 0.0) {
			if(order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
				log.info("开始计算退款");
				feeSum = orderRefundBiz.getRefundFee(refundSumBase, order.getId());
				// Agents get back half the base. For example, a base of 160 returns 80. Other
				// accounts send 0 as the hand-entered refund.
				returnSum = new BigDecimal(refundSumBase).multiply(new BigDecimal(0.5));
			}
			List<RefundOrderDetailDto> refundOrderDetailDtoList = new ArrayList<>();
			if(strList.size()>0) {
				refundOrderDetailDtoList = orderDetailBiz.listRefund(strList);
			}
			RefundOrderDto refundOrderDto = new RefundOrderDto();
			refundOrderDto.setBusType(order.getOrderType());
			refundOrderDto.setOrderId(order.getId());
			refundOrderDto.setOrderFlag(OrderFlagEnum.WINDOW.getKey());
			refundOrderDto.setRefundSumHandle(returnSum);
			refundOrderDto.setRefundFee(new BigDecimal(feeSum));
			refundOrderDto.setNum(returnNum);
			refundOrderDto.setRefundDetails(refundOrderDetailDtoList);
			refundOrderDto.setOrderDetailModelId(ids.toString());
			if(guideRefundNum > 0) {
				refundOrderDto.setGuiderReturnNum(guideRefundNum);
			}
			// The payment transaction number is fetched only when a refund is sent.
			branchNo = payService.queryTransNo(order.getPayOrderNo());
			refundOrderDto.setTransNo(branchNo);
			refundOrderDto.setUserId(sel.getId());
			refundOrderDto.setUserName(sel.getRealName());
			refundOrderDto.setLoginName(sel.getAccName());
			refundOrderDto.setUserType(order.getAccountType());
			if(guideRefundNum > 0 || returnNum > 0) {
				// The refund runs before the order updates below, with the second argument false.
				HashMap<String, Object> result = orderEnterService.refundOrder(refundOrderDto, false);
				log.info(String.format("退单请求结束,返回结果:%s", JsonUtil.switchBean2Json(result)));
			}
		}

		// For VIP orders the refund count shown in the trail is the amount minus the visitors
		// issued.
		if(OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())) {
			refundAmt = order.getAmount() - teamLinkMs.size() ;
		}


		log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 增加扩展表",orderId);
		// One TktTradeDtl is inserted for the first detail, counting all visitors issued.
		OrderDetail detail = orderDetailBiz.listByOrderNo(order.getOrderNo()).get(0);
		TktTradeDtl dtl = new TktTradeDtl();
		dtl.setId(detail.getId());
		dtl.setServiceCode(detail.getCorpCode());
		dtl.setPrintTicketCount(Long.parseLong(teamLinkMs.size()+""));
		dtl.setPosCode(pos.getPosCode());
		dtl.setRemark(remark);
        tktTradeDtlBiz.insert(dtl);

		//增加变动记录表
		String ticketKindName = "";
		String ticketModelKind = "";
        // One trade log per model code with count times time-based price. The last kind and kind
        // name are kept for the ticket views.
        for(String modelCode : modelAmt.keySet()) {
			TktTicketModel model = tktTicketModelBiz.getByRateCode(modelCode);
			BigDecimal tktPrice = orderHandler.getTktPrice(model,order.getStartTime());
			log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} RateCode:{} amt:{} 增加变动记录表",orderId,model.getRateCode(),modelAmt.get(modelCode));
			TktOrderLog tktOrderLog = new TktOrderLog();
			tktOrderLog.setBalanceFlag(EnumBool.FALSE.value);
			tktOrderLog.setServiceCode(model.getCorpCode());
			tktOrderLog.setOrderId(order.getId());
			tktOrderLog.setTradeType(SysParamEnum.TRADE_TYPE2_3.getKey());
			tktOrderLog.setTicketId(model.getId());
			tktOrderLog.setRateCode(model.getRateCode());
			tktOrderLog.setRateName(model.getRateName());
			tktOrderLog.setTicketModelPrice(tktPrice);
			tktOrderLog.setAmount(modelAmt.get(modelCode));
			tktOrderLog.setPrintAmount(modelAmt.get(modelCode));
			tktOrderLog.setPaySum(new BigDecimal(modelAmt.get(modelCode)).multiply(tktPrice));
			tktOrderLog.setPayGateway(order.getPayType());
			tktOrderLog.setPosCode(pos.getPosCode());
			tktOrderLog.setSeller(sel.getRealName());
			tktOrderLog.setSellerId(sellerId);
			tktOrderLog.setRemark(remark);
			tktOrderLog.setTicketTypeFlag(Long.parseLong(order.getAccountType()));
			tktOrderLog.setTransNo(order.getOrderNo());
			TktParkZone tktParkZone = tktParkZoneBiz.get(pos.getParkId());
			if(tktParkZone != null) {
				tktOrderLog.setParkName(tktParkZone.getParkName());
				tktOrderLog.setParkId(tktParkZone.getId());
			}
			ticketModelKind = model.getTicketKind();
			tktOrderLog.setTicketModelKind(ticketModelKind);
			if(SysParamEnum.TICKET_CINEMA_TYPE_0.getKey().equals(ticketModelKind)) {
				ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_0.getValue();
			}else if(SysParamEnum.TICKET_CINEMA_TYPE_1.getKey().equals(ticketModelKind)) {
				ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_1.getValue();
			}else if(SysParamEnum.TICKET_CINEMA_TYPE_2.getKey().equals(ticketModelKind)) {
				ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_2.getValue();
			}else if(SysParamEnum.TICKET_CINEMA_TYPE_3.getKey().equals(ticketModelKind)) {
				ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_3.getValue();
			}else if(SysParamEnum.TICKET_CINEMA_TYPE_4.getKey().equals(ticketModelKind)) {
				ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_4.getValue();
			}else if(SysParamEnum.TICKET_CINEMA_TYPE_5.getKey().equals(ticketModelKind)) {
				ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_5.getValue();
			}
			tktOrderLog.setTicketKindName(ticketKindName);
			tktOrderLog.setWayType(order.getWayType());
            tktOrderLogBiz.insert(tktOrderLog);
		}
		//修改主要关联数据状态
		//order_detail 更新检票数 及变更相关状态
		for(Long detailId : detailAmt.keySet()) {

			OrderDetail d = orderDetailBiz.get(detailId);
			log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 修改子订单",orderId);
			// A null checkAmount counts as 0. A negative leftAmount throws.
			d.setCheckAmount(( d.getCheckAmount() == null? 0 : d.getCheckAmount()) + detailAmt.get(detailId));
			Long leftAmt = d.getLeftAmount() - detailAmt.get(detailId);
			if(leftAmt < 0) {
				throw new BusinessException("检票数量异常！剩余"+d.getLeftAmount()+"检票"+detailAmt.get(detailId));
			}
			// Agent details close completely, so leftAmount becomes 0. VIP details keep the
			// difference.
			if(order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
				d.setLeftAmount(0L);
			}else {
				d.setLeftAmount(leftAmt);
			}

			// refundAmount is amount minus checked minus left. For example, an agent detail with
			// amount 5 and 3 checked gives 2, and a VIP detail with 2 left gives 0.
			d.setRefundAmount(d.getAmount() - d.getCheckAmount() - d.getLeftAmount());

			// VIP details with tickets left stay partly issued and checking.
			if(d.getLeftAmount()==0) {
				d.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
				d.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
			}else {
				d.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
				d.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
			}
			orderDetailBiz.update(d);
			//修改检票数、检票状态、线上核销表
			if(!WayTypeEnum.WINDOW.getKey().equals(order.getWayType()) && !WayTypeEnum.MACHINE.getKey().equals(order.getWayType())) {
				log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 线上核销订单",orderId);
				// Online orders require a waiting or checking row. The new total may not exceed
				// needCheckNum.
				OrderCheck orderCheck = orderCheckBiz.getByOrderDetailId(detailId);
				if(orderCheck == null) {
					throw new BusinessException("未找到检票记录");
				}else if (!orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.WAIT_CHECK.getKey()) &&
						!orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.CHECKING.getKey())){
					throw new BusinessException("订单已被核销，不允许换票");
				}

				//增加核销次数
				orderCheck.setCheckNum(orderCheck.getCheckNum() + detailAmt.get(detailId));
				if(orderCheck.getCheckNum()>orderCheck.getNeedCheckNum())
					throw new BusinessException("订单已被核销，核销"+orderCheck.getCheckNum());
				orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
				orderCheckBiz.update(orderCheck);
				//生成台账
				OrderCheckLog orderCheckLog = new OrderCheckLog();
				orderCheckLog.setOrderNo(d.getOrderNo());
				orderCheckLog.setOrderDetailNo(d.getOrderDetailNo());
				orderCheckLog.setOrderCheckId(orderCheck.getId());
				orderCheckLog.setNeedCheckNum(orderCheck.getNeedCheckNum());
				orderCheckLog.setCheckNum(detailAmt.get(detailId));
				orderCheckLog.setCheckTime(new Date());
				orderCheckLog.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
				orderCheckLog.setCheckType("1");
				orderCheckLog.setReceiveMsg("换票核销");
				orderCheckLogBiz.insert(orderCheckLog);
			}


		}

		log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 修改条码表",orderId);
		// The invoice owner follows STO_SOURCE: the POS, the seller or the park. An unknown value
		// throws.
		String param = sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
		Long stoSourceId = null;
		if (param.equals(SysParamEnum.STO_COURCE_POS.getKey())) {
			stoSourceId = pos.getId(); // POS机ID
		} else if (param.equals(SysParamEnum.STO_COURCE_SELLER.getKey())) {
			stoSourceId = sellerId; // 售票员ID
		} else if (param.equals(SysParamEnum.STO_COURCE_PARK.getKey())) {
			stoSourceId = pos.getParkId();
		} else {
			throw new BusinessException("发票操作失败，未找到发票归属");
		}
        // Exactly one bill per barcode, assigned in order as invoice numbers.
        List<TktStoBillDtl> stos = tktStoBillDtlBiz.getStosBySell(stoSourceId,Long.parseLong(sumBarcode.size()+""));
        int i = 0;
        if (stos.size()!=sumBarcode.size()) {

            throw new BusinessException("机内发票不足");
        }

		for (TktTradeBarcode barc : sumBarcode) {
			barc.setPrintFlag(SysParamEnum.TKT_BARCODE_PRINT_T.getKey());
			barc.setPrintTime(new Date());
			barc.setPrintCount(1L);
			barc.setSellerId(Integer.parseInt(sellerId.toString()));
			barc.setSeller(sel.getAccName());
			barc.setInvoiceNo(stos.get(i).getBarcode());
			i++;
		}
		tktTradeBarcodeBiz.updateBarcodes(sumBarcode);

        //修改主订单
		log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 修改主订单",orderId);
		// Agent orders are fully issued. VIP orders are fully issued only when their barcode count
		// equals the amount, yet both end checked and finished.
		if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
			order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
			order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
			order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
		}else {
			List<TktTradeBarcode> barcodeList=tktTradeBarcodeBiz.getBarcodesByOrderId(order.getId());
        	if(barcodeList.size() == order.getAmount()){
				order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
			}else {
				order.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
			}
			order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
		}
		order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());// 完全
		// A positive refund count marks the order as partly refunded.
		if (refundAmt > 0) {
			order.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
		}

        order.setOperatorId(sel.getId());
        order.setOperatorName(sel.getRealName());
        orderInfoBiz.update(order);

        //增加flowOderTask
        log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 增加FlowOrderTask",orderId);
		// A CHECK flow task is posted for every account type. Its count is the number of visitors
		// refunded and its sum is tansSum.
		FlowOrderTask task = new FlowOrderTask();
		task.setAccountType(order.getAccountType());
		task.setOrderId(order.getId());
		task.setOrderNo(order.getOrderNo());
		task.setOrderType(order.getOrderType());
		task.setPayType(order.getPayType());
		task.setTransType(BalanceTransTypeEnum.CHECK.getKey());
		task.setTransTime(new Date());
        task.setTransNum(returnNum + guideRefundNum);
		task.setTransSum(tansSum);
		task.setWayType(order.getWayType());
		task.setFeeSum(new BigDecimal(feeSum));
		task.setCreateBy(sellerId.toString());
		task.setModifyBy(sellerId.toString());
		tktFlowService.saveFlowTask(task);

		//票据扣除
        log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 扣发票",orderId);
		// Consumes one bill per barcode from the same owner and throws when short.
		offStoStockCount(sumBarcode,stoSourceId);


		//准备返回条码信息
		log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 返回条码信息",orderId);
		TktModelParam tktModelParam = new TktModelParam();
		tktModelParam.setModelType("0");
		tktModelParam.setDeleted("F");
		// The stored print template with model type "0" that is not deleted.
		TktModelParam tktmodelParam = tktModelParamBiz.selectOne(tktModelParam);
		List<TradeBarcodeVo> barcodeVos = new ArrayList<TradeBarcodeVo>();
		//用户信息-旅行社信息
		TravelInfo travelInfo = null;
		// Travel agency name and code are printed only for agent orders whose buyer has a travel
		// record.
		if(OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) {
			travelInfo = travelInfoBiz.getByUserinfoId(order.getBuyerId());
		}
        for (TktTradeBarcode bc: sumBarcode) {
			// A visitor row that is not refunded supplies the rate. Otherwise the barcode's rate
			// is used.
			OrderDetailModel detailModel = orderDetailModelBiz.getModelCertNo(bc.getOrderDetailId(),bc.getCertNo());
			TktTicketModel tktTicketModel = null;
			if(detailModel!=null && EnumBool.FALSE.value.equals(detailModel.getRefunded())) {
				tktTicketModel = tktTicketModelBiz.getByRateCode(detailModel.getModelCode());
			}else {
				tktTicketModel = tktTicketModelBiz.getByRateCode(bc.getRateCode());
			}
			BigDecimal tktPrice = orderHandler.getTktPrice(tktTicketModel,order.getStartTime());

			//生成条码
        	TradeBarcodeVo tradeBarcodeVo = new TradeBarcodeVo();
			tradeBarcodeVo.setPosCode(pos.getPosName());
			tradeBarcodeVo.setRateName(bc.getRateName());
			tradeBarcodeVo.setDate(com.xiaoleilu.hutool.date.DateUtil.format(order.getStartTime(),"yyyy-MM-dd"));
			tradeBarcodeVo.setTicketingDate(com.xiaoleilu.hutool.date.DateUtil.format(bc.getCreateTime(),"yyyy-MM-dd"));
			tradeBarcodeVo.setTicketingTime(com.xiaoleilu.hutool.date.DateUtil.format(bc.getCreateTime(),"HH:mm:ss"));
			tradeBarcodeVo.setTicketKind(ticketModelKind);
			tradeBarcodeVo.setTicketKindValue(ticketKindName);
			tradeBarcodeVo.setPayTypeView(order.getPayTypeView());
			tradeBarcodeVo.setBarCode(bc.getBarcode());
			tradeBarcodeVo.setPrice(tktPrice);

			tradeBarcodeVo.setExplainSum(detailModel != null && detailModel.getExplainSum() != null?detailModel.getExplainSum():new BigDecimal(0));
			// Each ${name} placeholder is replaced with replaceAll, where '$' and '\' in a value
			// are special.
			String tktFace = tktmodelParam.getHnPrintContent()
					.replaceAll("\\$\\{posCode\\}", tradeBarcodeVo.getPosCode())
					.replaceAll("\\$\\{langType\\}", tradeBarcodeVo.getLangType())
					.replaceAll("\\$\\{rateName\\}", tradeBarcodeVo.getRateName())
					.replaceAll("\\$\\{date\\}", tradeBarcodeVo.getDate())
					.replaceAll("\\$\\{ticketingTime\\}", tradeBarcodeVo.getTicketingTime())
					.replaceAll("\\$\\{cinemaTime\\}", tradeBarcodeVo.getCinemaTime())
					.replaceAll("\\$\\{barCode\\}", tradeBarcodeVo.getBarCode())
					.replaceAll("\\$\\{price\\}", tradeBarcodeVo.getPrice().toString())
					.replaceAll("\\$\\{explainSum\\}", tradeBarcodeVo.getExplainSum().toString())
					.replaceAll("\\$\\{qrCode\\}", tradeBarcodeVo.getBarCode());
			tradeBarcodeVo.setTktFace(tktFace);
			if(detailModel != null) {
				tradeBarcodeVo.setLinkName(detailModel.getLinkMan());
				//主证件号不为空显示主证件号
				if ("".equals(detailModel.getMainIdcard()) || null == detailModel.getMainIdcard()){
					tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getIdcardNo()));
				}else{
					tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getMainIdcard()));
				}

			}else {
				tradeBarcodeVo.setLinkName(bc.getName());
				tradeBarcodeVo.setIdNo(hideIdcardNo(bc.getCertNo()));
			}
			if(OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType()) && travelInfo != null) {
				tradeBarcodeVo.setTravelName(travelInfo.getTravelName());
				tradeBarcodeVo.setTravelCode(travelInfo.getTravelCode());
			}
			tradeBarcodeVo.setPrintFlag(tktTicketModel.getPrintFlag());
			barcodeVos.add(tradeBarcodeVo);
		}

		//排序
		if(barcodeVos.size()>0) {
			// Views are sorted by ticketHandler before return.
			ticketHandler.listSort(barcodeVos);
		}

		//订单轨迹
		log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 增加订单轨迹",orderId);
		// One trail entry for the issue, plus a second entry when visitors were left out.
		String logTitle = OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())?"旅行社订单换票":"VIP订单换票";
		orderOptLogBiz.saveOrderOptLogNew(logTitle,order,null,
				String.format("主单号:%s,"+logTitle+"数量:%s",order.getOrderNo(),teamLinkMs.size()+""),
				sel.getId(),false);

		if(refundAmt>0) {
			orderOptLogBiz.saveOrderOptLogNew(logTitle+"-检即退",order,null,
					String.format("主单号:%s,"+logTitle+"检即退数量:%s",order.getOrderNo(),refundAmt+""),
					sel.getId(),false);
		}
		//删除未取票过期任务
        log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 删除订单检票过期",orderId);
		OrderOperate entity = new OrderOperate();
		entity.setOrderNo(order.getOrderNo());
		entity.setOperateType("1");
		// Deletes the operate rows of type "1" and the pay-overdue task. A null list throws
		// instead.
		List<OrderOperate> orderOperates = orderOperateBiz.list(entity);
		if(null != orderOperates){
			for (OrderOperate orderOperate:orderOperates) {
				orderOperateBiz.delete(orderOperate);
			}
			orderOperateBiz.deletePayOverdueOrder(order.getOrderNo());
		}else{
			throw new BusinessException("订单检票过期任务未找到");
		}

		// The number of tickets not issued is only logged.
		Long tui = order.getAmount()-teamLinkMs.size();
		log.info("退还的库存数量:{}",tui);

		//发送短信
        log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 换票成功后发送短信",orderId);
		MsgSendDto msgSendVo = new MsgSendDto();
		msgSendVo.setMsgType(MsgEnum.SMS.getValue());
		msgSendVo.setDelay(false);
		msgSendVo.setMobile(order.getLinkMobile());

		if(OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())){
			msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.AGENT_GET_TKT_SMS.getValue());
		}else if(OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())) {
			msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.VIP_GET_TKT_SMS.getValue());
		}
		if(null == order.getTicketKind())
			order.setTicketKind("");

		// orderInfo is rewritten only on the object sent with the SMS.
		order.setOrderInfo(order.getOrderNo()+","+order.getOrderInfo()+",参观日期:"+ com.xiaoleilu.hutool.date.DateUtil.format(order.getStartTime(),"yyyy-MM-dd HH:mm")+",于" + com.xiaoleilu.hutool.date.DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
		msgSendVo.setObj(order);
		msgSendVo.setOrderId(order.getId());
		// A send failure is logged and the barcodes are still returned.
		try {
			rabbitMsgSender.sendMessage(msgSendVo);
		}catch (Exception e) {
			log.error("发送信息失败", e);
		}


		return barcodeVos;
    }

	private void doBackVipStock(OrderInfoVip orderVip, Long backStockNum,OrderInfo order){
	}

	/**
	 * Sorts by price, highest first. A comparison that throws, for example on a null price, counts
	 * the two lines as equal.
	 */
	public void listSort(List<ConfirmSumVo> list) {
		list.sort((o1, o2) -> {
			try {
				//从大到小
				return Double.compare(o2.getPrice().doubleValue(),o1.getPrice().doubleValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		});
	}

   /*
    * 售票处取票
    * 每次取票，一个子订单取多张票
    */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<TradeBarcodeVo> pickupTicketV2(String orderNo, List<IndividualTicketingVo> individualTicketingVos,String posMac,Long sellerId,String remark,String payOrderNo,Long handleId) {

        // Requests are merged by detail key. For example, two entries for detail 7 with 2 and 1
        // tickets become one entry for 3. The first entry object is changed in place.
        Map<Long,IndividualTicketingVo> ticketingByDetailNo = new HashMap<>();

        // Total tickets over all requests. It is used for the bill stock check and the stock
        // update.
        Integer num = 0;  //总共取票数

        //不同的子订单号下的个人数据,取一次票
        for(IndividualTicketingVo individualTicketingVo : individualTicketingVos){
            num += individualTicketingVo.getNum();
            if(ticketingByDetailNo.containsKey(individualTicketingVo.getOrderDetailNo())){
                IndividualTicketingVo ticketingVo = ticketingByDetailNo.get(individualTicketingVo.getOrderDetailNo());
                ticketingVo.setNum(ticketingVo.getNum() + individualTicketingVo.getNum());
                if(individualTicketingVo.getLinkMansJson() != null){
                    List<LinkManVo> linkMansJson = ticketingVo.getLinkMansJson();
                    linkMansJson.addAll(individualTicketingVo.getLinkMansJson());
                }
                ticketingByDetailNo.put(individualTicketingVo.getOrderDetailNo(),ticketingVo);
            }else{
                ticketingByDetailNo.put(individualTicketingVo.getOrderDetailNo(),individualTicketingVo);
            }
        }

        // When invoices are in use, enough bills from handleId must exist before anything else is
        // checked.
        String code = ticketHandler.checkParam("isUseTheInvoice","isUseTheInvoice_T");
        if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(code)){
            //判断库存是否充足
            this.validStoDtlCount(num,handleId);
        }

        List<IndividualTicketingVo> orderDetails = new ArrayList<>(ticketingByDetailNo.values());

        //2、用户参数校验
        UserInfo sel = userInfoBiz.get(sellerId.longValue());
        // The seller must exist. Its names go on logs, barcodes and the order.
        if (sel == null) {
            throw new BusinessException("售票员未找到");
        }

        //3、订单状态校验
        OrderInfo order = orderInfoBiz.getByOrderNo(orderNo);
        if (order == null) {
            throw new BusinessException("主订单未找到" + orderNo);
        }
        if (OrderStatusEnum.ORDER_PAY_OVER.getKey().equals(order.getOrderStatus())) {
            throw new BusinessException("订单非成功状态不能换票，订单状态：失败订单");
        }
        if (OrderStatusEnum.ORDER_FINSHED.getKey().equals(order.getOrderStatus())) {
            throw new BusinessException("订单非成功状态不能换票，订单状态：完结订单");
        }
        if (OrderStatusEnum.ORDER_LOCK.getKey().equals(order.getOrderStatus())) {
            throw new BusinessException("订单非成功状态不能换票，订单状态：订单已锁定");
        }
        if (!OrderStatusEnum.ORDER_SUCCESS.getKey().equals(order.getOrderStatus())) {
            throw new BusinessException("订单非成功状态不能换票");
        }
        if (!PayStatusEnum.PAID.getKey().equals(order.getPayStatus())&&!PayStatusEnum.NONEED.getKey().equals(order.getPayStatus())) {
            throw new BusinessException("订单未支付");
        }

        // The POS found by MAC supplies the posCode and the park zone.
        TktPos pos = tktPosBiz.getPosByMac(posMac);
        //定义对象

        StringBuffer sb = new StringBuffer();
        // sumBarcode collects barcodes to mark printed, barcode collects new ones to insert, and
        // updBarcode collects existing ones whose head count drops.
        List<TktTradeBarcode> sumBarcode = new ArrayList<>();
        List<TktTradeBarcode> barcode = new ArrayList<>();
        List<TktTradeBarcode> updBarcode = new ArrayList<>();
        List<OrderDetailModel> doUpdateModel = new ArrayList<>();  //执行更新实名制信息
        List<OrderDetailModel> detailsByParam = new ArrayList<>(); //旧实名制信息
        List<TktIdentityType> tktIdentityTypes = new ArrayList<>();
        List<TktCheckPark> tktCheckParks = new ArrayList<>();
        List<OrderDetailModel> list = new ArrayList<>();
        List<OrderDetailModel> pickedModels = new ArrayList<>();

        // 循环订单必核销信息取得数据.
        TktParkZone tktParkZone = tktParkZoneBiz.get(pos.getParkId());
        for (IndividualTicketingVo orderDetail : orderDetails) {
            // Visitors taken for this detail. Reset for each detail.
            list = new ArrayList<>();
            //判断打印类型
            String printType = orderDetail.getPrintType();
            // When the request gives no print type, the zzjPrintType parameter decides it.
            if (null==printType) {
                printType = sysParamBiz.getParamValue("zzjPrintType");
            }

            //查询子订单
            OrderDetail detail = orderDetailBiz.get(orderDetail.getOrderDetailNo());

            //  如果子订单已经核销则不能再取票
            if (detail.getCheckStatus().equals(OrderCheckStatusEnum.CHECKED.getKey())) {
                // A detail already checked cannot issue tickets.
                throw new BusinessException("改子订单已被核销，不允许取票" + detail.getId());
            }

            TktTicketModel ticket = null;
            ticket = tktTicketModelBiz.getByRateCode(detail.getModelCode());

            if (ticket == null) {
                throw new BusinessException("票型不存在！");
            }
            // Uses the model's stored price, not the time-based price used by the other pickups.
            BigDecimal tktPrice = ticket.getPrice();

            //2-1 单人一码响应以下信息
            List<LinkManVo> linkManVos = orderDetail.getLinkMansJson();

            // With visitor JSON whose first entry has an id number, the count may not exceed the
            // tickets requested. Matching unchecked rows are then marked issued. A blank first id
            // marks nobody.
            if(linkManVos!=null){
                LinkManVo linkManVo = linkManVos.get(0);
                if(linkManVo.getIdNo()==null || linkManVo.getIdNo().equals("")){

                }else {
                    //判断实名制信息是否会超过取票的数量
                    if (linkManVos != null && linkManVos.size() > orderDetail.getNum()) {
                        throw new BusinessException("实名制人数不能大于取票数量");
                    }
                    detailsByParam = this.linkVosToModels(linkManVos, sellerId.intValue(), order);
                    list = this.updOrderModel(detailsByParam, sb);
                }
            }else{
                // Without visitor JSON, the stored rows of this detail are marked and the first
                // num are taken. subList throws when fewer unchecked rows remain than num.
                detailsByParam = orderDetailModelBiz.getByOrdernoOrderDetailId(orderNo, orderDetail.getOrderDetailNo());
                if(detailsByParam.size() !=0){
                    doUpdateModel = this.updOrderModel(detailsByParam,sb);
                    list = doUpdateModel.subList(0,orderDetail.getNum());
                }
            }

            // Group printing (type "2") switches to single printing (type "1") when named visitors
            // were taken.
            if(printType.equals("2")&&list.size()!=0)  printType = "1";
            pickedModels.addAll(list);

            //获取子订单必核销信息
            OrderTicket orderTicket = orderTicketBiz.getByOrderDetailNo(detail.getOrderDetailNo());

            if(printType.equals("1")){
                //个别打印 ，打印之前先判断数据库中是否有条形码存在，存在循环条形码，将数据修改后执行上送接口.
                if(list.size()!=0){
                    // Named visitors reuse their existing barcode, looked up by detail and main id
                    // number.
                    for(OrderDetailModel orderDetailModel : list){
                        TktTradeBarcode tktTradeBarcode = tktTradeBarcodeBiz.getTktTradeBarcodeInfo(orderDetail.getOrderDetailNo(),orderDetailModel.getMainIdcard());
                        sumBarcode.add(tktTradeBarcode);
                        sb.append(orderDetailModel.getMainIdcard()+",");
                    }
                }else{

                    //判断数据库中无条形码信息，则需要新增.
                    //从数据库获取多人票信息
                    List<TktTradeBarcode> tktTradeBarcodes = tktTradeBarcodeBiz.getTktTradeBarcodes(orderDetail.getOrderDetailNo(), order.getId());
                    //取一张模板数据
                    TktTradeBarcode templateBarcode = tktTradeBarcodes.get(0);



                    // Unnamed single printing makes num new one-person barcodes, each with its
                    // check-park and identity records.
                    for(int i = 0;i<orderDetail.getNum();i++){
                        TktTradeBarcode newBarcode = insertBarcode(ticket, order,detail, sel, detail.getAmount().toString(),order.getAccountType(),null,null,null,0l,tktPrice);
                        newBarcode.setUserCount(1L);
                        barcode.add(newBarcode);
                        tktCheckParks.addAll(pwOrderFactory.packTktCheckPark(newBarcode,order,orderTicket.getCheckNum()));
                        tktIdentityTypes.addAll(tktTradeBarcodeBiz.doSaveIdentity(newBarcode));
                    }

                    // The first stored barcode gives up those people. For example, a head count of
                    // 5 with 2 printed leaves 3.
                    templateBarcode.setUserCount(templateBarcode.getUserCount()-orderDetail.getNum());

                    //修改原条形码的人数.
                    updBarcode.add(templateBarcode);

                }
            }

            // Group printing refuses details that have named visitors.
            if(printType.equals("2")){
                //判断实名制条数
                if(detailsByParam.size() !=0) throw new BusinessException("该订单内含有实名制订单，不支持多人一票的取票方式，请去窗口取票。"+orderDetail.getOrderDetailNo());

                //多人一票打印.取第一条
                List<TktTradeBarcode> tktTradeBarcodes = tktTradeBarcodeBiz.getTktTradeBarcodes(orderDetail.getOrderDetailNo(), order.getId());


                TktTradeBarcode tktTradeBarcode = tktTradeBarcodes.get(0);

                // Printing fewer people than the barcode covers splits it. For example, 5 with 2
                // printed makes a new barcode for 2 and leaves 3. An equal or larger count
                // reprints the stored barcode.
                if (orderDetail.getNum() < tktTradeBarcode.getUserCount()) {
                    //打印数据小于条形码总人数，则需要分开打印
                    //其中一张直接进入数据库，只需要把条码数量减少.
                    TktTradeBarcode newBarcode = insertBarcode(ticket, order,detail, sel, detail.getAmount().toString(),order.getAccountType(),null,null,null,0l,tktPrice);
                    newBarcode.setUserCount((long) orderDetail.getNum());
                    barcode.add(newBarcode);

                    tktTradeBarcode.setUserCount(tktTradeBarcode.getUserCount() - orderDetail.getNum());
                    updBarcode.add(tktTradeBarcode);
                    tktCheckParks.addAll(pwOrderFactory.packTktCheckPark(newBarcode,order,orderTicket.getCheckNum()));
                    tktIdentityTypes.addAll(tktTradeBarcodeBiz.doSaveIdentity(newBarcode));
                } else {

                    //打印数据等于条形码时，usercount没必要变化。
                    sumBarcode.add(tktTradeBarcode);
                }


            }

            /**
             * 自助闸机方式取票之后进行核销操作
             */
            if (WayTypeEnum.ZYB.getKey().equals(order.getWayType())) {
                // WayTypeEnum.ZYB orders are checked off through the ESB at once. sb holds id
                // numbers from every detail processed so far.
                log.info("=========开始核销通知=========");
                //如果是自助闸机方式取票那么取票之后直接进行核销操作
                //调用ESB核销接口实现核销
                orderToEsbService.offlineCheckOrder(tktParkZone.getId(),pos.getPosCode(), DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"), detail.getId(), (long)orderDetail.getNum(),sb.toString());
                log.info("=========核销通知结束=========");
            }


            //新增票务日志
            //增加交易日志
            TktOrderLog orderLog = new TktOrderLog();
            // One trade log per detail, with the stored price times the tickets requested.
            orderLog.setBalanceFlag(EnumBool.FALSE.value);
            orderLog.setServiceCode(detail.getCorpCode());
            orderLog.setOrderId(detail.getOrderId());
            orderLog.setTradeType(SysParamEnum.TRADE_TYPE2_3.getKey());
            orderLog.setPayGateway(order.getPayType());
            orderLog.setPaySum(tktPrice.multiply(BigDecimal.valueOf(orderDetail.getNum())));
            orderLog.setTicketModelPrice(tktPrice);
            orderLog.setTicketId(ticket.getId());
            orderLog.setRateCode(ticket.getRateCode());
            orderLog.setRateName(ticket.getRateName());
            orderLog.setAmount((long) orderDetail.getNum());
            orderLog.setPrintAmount((long) orderDetail.getNum());
            orderLog.setPosCode(pos.getPosCode());
            orderLog.setSeller(sel.getRealName());
            orderLog.setSellerId(sellerId);
            orderLog.setRemark(remark);
            orderLog.setTicketTypeFlag(Long.parseLong(order.getAccountType()));
            String ticketModelKind = ticket.getTicketKind();
            // The rate's kind names the log's kind, but the saved kind value is the order's ticket
            // kind, set below.
            orderLog.setTicketModelKind(ticketModelKind);
            orderLog.setTicketKindName(XTicketKindEnum.getValue(ticketModelKind));
            //增加交易日志
            if (tktParkZone != null) {
                orderLog.setParkName(tktParkZone.getParkName());
                orderLog.setParkId(tktParkZone.getId());
            }
            orderLog.setTicketModelKind(order.getTicketKind());
            orderLog.setWayType(order.getWayType());
            tktOrderLogBiz.insert(orderLog);

            log.info("[散客职工取票接口] orderNo:{} ,修改子订单",orderNo);
            //修改子订单
            detail.setCheckAmount(detail.getCheckAmount() + orderDetail.getNum());
            detail.setLeftAmount(detail.getLeftAmount() - orderDetail.getNum());
            // A negative leftAmount after subtracting the tickets stops the call.
            if (detail.getLeftAmount() < 0) {
                throw new BusinessException("剩余取票数量异常！");
            }
            log.info("[散客职工取票接口] orderNo:{} ,修改子订单换票标志",orderNo);
            // The issue and check flags follow whether this detail has tickets left.
            if (detail.getLeftAmount() == 0) {
                //修改为完结订单
                detail.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
                detail.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            } else {
                //修改为部分订单
                detail.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
                detail.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
            }
            orderDetailBiz.update(detail);
        }

        //多人票数据存入数据库.  多人修改
        if(barcode.size() !=0){
            // New barcodes are saved first and then joined to sumBarcode, so they are flagged as
            // printed below.
            tktTradeBarcodeBiz.saveBarCodes(barcode);
            sumBarcode.addAll(barcode);
        }
        if(tktIdentityTypes.size()!=0){
            tktIdentityTypeBiz.saves(tktIdentityTypes);
        }
        if(tktCheckParks.size()!=0){
            tktCheckParkBiz.batchSave(tktCheckParks);
        }
        // The visitor rows marked issued are saved in one batch.
        if(pickedModels.size()!=0){
            orderDetailModelBiz.updateDetails(pickedModels);
        }


        //修改条形码换票标志
        log.info("[散客职工取票接口] orderNo:{} ,修改条码表",orderNo);
        int i = 0;
        for (TktTradeBarcode barc : sumBarcode) {
            // Every barcode handed out is flagged as printed once by this seller.
            barc.setPrintFlag(SysParamEnum.TKT_BARCODE_PRINT_T.getKey());
            barc.setPrintTime(new Date());
            barc.setPrintCount(1L);
            barc.setSellerId(Integer.parseInt(sellerId.toString()));
            barc.setSeller(sel.getAccName());
            i++;
        }

        // Barcodes handed out are updated first, then the barcodes whose head count was lowered.
        tktTradeBarcodeBiz.updateBatch(sumBarcode);
        if(updBarcode.size() !=0){
            tktTradeBarcodeBiz.updateBatch(updBarcode);
        }

        //更新订单状态
        log.info("[散客职工取票接口] orderNo:{} ,修改主订单",orderNo);
        boolean allPrint = false;
        // Remaining tickets across the order decide between finished and partly issued.
        Long sumLeft = orderDetailBiz.getSumLeft(order.getOrderNo());
        if(sumLeft > 0){
            allPrint = false;
        }else{
            allPrint = true;
        }

        // The seller is recorded as the order's operator.
        order.setOperatorId(sel.getId());
        order.setOperatorName(sel.getRealName());
        if (allPrint) {
            //修改为完结订单
            order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
            order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
        } else {
            //修改为部分订单
            order.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
            order.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
        }
        orderInfoBiz.update(order);
        orderOptLogBiz.saveOrderOptLogNew("窗口换票。", order, null,
                String.format("主单号:%s,窗口换票信息:%s",order.getOrderNo(),sb.toString()), sel.getId(), false);
        // When invoices are in use, the stock is updated for num tickets, or an empty list is
        // passed when bills are short.
        String useInvoice = ticketHandler.checkParam("isUseTheInvoice","isUseTheInvoice_T");
        if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(useInvoice)){
            //更新库存
            this.updStoStockCount(sumBarcode,handleId,(long)num);
        }

        UserInfo userInfo = userInfoBiz.get(sellerId);


        log.info("[散客职工取票接口] orderNo:{} ,返回条码信息",orderNo);
        // orderHandler builds the ticket views from the barcodes, order, seller and POS.
        List<TradeBarcodeVo> barcodeVos = orderHandler.backBarcodes(sumBarcode,order,userInfo,pos,true);
        //条码排序
        if(barcodeVos.size()>0) {
            ticketHandler.listSort(barcodeVos);
        }
        //换票成功后发送短信
        log.info("[散客职工取票接口] orderNo:{} ,换票成功后发送短信",orderNo);
        MsgSendDto msgSendVo = new MsgSendDto();
        msgSendVo.setMsgType(MsgEnum.SMS.getValue());
        msgSendVo.setDelay(false);
        msgSendVo.setMobile(order.getLinkMobile());
        msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.TOUR_GET_TKT_SMS.getValue());
        // orderInfo is rewritten only on the object sent with the SMS.
        order.setOrderInfo(order.getOrderNo()+","+order.getOrderInfo()+",参观日期:"+ com.xiaoleilu.hutool.date.DateUtil.format(order.getStartTime(),"yyyy-MM-dd HH:mm")+",于"+ com.xiaoleilu.hutool.date.DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
        msgSendVo.setObj(order);
        msgSendVo.setOrderId(order.getId());
        // A send failure is logged and the barcodes are still returned.
        try {
            rabbitMsgSender.sendMessage(msgSendVo);
        }catch (Exception e){
            log.error("发送信息失败", e);
        }
        return barcodeVos;
    }

    /**
     * 检验机内发票数量
     */
    public void validStoDtlCount(Integer num, Long handleId) {
        // Only counts the bills available to handleId. It does not consume them and throws when
        // fewer than num exist.
        List<TktStoBillDtl> stos = tktStoBillDtlBiz.getStosBySell(handleId, Long.valueOf(num));
        if (stos.size() < num) {
            throw new BusinessException("机内发票不足");
        }
    }

    /**
     * 标记未核验的实名制信息为已核验，返回需要更新的记录
     */
    public List<OrderDetailModel> updOrderModel(List<OrderDetailModel> models, StringBuffer sb) {
        // Rows that are not found, or are no longer unchecked, are skipped silently, so the result
        // can be shorter than the input.
        List<OrderDetailModel> doUpdateModel = new ArrayList<OrderDetailModel>();
        for (OrderDetailModel modelTemp : models) {
            OrderDetailModel model =
                    orderDetailModelBiz.getByOrdernoMainno(modelTemp.getOrderNo(), modelTemp.getMainIdcard());
            // Each row taken is marked checked with the issue type, its own price as explainSum,
            // and the printed flag as confirmFlag.
            if (model != null && RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(model.getChecked())) {
                log.info("[散客职工取票接口] orderNo:{} ,修改实名制信息", model.getOrderNo());
                model.setChecked(RealNameCheckedTypeEnum.CHECKED_1.getKey());
                model.setCheckType(CheckTypeEnum.ISSUE_CANCEL.getKey());
                model.setExplainSum(model.getPrice());
                model.setConfirmFlag(SysParamEnum.TKT_BARCODE_PRINT_T.getKey());
                doUpdateModel.add(model);
            }
        }
        return doUpdateModel;
    }

}
