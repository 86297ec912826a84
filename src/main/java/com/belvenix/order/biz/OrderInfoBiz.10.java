package com.belvenix.order.biz;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.LangTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.TicketKindEnum;
import com.belvenix.common.enums.pwb.PinYinCodeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.StringUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.order.dao.OrderInfoMapper;
import com.belvenix.order.dto.OrderNumDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.order.vo.LinkManVo;
import com.belvenix.order.vo.OrderCountVo;
import com.belvenix.order.vo.OrderDetailModelVo;
import com.belvenix.order.vo.OrderEndorseVo;
import com.belvenix.order.vo.OrderRefundVo;
import com.belvenix.order.vo.TicketOrderDetailVo;
import com.belvenix.order.vo.TicketOrderMainVo;
import com.belvenix.order.vo.TicketOrderVo;
import com.belvenix.order.vo.TktWebOrderInfoVo;
import com.belvenix.order.vo.TravelDetailOrderVo;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateTime;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Order queries built on OrderInfoService. Its mapper is cast to OrderInfoMapper for the queries
 * that are specific to orders.
 */
@Service("orderInfoBiz")
public class OrderInfoBiz extends OrderInfoService {

	@Autowired
	private OrderDetailBiz orderDetailBiz;
	
	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;
	
	@Autowired
	private SysParamBiz sysParamBiz;
	
