package com.belvenix.order.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.pay.BalanceTransTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderCheckLogBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktOrderLogBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.order.vo.LinkManVo;
import com.belvenix.pay.api.PayService;
import com.belvenix.pwb.biz.TktModelParamBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktSellerSignBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.biz.TktTradeDtlBiz;
import com.belvenix.pwb.entity.FlowOrderTask;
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
import com.xiaoleilu.hutool.date.DateUtil;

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
 * Window ticket pickup for real-name orders: checks the order, issues one barcode per named person
 * and updates detail, check, order, flow and stock records, then builds printable ticket faces.
 */
@Service
public class TktOrderEnterServiceImpl implements  TktOrderEnterService, ApplicationContextAware,InitializingBean {
	 private static final  Logger log   = LoggerFactory.getLogger(TktOrderEnterServiceImpl.class);
	 
	
	@Autowired
	private PayOrderBiz payOrderBiz;
	@Autowired
	private OrderInfoBiz orderInfoBiz;
	
	@Autowired
	private TktFlowService tktFlowService;
	
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	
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
	private TktPosBiz  tktPosBiz;
	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;
	@Autowired
	private OrderCheckBiz orderCheckBiz;
	@Autowired
	private OrderCheckLogBiz orderCheckLogBiz;
	@Autowired
	private TktTradeDtlBiz tktTradeDtlBiz;
	@Autowired
	private TktStoBillDtlBiz tktStoBillDtlBiz;
	@Autowired
	private TktModelParamBiz tktModelParamBiz;
	
	@Autowired
	private PayService payService;
	
	@Autowired
	private TicketHandler ticketHandler;
	
	@Autowired
	private TktSellerSignBiz 					tktSellerSignBiz;
	
	@Autowired
	private OrderHandler orderHandler;
	
