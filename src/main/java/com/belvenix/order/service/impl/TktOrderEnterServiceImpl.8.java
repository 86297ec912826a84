package com.belvenix.order.service.impl;

import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderFlagEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.pay.BalanceTransTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.JsonUtil;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderCheckLogBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderRefundBiz;
import com.belvenix.order.biz.TktOrderLogBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.dto.RefundOrderDetailDto;
import com.belvenix.order.dto.RefundOrderDto;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderInfoVip;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.service.OrderEnterService;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.order.vo.ConfirmSumVo;
import com.belvenix.pwb.biz.TktModelParamBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.biz.TktTradeDtlBiz;
import com.belvenix.pwb.entity.FlowOrderTask;
import com.belvenix.pwb.entity.TktModelParam;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.entity.TktTradeDtl;
import com.belvenix.pwb.service.TktFlowService;
import com.belvenix.pwb.vo.TradeBarcodeVo;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.belvenix.usercenter.entity.TravelInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Window ticket issue for paid agent and VIP orders: replaces barcodes for the real-name visitors
 * not yet checked, refunds the remaining visitors, updates detail, check and order state, assigns
 * invoice numbers and returns printable barcode views.
 */
@Service
public class TktOrderEnterServiceImpl implements TktOrderEnterService, ApplicationContextAware, InitializingBean {

	private static final Logger log = LoggerFactory.getLogger(TktOrderEnterServiceImpl.class);

	@Autowired
	private OrderInfoBiz orderInfoBiz;


	@Autowired
	private OrderOperateBiz orderOperateBiz;
	@Autowired
	private TktFlowService tktFlowService;
	@Autowired
	private OrderRefundBiz orderRefundBiz;
	@Autowired
	private OrderDetailBiz orderDetailBiz;

	@Autowired
	private SysParamBiz sysParamBiz;
	@Autowired
	private TravelInfoBiz travelInfoBiz;
	@Autowired
	private RabbitMsgSender rabbitMsgSender;
	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;
	@Autowired
	private OrderOptLogBiz orderOptLogBiz;
	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;
	@Autowired
	private TktOrderLogBiz tktOrderLogBiz;
	@Autowired
	private TktParkZoneBiz tktParkZoneBiz;
	@Autowired
	private UserInfoBiz userInfoBiz;
	@Autowired
	private TktPosBiz tktPosBiz;
	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;
	@Autowired
	private OrderCheckBiz orderCheckBiz;
	@Autowired
	private OrderCheckLogBiz orderCheckLogBiz;
	@Autowired
	private TktTradeDtlBiz tktTradeDtlBiz;
	@Autowired
	private PwOrderFactory pwOrderFactory;
	@Autowired
	private TktStoBillDtlBiz tktStoBillDtlBiz;
	@Autowired
	private TktModelParamBiz tktModelParamBiz;
	@Autowired
	private OrderEnterService orderEnterService;
	@Autowired
	private TicketHandler ticketHandler;
	@Autowired
	private OrderHandler orderHandler;