	@Autowired
	protected TktTicketModelBiz tktTicketModelBiz;
	@Autowired
	protected TicketHandler ticketHandler;
	//获取当天的订单
	public TicketOrderMainVo getPlayDayTicketOrder(String startTime,Long leaguerId, Page page) {
		TicketOrderMainVo ticketOrderMainVo = new TicketOrderMainVo();
		Params params = Params.create() ;
		params.add("startTime",startTime) ;
		params.add("leaguerId",leaguerId) ;
		DataGrid<TicketOrderVo> grid = this.selectPage(this.getMethodName(), params, page) ;
		
		if(null != grid){
			List<TicketOrderVo> rows = grid.getRows();
			for(TicketOrderVo orderVo : rows){
				// Language and ticket kind codes are replaced by their display values before the
				// rows are returned.
				orderVo.setLangType(LangTypeEnum.getValue(orderVo.getLangType()));
				orderVo.setTicketKind(TicketKindEnum.getValue(orderVo.getTicketKind()));
			}
		}	
		//查询当天待核销订单,待出票订单返回
		Integer waitOrder =((OrderInfoMapper) this.mapper).getWaitOrder(leaguerId.toString(),startTime);
		//待出票返回
		Integer waitTickte = ((OrderInfoMapper) this.mapper).getWaitTicket(leaguerId.toString(),startTime);
		
		ticketOrderMainVo.setDataGrid(grid);
		ticketOrderMainVo.setWaitOrder(waitOrder);
		
		// A null waiting-ticket count is reported as 0. The waiting-order count is passed on
		// unchanged.
		if(waitTickte == null){
			ticketOrderMainVo.setWaitTickte(0);
		}else{
			ticketOrderMainVo.setWaitTickte(waitTickte);
		}
	
		return ticketOrderMainVo;
	}
	
	
	public List<TicketOrderDetailVo> getTicketOrderDetail(String orderNo) {
		Map<String, Object> orderStatus = sysParamBiz.changeMap(SysParamEnum.ORDER_STATUS.getKey());
		Map<String, Object> ticketStatusType = sysParamBiz.changeMap(SysParamEnum.TICKET_STATE.getKey());
		Map<String, Object> langType = sysParamBiz.changeMap(LangTypeEnum.LANG_TYPE.getKey());
		List<TicketOrderDetailVo> ticketOrderDetailVos = ((OrderInfoMapper) this.mapper)
				.getTicketOrderDetail(orderNo);
		List<OrderRefundVo> ticketOrderDetailRefund = ((OrderInfoMapper) this.mapper).getTicketOrderDetailRefund(orderNo);
		List<OrderEndorseVo> ticketOrderDetailEndorse = ((OrderInfoMapper) this.mapper).getTicketOrderDetailEndorse(orderNo);
		// An order number with no detail rows is a business error.
		if(ticketOrderDetailVos.size() <1){
			throw new BusinessException("明细订单不存在");
		}
		
		for (TicketOrderDetailVo order : ticketOrderDetailVos) {
			order.setLangType(langType.get(order.getLangType()).toString());
			// Refund and endorse lists are loaded once per order number, and the same list objects
			// are shared by every detail row.
			order.setOrderRefundListVo(ticketOrderDetailRefund);
			order.setOrderEndorseListVo(ticketOrderDetailEndorse);
			List<OrderDetailModel> orderDetailModelList = new ArrayList<OrderDetailModel>();
			// For each order row this rebuilds the models of every detail row of the order, so
			// each row ends up with the full model list of the whole order, not only its own.
			for (TicketOrderDetailVo ticketOrderDetailVo : ticketOrderDetailVos) {
				OrderDetailModel orderDetailModel = new OrderDetailModel();
				orderDetailModel.setOrderDetailNo(ticketOrderDetailVo.getOrderDetailNo());
				List<OrderDetailModel> list = orderDetailModelBiz.list(orderDetailModel);
				for (OrderDetailModel model : list) {
					OrderDetail orderDetail = (OrderDetail) orderDetailBiz.get(model.getOrderDetailId());
					// Every confirm flag, order status and language code must have an entry in its
					// parameter map, because the lookup result is dereferenced with toString().
					model.setConfirmFlag(ticketStatusType.get(model.getConfirmFlag()).toString());
					model.setMainIdcardType(CardTypeEnum.getValue(model.getMainIdcardType()));
					model.setIdcardType(CardTypeEnum.getValue(model.getIdcardType()));
					// The price shown for a model comes from its parent order detail, not from the
					// model row.
					model.setPrice(orderDetail.getPrice());
					model.setChecked(RealNameCheckedTypeEnum.getValue(model.getChecked()));
				}	
				orderDetailModelList.addAll(list);
			}			
			order.setOrderDetailModels(orderDetailModelList);
			order.setOrderStatus(orderStatus.get(order.getOrderStatus()).toString());
		}
		Map<String, List<TicketOrderDetailVo>> map = new HashMap<>();
		return ticketOrderDetailVos;
	}
	public TicketOrderDetailVo getRouteOrderDetail(String orderNo) {
		Map<String, Object> orderStatus = sysParamBiz.changeMap(SysParamEnum.ORDER_STATUS.getKey());
		Map<String, Object> checkStatus = sysParamBiz.changeMap(SysParamEnum.CHECK_STATUS.getKey());
		
		List<TicketOrderDetailVo> ticketOrderDetailVos = ((OrderInfoMapper) this.mapper)
				.getRouteOrderDetail(orderNo);
		// The first row is taken as the route order, so the query must return at least one row.
		TicketOrderDetailVo order = ticketOrderDetailVos.get(0);
		order.setOrderStatus(orderStatus.get(order.getOrderStatus()).toString());
		order.setCheckStatus(checkStatus.get(order.getCheckStatus()).toString());
		
		return order;
	}
	public Long getTravelOrderAmount(String accId, String specialTeamFlag) {
		
		//获取当天时间
		String startDate = DateUtil.format(DateUtil.beginOfDay(new Date()),"yyyy-MM-dd HH:mm:ss");
		String endDate = DateUtil.format(DateUtil.endOfDay(new Date()),"yyyy-MM-dd HH:mm:ss");
		
		String orderTotal = ((OrderInfoMapper) this.mapper).getTravelWaitCheckOrder(accId,startDate,endDate,null,specialTeamFlag);
		
		// Long.valueOf throws NumberFormatException if the mapper returns null or text that is not
		// a number.
		return Long.valueOf(orderTotal);
	}
	