	@Override
	@Transactional(rollbackFor=Exception.class)
	public List<TradeBarcodeVo> pickupTicket(String orderNo, String linkMansJson, String posMac, 
			Long sellerId,String remark,String payOrderNo,Long handleId) {
		// Linked-person JSON is required; it is rejected before any lookup.
		if (linkMansJson == null) {
			throw new BusinessException("出票人信息不能为空");
		}
		UserInfo sel = (UserInfo) userInfoBiz.get(sellerId);
		if (sel == null) {
			throw new BusinessException("售票员未找到");
		}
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
			
		List<LinkManVo> linkManVos = gosn.fromJson(linkMansJson, new TypeToken<List<LinkManVo>>() {
        }.getType());
		
		// The seller id is narrowed to int for the model conversion.
		List<OrderDetailModel> models = this.linkVosToModels(linkManVos, sellerId.intValue(), order);
		TktPos pos =  this.tktPosBiz.getPosByMac(posMac);
		
		// Totals for the flow task: tansSum adds detail.getPrice() once per person, so two persons
		// on a detail priced 50 give 100; modelIds.size() becomes the transaction count.
		BigDecimal tansSum = new BigDecimal(0);
		Long tansNum = 0L;
		Map<Long, Long> detailAmt = new HashMap<Long, Long>(0);
		List<Long> modelIds = new ArrayList<Long>(0);
		StringBuffer sb = new StringBuffer();
		
		PayOrderDO payOrderDO  = null;
		if(null!=payOrderNo){
			payOrderDO	=payOrderBiz.getByOrderNo(payOrderNo);
		}			
		String ticketKindName = "";
		List<TktTradeBarcode> sumBarcode = new ArrayList<TktTradeBarcode>(0); //条码集合
		List<OrderDetailModel> doUpdateModel = new ArrayList<>(); 
		// Each submitted person is re-read by order number and main ID card. It must exist and
		// still be CHECKED_0, so a person already consumed or refunded fails the whole pickup.
		for(OrderDetailModel modelTemp : models){
			OrderDetailModel model = this.orderDetailModelBiz.getByOrdernoMainno(modelTemp.getOrderNo(), modelTemp.getMainIdcard());
			if (model==null) {
				throw new BusinessException("实名制信息未找到。");
			}
			if (!RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(model.getChecked())) {
				throw new BusinessException("实名制信息已消费或已退单。"+model.getMainIdcard());
			}
			modelIds.add(model.getId());
			sb.append(model.getMainIdcard()+",");
			OrderDetail detail = (OrderDetail) this.orderDetailBiz.get(model.getOrderDetailId());
			tansSum = tansSum.add(detail.getPrice());
			
			TktTicketModel ticket = null;
			 ticket = this.tktTicketModelBiz.getByRateCode(detail.getModelCode());
			 BigDecimal tktPrice = this.orderHandler.getTktPrice(ticket, order.getStartTime());
			if (ticket==null) {
				throw new BusinessException("票型不存在！");
			}
			// One barcode per person, carrying the detail's amount as text, 0L and the ticket
			// price for the order start time.
			TktTradeBarcode tktTradeBarcode = insertBarcode(ticket, order, detail, sel, detail.getAmount().toString(), 
					order.getAccountType(), model.getLinkMan(), model.getMainIdcardType(), model.getMainIdcard(), 0L,tktPrice);
			
			sumBarcode.add(tktTradeBarcode);
			
			log.info("[散客职工取票接口] orderNo:{} ,修改实名制信息",orderNo);
			// The model is marked consumed here but only queued; all queued models are written in
			// one batch after the loop.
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
			orderLog.setTransNo(payService.queryTransNo(order.getPayOrderNo()));
			orderLog.setTicketModelPrice(tktPrice);
			orderLog.setTicketId((Long) ticket.getId());
			orderLog.setRateCode(ticket.getRateCode());
			orderLog.setRateName(ticket.getRateName());
			// Each log row stands for one ticket, both sold and printed.
			orderLog.setAmount(1L);
			orderLog.setPrintAmount(1L);
			orderLog.setPosCode(pos.getPosCode());
			orderLog.setSeller(sel.getRealName());
			orderLog.setSellerId(sellerId);
			orderLog.setRemark(remark);
			orderLog.setTicketTypeFlag(Long.parseLong(order.getAccountType()));
			// Park name and id are set only when the POS's park zone is found.
			TktParkZone tktParkZone = (TktParkZone) tktParkZoneBiz.get(pos.getParkId());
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
			TktTradeDtl dtl = (TktTradeDtl) this.tktTradeDtlBiz.get(detail.getId());
			// The trade detail row shares the order detail id. An existing row gets its print
			// count raised by one; otherwise a new row starts at 1.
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
				detailAmt.put(detail.getId(), detailAmt.get(detail.getId())+1L);
			}else{
				detailAmt.put(detail.getId(), 1L);
			}
		}
		// Barcodes must be saved here before updateBatch further down fills in invoice numbers and
		// print data on the same objects.
		this.tktTradeBarcodeBiz.saveBarCodes(sumBarcode);
		this.orderDetailModelBiz.updateDetails(doUpdateModel);
		//增加变动记录表-begin
		log.info("[散客职工取票接口] orderNo:{} ,增加变动记录表",orderNo);
		//修改子订单begin
		for(Long detailId : detailAmt.keySet()){
			OrderDetail d = (OrderDetail) this.orderDetailBiz.get(detailId);
			log.info("[散客职工取票接口] orderNo:{} ,修改子订单",orderNo);
			// Check amount rises and left amount falls by the persons picked up; a negative
			// remainder rejects and rolls back the whole pickup.
			d.setCheckAmount(d.getCheckAmount() + detailAmt.get(detailId));
			d.setLeftAmount(d.getLeftAmount() - detailAmt.get(detailId));
			if (d.getLeftAmount() < 0) {
				throw new BusinessException("检票数量异常！");
			}
			log.info("[散客职工取票接口] orderNo:{} ,修改子订单换票标志",orderNo);
			// Zero left means the detail is fully issued and checked; anything left keeps it
			// partly issued and checking.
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
				if (orderCheck.getCheckNum()==orderCheck.getNeedCheckNum()) {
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
		
		// One stock bill row is fetched per barcode for handleId; the i-th barcode takes the i-th
		// row's barcode as its invoice number, so the list must hold at least as many rows as
		// barcodes.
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
		// The remaining total is read after this pickup's detail updates, so it already reflects
		// them; zero or less finishes the order.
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
		// A flow task is written only for TOURIST account orders, with a zero fee.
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
		
		
		// Stock counts are reduced only when the isUseTheInvoice parameter equals
		// BASE_STATUS_TRUE.
		String s = this.ticketHandler.checkParam("isUseTheInvoice", "isUseTheInvoice_T");
		if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(s)) {
			this.updStoStockCount(sumBarcode,handleId, (long) sumBarcode.size());
		}
		
		log.info("[散客职工取票接口] orderNo:{} ,生成票面模版",orderNo);
		// The ticket face template is the single undeleted row with model type "0".
		TktModelParam tktModelParam = new TktModelParam();
		tktModelParam.setModelType("0");
		tktModelParam.setDeleted("F");
		TktModelParam tktmodelParam = (TktModelParam) this.tktModelParamBiz.selectOne(tktModelParam);
		
		log.info("[散客职工取票接口] orderNo:{} ,返回条码信息",orderNo);
		List<TradeBarcodeVo> b = new ArrayList<>();
		
		for(TktTradeBarcode bc : sumBarcode){
			// The POS shown on the ticket comes from the seller's sign record, not from posMac,
			// and its name is what fills ${posCode}.
			TktSellerSign sellerSign  = this.tktSellerSignBiz.getSellerSign(sellerId);
			String posCode = sellerSign.getPosCode();
			TktPos tktPos = this.tktPosBiz.getPosByCode(posCode);
			if(null==tktPos){
				throw new BusinessException("售票窗口不存在");
			}
			OrderDetailModel detailModel = this.orderDetailModelBiz.getModelByParam(bc.getOrderDetailId(), bc.getCertNo(), bc.getName());
			OrderDetail orderDetail= this.orderDetailBiz.getbyOrderDetailNo(detailModel.getOrderDetailNo());
			if(null == orderDetail){
				throw new BusinessException("子订单不存在");
			}
			
			TradeBarcodeVo tradeBarcodeVo =  new TradeBarcodeVo();
			tradeBarcodeVo.setPosCode(tktPos.getPosName());
			tradeBarcodeVo.setPayTypeView(order.getPayTypeView());
	        // Both CCB pay types are shown as "网银" instead of the order's pay type view.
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
	       	tradeBarcodeVo.setTktFace(tktFace);
	       	tradeBarcodeVo.setLinkName(detailModel.getLinkMan());
	       	// The ID shown is masked; the main ID card is used unless it is empty or null,
	       	// otherwise idcardNo.
	       	if(!"".equals(detailModel.getMainIdcard())&&null != detailModel.getMainIdcard()){
	       		tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getMainIdcard()));
	       	}else{
	       		tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getIdcardNo()));
	       	}

	       	TktTicketModel ticket = tktTicketModelBiz.getByRateCode(bc.getRateCode());
    	    tradeBarcodeVo.setPrintFlag(ticket.getPrintFlag());
	       	
	       	b.add(tradeBarcodeVo);
		}
		// Sorting happens only when there is at least one ticket.
		if(b.size()>0){
			ticketHandler.listSort(b);
		}
		log.info("[散客职工取票接口] orderNo:{} ,换票成功后发送短信",orderNo);
		MsgSendDto msgSendVo = new MsgSendDto();
		msgSendVo.setMsgType(MsgEnum.SMS.getValue());
		msgSendVo.setDelay(false);
		msgSendVo.setMobile(order.getLinkMobile());
		msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.TOUR_GET_TKT_SMS.getValue());
		// The SMS payload is the order with orderInfo rebuilt as "order number, old info, visit
		// date, pickup time". This runs after the order update above.
		order.setOrderInfo(order.getOrderNo()+","+order.getOrderInfo()+",参观日期:"+DateUtil.format(order.getStartTime(), "yyyy-MM-dd HH:mm")+",于"+DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		msgSendVo.setObj(order);
		msgSendVo.setOrderId(order.getId());
		// A send failure is caught, so the tickets are still returned.
		try {
			this.rabbitMsgSender.sendMessage(msgSendVo);
		} catch (Exception e) {
			new BusinessException("发送信息失败");
		}
		return b;
	}
	
}