    /**
     * Rolls back on any Exception, checked ones included, so a late abort such as an invoice
     * shortage also undoes the barcode and detail writes made earlier in this transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<TradeBarcodeVo> vAndInAgentGetTicket(Long orderId,Integer printSum, String posMac,Long sellerId,String remark) {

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
		List<OrderDetailModel> teamLinkMs = orderDetailModelBiz.getTeamLinkUnckeck(order.getOrderNo());

		if (teamLinkMs == null || teamLinkMs.size()==0) {
			throw new BusinessException("没有可取票的实名制信息");
		}

		TktPos pos = tktPosBiz.getPosByMac(posMac);

		BigDecimal tansSum = new BigDecimal(0);
		//每个详情的数量
		Map<Long,Long> detailAmt = new HashMap<>();
		//每个model的数量
		Map<String,Long> modelAmt = new HashMap<>();
		List<String> modelIdArr = new ArrayList<>();
        // New barcodes are saved only after this loop, so when two visitors share one detail, the
        // second delete of that detail's barcodes cannot remove a barcode generated earlier in
        // this call.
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
			tktTradeBarcodeBiz.delete(oldBarIds);

			//生成新的barcode
			log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 生成新barcode",orderId);
			TktTicketModel tktTicketModel = tktTicketModelBiz.getByRateCode(model.getModelCode());
			// The detail and the visitor's explainSum get the date-dependent price, while tansSum
			// adds the model's own price; tansSum becomes the flow task's transSum.
			BigDecimal tktPrice = orderHandler.getTktPrice(tktTicketModel,order.getStartTime());
			tansSum = tansSum.add(tktTicketModel.getPrice());

			//生成订单取票码
			RealNameDTO realNameDTO = new RealNameDTO();
			realNameDTO.setIdNo(model.getMainIdcard());
			realNameDTO.setCardType(model.getMainIdcardType());
			realNameDTO.setName(model.getLinkMan());
			// These detail changes only feed the barcode factory; the detail is read again by id
			// before it is updated.
			detail.setRateCode(tktTicketModel.getRateCode());
			detail.setRateName(tktTicketModel.getRateName());
			detail.setPrice(tktPrice);
			TktTradeBarcode tktTradeBarcode = pwOrderFactory.getCinemaTktTradeBarcode(order,detail,null,realNameDTO);
			// The seller id is narrowed to int here.
			tktTradeBarcode.setSellerId(sel.getId().intValue());
			tktTradeBarcode.setSeller(sel.getRealName());
			tktTradeBarcode.setUesedFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
			tktTradeBarcode.setPrintFlag(EnumBool.TRUE.value);
			tktTradeBarcode.setPrintTime(new Date());
			tktTradeBarcode.setSsmFlag(0L);
			sumBarcode.add(tktTradeBarcode);
			//修改实名制游客信息
			log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 更新实名制",orderId);
			// Models point at barcodes that are saved first, so the bulk model update follows
			// saveBarCodes.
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
		// The ids are joined without a trailing comma, e.g. 7 and 9 give "7,9".
		StringBuffer ids = new StringBuffer();
		if(null != refundModels && refundModels.size()>0) {
			for(int i=0;i<refundModels.size();i++) {
				if(order.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())) {
					refundSumBase += refundModels.get(i).getPrice().doubleValue();
				}else if(order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
					// For agent orders a refund visitor whose detail is missing is skipped; the
					// other branches abort instead.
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
		// A refund request is built only when the summed price is positive, so remaining visitors
		// priced at zero raise no refund, though refundAmt can still mark the order refunded.
		if(refundSumBase > 0.0) {
			if(order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
				log.info("开始计算退款");
				// Only agent orders carry a fee and a handled sum; returnSum is half the base,
				// e.g. 200.0 gives 100.
				feeSum = orderRefundBiz.getRefundFee(refundSumBase, order.getId());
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
			refundOrderDto.setTransNo(branchNo);
			refundOrderDto.setUserId(sel.getId());
			refundOrderDto.setUserName(sel.getRealName());
			refundOrderDto.setLoginName(sel.getAccName());
			refundOrderDto.setUserType(order.getAccountType());
			if(guideRefundNum > 0 || returnNum > 0) {
				HashMap<String, Object> result = orderEnterService.refundOrder(refundOrderDto, false);
				log.info(String.format("退单请求结束,返回结果:%s", JsonUtil.switchBean2Json(result)));
			}
		}

		// For VIP orders the refund count is the order amount minus tickets issued now, e.g. 10
		// ordered and 7 issued gives 3.
		if(OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())) {
			refundAmt = order.getAmount() - teamLinkMs.size() ;
		}


		log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 增加扩展表",orderId);
		// The extension row takes the id of the order's first detail and records how many tickets
		// were printed now.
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
        // One change-log row per model code; paySum is count times date price, e.g. 3 tickets at
        // 50 give 150. After the loop ticketModelKind and ticketKindName hold the values of
        // whichever code HashMap iterated last, and every returned view uses them. A kind outside
        // types 0 to 5 keeps the previous name.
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
			// The account type must parse as a number.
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
			d.setCheckAmount(( d.getCheckAmount() == null? 0 : d.getCheckAmount()) + detailAmt.get(detailId));
			Long leftAmt = d.getLeftAmount() - detailAmt.get(detailId);
			if(leftAmt < 0) {
				throw new BusinessException("检票数量异常！剩余"+d.getLeftAmount()+"检票"+detailAmt.get(detailId));
			}
			if(order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
				d.setLeftAmount(0L);
			}else {
				d.setLeftAmount(leftAmt);
			}

			d.setRefundAmount(d.getAmount() - d.getCheckAmount() - d.getLeftAmount());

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
		// The invoice source parameter picks whose invoice stock is used: the POS, the seller or
		// the park; any other value aborts.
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
        // Exactly one invoice per new barcode is required, handed out in list order below.
        List<TktStoBillDtl> stos = tktStoBillDtlBiz.getStosBySell(stoSourceId,Long.parseLong(sumBarcode.size()+""));
        int i = 0;
        if (stos.size()!=sumBarcode.size()) {

            throw new BusinessException("机内发票不足");
        }

		for (TktTradeBarcode barc : sumBarcode) {
			barc.setPrintFlag(SysParamEnum.TKT_BARCODE_PRINT_T.getKey());
			barc.setPrintTime(new Date());
			barc.setPrintCount(1L);
			// The seller id must fit in an int.
			barc.setSellerId(Integer.parseInt(sellerId.toString()));
			// This overwrites the real name set on the barcode earlier with the account name.
			barc.setSeller(sel.getAccName());
			barc.setInvoiceNo(stos.get(i).getBarcode());
			i++;
		}
		tktTradeBarcodeBiz.updateBarcodes(sumBarcode);

        //修改主订单
		log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 修改主订单",orderId);
		// Agent orders are always fully printed; other orders compare all barcodes of the order,
		// earlier ones included, against the ordered amount.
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
		// Every order handled here ends finished.
		order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());// 完全
		if (refundAmt > 0) {
			order.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
		}

        order.setOperatorId(sel.getId());
        order.setOperatorName(sel.getRealName());
        orderInfoBiz.update(order);

        //增加flowOderTask
        log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 增加FlowOrderTask",orderId);
		FlowOrderTask task = new FlowOrderTask();
		task.setAccountType(order.getAccountType());
		task.setOrderId(order.getId());
		task.setOrderNo(order.getOrderNo());
		task.setOrderType(order.getOrderType());
		task.setPayType(order.getPayType());
		task.setTransType(BalanceTransTypeEnum.CHECK.getKey());
		task.setTransTime(new Date());
        // transNum is the refunded count only, transSum the model prices of the tickets issued.
        task.setTransNum(returnNum + guideRefundNum);
		task.setTransSum(tansSum);
		task.setWayType(order.getWayType());
		task.setFeeSum(new BigDecimal(feeSum));
		task.setCreateBy(sellerId.toString());
		task.setModifyBy(sellerId.toString());
		tktFlowService.saveFlowTask(task);

		//票据扣除
        log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 扣发票",orderId);
		// Must use the same source the invoice numbers were drawn from.
		offStoStockCount(sumBarcode,stoSourceId);


		//准备返回条码信息
		log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 返回条码信息",orderId);
		TktModelParam tktModelParam = new TktModelParam();
		tktModelParam.setModelType("0");
		tktModelParam.setDeleted("F");
		// Print template with model type "0" that is not deleted; its placeholders are filled per
		// barcode below.
		TktModelParam tktmodelParam = tktModelParamBiz.selectOne(tktModelParam);
		List<TradeBarcodeVo> b = new ArrayList<TradeBarcodeVo>();
		//用户信息-旅行社信息
		TravelInfo travelInfo = null;
		if(OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) {
			travelInfo = travelInfoBiz.getByUserinfoId(order.getBuyerId());
		}
        for (TktTradeBarcode bc: sumBarcode) {
			// A matching visitor that is not refunded decides the model; otherwise the barcode's
			// own rate code does.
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

			// explainSum falls back to 0 when no visitor or value is found.
			tradeBarcodeVo.setExplainSum(detailModel != null && detailModel.getExplainSum() != null?detailModel.getExplainSum():new BigDecimal(0));
			// replaceAll reads '$' and '\' in the values as group syntax, so filled values must
			// not contain them.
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
					.replaceAll("\\$\\{qrCode\\}", tradeBarcodeVo.getExplainSum().toString());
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
			// Travel agency name and code appear only on agent orders whose agency was found.
			if(OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType()) && travelInfo != null) {
				tradeBarcodeVo.setTravelName(travelInfo.getTravelName());
				tradeBarcodeVo.setTravelCode(travelInfo.getTravelCode());
			}
			tradeBarcodeVo.setPrintFlag(tktTicketModel.getPrintFlag());
			b.add(tradeBarcodeVo);
		}

		//排序
		if(b.size()>0) {
			ticketHandler.listSort(b);
		}

		//订单轨迹
		log.info("[旅行社、vip支付成功后确认取票接口] orderId:{} 增加订单轨迹",orderId);
		String logTitle = OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())?"旅行社订单换票":"VIP订单换票";
		orderOptLogBiz.saveOrderOptLogNew(logTitle,order,null,
				String.format("主单号:%s,"+logTitle+"数量:%s",order.getOrderNo(),teamLinkMs.size()+""),
				sel.getId(),false);

		// A second trail entry records the check-and-refund count only when one was set.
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
		// All operate tasks of type "1" for the order are removed; a null list aborts, while an
		// empty list still clears the pay-overdue task.
		List<OrderOperate> orderOperates = orderOperateBiz.list(entity);
		if(null != orderOperates){
			for (OrderOperate orderOperate:orderOperates) {
				orderOperateBiz.delete(orderOperate);
			}
			orderOperateBiz.deletePayOverdueOrder(order.getOrderNo());
		}else{
			throw new BusinessException("订单检票过期任务未找到");
		}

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
		// The order object becomes the SMS payload; these fields change only in memory, after the
		// order was already updated.
		if(null == order.getTicketKind())
			order.setTicketKind("");

		order.setOrderInfo(order.getOrderNo()+","+order.getOrderInfo()+",参观日期:"+ com.xiaoleilu.hutool.date.DateUtil.format(order.getStartTime(),"yyyy-MM-dd HH:mm")+",于" + com.xiaoleilu.hutool.date.DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
		msgSendVo.setObj(order);
		msgSendVo.setOrderId(order.getId());
		// A send failure is caught, so it does not roll back the ticket issue.
		try {
			rabbitMsgSender.sendMessage(msgSendVo);
		}catch (Exception e) {
			new BusinessException("发送信息失败");
		}


		return b;
    }

	private void doBackVipStock(OrderInfoVip orderVip, Long backStockNum,OrderInfo order){
	}

	/**
	 * Sorts by price, highest first; a pair whose price cannot be read compares as equal.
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
}