	public OrderCountVo getOrderCount(String buyerId) {
		//获取当前年的开始时间(getCurrentYearStartTime)和结束时间(getCurrentYearEndTime)
		String startTime = DateUtil.format(this.getCurrentYearStartTime(),"yyyy-MM-dd HH:mm:ss");
		String endTime = DateUtil.format(this.getCurrentYearEndTime(),"yyyy-MM-dd HH:mm:ss");
		OrderCountVo orderCountVo = new OrderCountVo();
		
		
		//1、获取订单总数和已出票订单，待核销订单，
		//获取订单总数
		String orderTotal = ((OrderInfoMapper) this.mapper).getTravelOrderNum(buyerId, startTime, endTime, null);
		
		//获取已核销订单，传checkStatus=GetOutTicket就是已核销，传NoOutTicket就是待核销(未出票)
		String checkOrderTotal = ((OrderInfoMapper) this.mapper).getTravelOrderNum(buyerId,startTime,endTime,PrintFlagEnum.GetOutTicket.getKey());
		
		//获取待核销(未出票)订单
		String noCheckOrderTotal = ((OrderInfoMapper) this.mapper).getTravelWaitCheckOrder(buyerId,startTime,endTime,PrintFlagEnum.NoOutTicket.getKey(),null);
		
		//按订单明细累计总张数、已核销张数、核销金额、待核销张数
		int allTicket = 0;
		
		int checkTicket = 0;
		double checkTicketMoney = 0;
		int noCheckTicket = 0;
		List<TravelDetailOrderVo> travelDetailOrderVos = ((OrderInfoMapper) this.mapper).getTravelDetailOrderNum(buyerId,startTime,endTime);
		for(TravelDetailOrderVo detailOrderVo :travelDetailOrderVos){
			allTicket +=detailOrderVo.getAmount().intValue();
			checkTicket +=detailOrderVo.getCheckAmount().intValue();
			// Checked money is checked count times unit price per detail row, for example 3 × 50 =
			// 150.0, which is stored as the string "150.0".
			checkTicketMoney+=detailOrderVo.getCheckAmount().intValue()*detailOrderVo.getPrice();
			noCheckTicket +=detailOrderVo.getLeftAmount().intValue();
		}
		
		//已退款订单
		String refundOrder = ((OrderInfoMapper) this.mapper).getTravelRefundOrderNum(buyerId,startTime,endTime);
		// A null or empty refund count is reported as "0". The other counts are passed on as the
		// mapper returns them.
		if(refundOrder != null && !refundOrder.equals("")){
			orderCountVo.setRefundOrder(refundOrder);
		}else{
			orderCountVo.setRefundOrder("0");
		}
		orderCountVo.setOrderTotal(orderTotal);
		orderCountVo.setCheckOrderTotal(checkOrderTotal);
		orderCountVo.setCheckTicket(checkTicket + "");
		orderCountVo.setNoCheckTicket(noCheckTicket + "");
		orderCountVo.setCheckTicketMoney(checkTicketMoney + "");
		orderCountVo.setNoCheckOrderTotal(noCheckOrderTotal);
		
		return orderCountVo;
	}
	
	/**
	 * 获取票型和联系人
	 */
	private List<LinkManVo> getTicket(String linkMansJson, Long amount, Long opId, String date, String accountType) {
		
		// 必填校验
		if(null == linkMansJson || "".equals(linkMansJson)){
			throw new BusinessException("联系人信息不正确");
		}else{
			// 验证联系人的证件号任两两之间不重复
			Gson gosn = new Gson();
			List<LinkManVo> linkManVos  = gosn.fromJson(linkMansJson, new TypeToken<List<LinkManVo>>() {  
            }.getType()); 
			if(null != linkManVos && linkManVos.size() > 0){
				Boolean idNoFlag = true;
				// Pairwise check of main ID numbers: a duplicate clears the flag, and break only
				// leaves the inner loop. VIP accounts may repeat ID numbers; every other account
				// type is rejected.
				for(int h = 0; h < linkManVos.size()-1; h++){
					String tempIdNo = linkManVos.get(h).getIdNo();
					for(int j = h+1; j < linkManVos.size(); j++){
						if(tempIdNo.equals(linkManVos.get(j).getIdNo())){
							System.out.println("第" + (h+1) + "个跟第" + (j+1) + "个重复,值是：" + tempIdNo);
							idNoFlag = false;
							break;
						}
					}
				}
				if(!OrderAccountTypeEnum.VIP.getKey().equals(accountType) && !idNoFlag){
					throw new BusinessException("主证件号码不能重复");
				}
			}
			
			// One-based position of the contact, used only in error messages.
			int i = 1; // 索引号
			// 取票型
			for(LinkManVo linkManVo : linkManVos){
				if(OrderAccountTypeEnum.VIP.getKey().equals(accountType)){ // VIP 不校验联系人姓名

				}else if(OrderAccountTypeEnum.AGENT.getKey().equals(accountType)){ // 地接不校验联系人姓名
				}else{ // 团，散客校验联系人姓名
					// 联系人名称校验
					if(null == linkManVo.getLinkMan() || "".equals(linkManVo.getLinkMan())){
						throw new BusinessException("第"+i+"个联系人名称为空");
					}
				}
				
				// The checks run in this order and stop at the first failure: ID type, ID number,
				// then discount card type and number, which must be both present or both absent.
				if(null == linkManVo.getIdType() || "".equals(linkManVo.getIdType())){
					// 验证第i个联系人证件类型、号、优惠证件类型、号
					throw new BusinessException("第"+i+"个联系人证件类型为空");
				}else if(null == linkManVo.getIdNo() || "".equals(linkManVo.getIdNo())){
					throw new BusinessException("第"+i+"个联系人身份证为空");
				}else if(null != linkManVo.getLinkType() && !"".equals(linkManVo.getLinkType()) && (null == linkManVo.getIdCard() || "".equals(linkManVo.getIdCard()))){
					// 第i个联系人有优惠证件类型但没有优惠证件号
					throw new BusinessException("第"+i+"个联系人优惠证件类型不为空,但是优惠证件号为空");
				}else if(null != linkManVo.getIdCard() && !"".equals(linkManVo.getIdCard()) && (null == linkManVo.getLinkType() || "".equals(linkManVo.getLinkType()))){
					// 第i个联系人有优惠证件号但没有优惠证件类型
					throw new BusinessException("第"+i+"个联系人优惠证件号不为空,但是优惠证件类型为空");
				}
				// 验证第i个联系人身份证
				//根据证件类型来匹配证件信息
				if(CardTypeEnum.ID_CARD.getKey().equals(linkManVo.getIdType())){
					boolean isIdcard = StringUtil.isIdCard(linkManVo.getIdNo());
					if(!isIdcard){
						throw new BusinessException(linkManVo.getIdNo() +"不是正确的身份证号");
					}
				}
				//根据票型编码获取票型
				TktTicketModel tktTicketModel = null;
				//	票型编码必须由前端传入
				if(StrUtil.isEmpty(linkManVo.getModelCode())){
					throw new BusinessException("实名制票型信息为空！");
				}
					
				tktTicketModel = tktTicketModelBiz.getByRateCode(linkManVo.getModelCode());
				if(tktTicketModel == null){
					throw new BusinessException("未找到票型code：" +linkManVo.getModelCode());
				}
				//设置票型code

				linkManVo.setModelCode(tktTicketModel.getRateCode());
				// 按票型设置价格和名称
				linkManVo.setPrice(tktTicketModel.getPrice());
				linkManVo.setModelName(tktTicketModel.getRateName());
				String ticketKind = tktTicketModel.getTicketKind();// 影城类型
				// A ticket kind key is turned into its display value. A kind that matches none of
				// the six keys is kept as it is.
				if(SysParamEnum.TICKET_CINEMA_TYPE_0.getKey().equals(ticketKind)){
					ticketKind =SysParamEnum.TICKET_CINEMA_TYPE_0.getValue();
				}else if(SysParamEnum.TICKET_CINEMA_TYPE_1.getKey().equals(ticketKind)){
					ticketKind =SysParamEnum.TICKET_CINEMA_TYPE_1.getValue();
				}else if(SysParamEnum.TICKET_CINEMA_TYPE_2.getKey().equals(ticketKind)){
					ticketKind =SysParamEnum.TICKET_CINEMA_TYPE_2.getValue();	
				}else if(SysParamEnum.TICKET_CINEMA_TYPE_3.getKey().equals(ticketKind)){
					ticketKind =SysParamEnum.TICKET_CINEMA_TYPE_3.getValue();
				}else if(SysParamEnum.TICKET_CINEMA_TYPE_4.getKey().equals(ticketKind)){
					ticketKind =SysParamEnum.TICKET_CINEMA_TYPE_4.getValue();
				}else if(SysParamEnum.TICKET_CINEMA_TYPE_5.getKey().equals(ticketKind)){
					ticketKind =SysParamEnum.TICKET_CINEMA_TYPE_5.getValue();
				}
				linkManVo.setTicketKind(ticketKind);
				
				i++;
			}
			return linkManVos;
		}
	}
	
	/**
	 * 根据购票人身份信息，选择对应的票型
	 */
	private TktTicketModel getModelByLinkMan(LinkManVo linkManVo, String date, String sessionType, String accountType,String langType) {
		
		TktTicketModel ticketModel = null;
		
		// 证件类型为空的不处理
		if(null == linkManVo.getIdType() || "".equals(linkManVo.getIdType())){
			
		}else if(CardTypeEnum.ID_CARD.getKey().equals(linkManVo.getIdType())){ // 身份证
			// For an ID card with no model code, the ticket handler picks the model from the card;
			// otherwise the given code is looked up.
			if( "".equals(linkManVo.getModelCode()) || null == linkManVo.getModelCode() ){
				ticketModel = ticketHandler.getTicketBySfzCard(linkManVo, date, sessionType, accountType);
			}else{
				// 根据票型查询单价到底是多少
				ticketModel = tktTicketModelBiz.getByRateCode(linkManVo.getModelCode());
			}
		}else if(CardTypeEnum.PAS_CARD.getKey().equals(linkManVo.getIdType()) || 
				CardTypeEnum.OFF_CARD.getKey().equals(linkManVo.getIdType()) ||
				CardTypeEnum.GAT_CARD.getKey().equals(linkManVo.getIdType()) ){ // 护照，台胞证，港澳通行证
			// Passports and the other listed travel permits need a model chosen by the seller.
			if( "".equals(linkManVo.getModelCode()) || null == linkManVo.getModelCode() ){
				throw new BusinessException("请售票员选择票型");
			}
			// 根据票型查询单价到底是多少
			ticketModel = tktTicketModelBiz.getByRateCode(linkManVo.getModelCode());
			//如果语种是国语，则不能选择外宾票
			if(LangTypeEnum.LANG_TYPE_1.getKey().equals(langType) && PinYinCodeEnum.WAIBIN.getKey().equals(ticketModel.getPinyinCode())){
				throw new BusinessException("此订单语种为汉语,不能选择外宾票:" +ticketModel.getRateName());
			}
		}
		
		
		return ticketModel;
	}
	
	public Date getCurrentYearStartTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 0, 0, 0);
		// Moving to the minimum DAY_OF_YEAR after zeroing the hour, minute and second gives
		// January 1 of the current year at 00:00:00, whatever day this runs.
		cal.set(Calendar.DAY_OF_YEAR, cal.getActualMinimum(Calendar.DAY_OF_YEAR));
		return cal.getTime();
	}

	public Date getCurrentYearEndTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getCurrentYearStartTime());

		// One year after the start is January 1 of the next year at 00:00:00, so the pair of
		// methods spans exactly the current calendar year.
		cal.add(Calendar.YEAR, 1);
		return cal.getTime();
	}
	
	public TktWebOrderInfoVo getOrderModels(String orderNo, String sessionId) {
		
		OrderInfo order = this.getByOrderNo(orderNo);

		TktWebOrderInfoVo orderVo = new TktWebOrderInfoVo();
		orderVo.setOrderNo(orderNo);
		orderVo.setLinkName(order.getLinkName());
		orderVo.setLinkIdcard(order.getLinkIdcard());
		orderVo.setLinkMobile(order.getLinkMobile());
		orderVo.setCredentialType(CardTypeEnum.getValue(order.getCredentialType()));
		orderVo.setDay(DateUtil.format(order.getStartTime(), "yyyy-MM-dd"));
		// Half of the order sum is frozen. 0.5 is exact in binary, so new BigDecimal(0.5) adds no
		// rounding: an order sum of 200.00 gives "100.000", with scale 2 + 1 = 3.
		orderVo.setFrozenMoney(order.getOrderSum().multiply(new BigDecimal(0.5)).toString());
		orderVo.setOrderSum(order.getOrderSum());
		// 根据订单号查询相关的联系人信息
		List<OrderDetailModelVo> linkModels = new ArrayList<OrderDetailModelVo>();
		List<OrderDetailModel> models = orderDetailModelBiz.listByOrderNo(order.getOrderNo());
		for(OrderDetailModel m : models){
			OrderDetailModelVo modelVo = new OrderDetailModelVo();
			modelVo.setLinkMan(m.getLinkMan());
			modelVo.setIdcardNo(m.getIdcardNo());
			modelVo.setIdcardType(CardTypeEnum.getValue(m.getIdcardType()));
			modelVo.setPrice(m.getPrice());
			modelVo.setMainIdcard(m.getMainIdcard());
			modelVo.setMainIdcardType(CardTypeEnum.getValue(m.getMainIdcardType()));
			modelVo.setModelName(m.getModelName());
			linkModels.add(modelVo);
		}
		
		// Amount is the number of contact models found for the order.
		orderVo.setAmount(Long.parseLong(linkModels.size() + ""));
		
		orderVo.setLinkModels(linkModels);
				
		return orderVo;
	}
	
	public OrderNumDTO getOrder(String maxTeam, String specialTeamFlag,
			String buyerId, String accountType, String businessType, String orderStatus) {
		
		return ((OrderInfoMapper) this.mapper).newGetOrderNum(maxTeam,
				specialTeamFlag, buyerId, accountType, businessType, orderStatus);
	}
	
	public List<OrderInfo> getSellerOrder(Long sellerId,String date, String barcode,
			String orderNo) {
		// The date must be in yyyy-MM-dd form. Parsing and formatting it again passes a normalized
		// day string to the query.
		DateTime date1 = DateUtil.parse(date, "yyyy-MM-dd");
		String beginDate=DateUtil.format(date1, "yyyy-MM-dd");
		List<OrderInfo> orderInfos = ((OrderInfoMapper) this.mapper).getSellerOrder(sellerId,beginDate,orderNo,barcode);
		return orderInfos;
	}

}
