/*
 * Group orders at the ticket window: appointment orders are booked, turned into paid reception
 * orders, entered by hand as manual ticket orders, edited and deleted; lists, detail views, ticket
 * faces and sales and settlement figures are served. Every write builds an OrderInfo header, then
 * per ticket line an OrderDetail with an OrderTicket check row and an OrderDetailTeam price row,
 * plus an OrderInfoTeam guide row. Lecturer choices add LecturerOrder rows and move lecturer day
 * stock. Reception and manual orders also get a PayOrderDO whose number links payment, and
 * reception saves can park a ticket payload in Redis under that number. Line prices come from the
 * ticket model unless the travel customer's nature is "1", when matching agreed prices replace
 * them.
 */
package com.belvenix.order.biz;

import com.belvenix.admin.biz.GuideBiz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.Guide;
import com.belvenix.admin.entity.TravelAgreedPrice;
import com.belvenix.admin.entity.TravelTypePrice;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.ConfirmStatusEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.OrderTypeEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SaleTypeEnum;
import com.belvenix.common.enums.order.TicketClassEnum;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pwb.CheckStatusEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.user.UserAccTypeEnum;
import com.belvenix.common.util.Assert;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.common.util.MathUtils;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.entity.Entity;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.order.PrintContentBiz;
import com.belvenix.order.dao.OrderInfoTeamMapper;
import com.belvenix.order.dto.LinkManDTO;
import com.belvenix.order.dto.OrderParamDTO;
import com.belvenix.order.dto.TicketDTO;
import com.belvenix.order.entity.LecturerOrder;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderDetailTeam;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderTicket;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.entity.PrintContent;
import com.belvenix.order.factory.OrderFactory;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.util.MoneryUtil;
import com.belvenix.product.lecturer.biz.LecturerChargeBiz;
import com.belvenix.product.lecturer.biz.LecturerInfoBiz;
import com.belvenix.product.lecturer.entity.LecturerCharge;
import com.belvenix.product.lecturer.entity.LecturerInfo;
import com.belvenix.product.tktstock.biz.TktStockDayBiz;
import com.belvenix.product.tktstock.biz.TktStockModelBiz;
import com.belvenix.product.tktstock.entity.TktStockDay;
import com.belvenix.pwb.biz.TktBalanceInfoBiz;
import com.belvenix.pwb.biz.TktDiscountAreaBiz;
import com.belvenix.pwb.biz.TktModelParamBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.dto.AppointmentOrderDto;
import com.belvenix.pwb.dto.DaySalesDto;
import com.belvenix.pwb.dto.FindReceptionOrderDto;
import com.belvenix.pwb.dto.LecturerInfoDto;
import com.belvenix.pwb.dto.LinkManDto;
import com.belvenix.pwb.dto.OrderDetailDto;
import com.belvenix.pwb.dto.ReceptionOrderDetailDto;
import com.belvenix.pwb.dto.ReceptionOrderDto;
import com.belvenix.pwb.dto.SettlementDto;
import com.belvenix.pwb.dto.TktDiscountAreaDto;
import com.belvenix.pwb.dto.TktFindOrderDto;
import com.belvenix.pwb.entity.OrderInfoTeam;
import com.belvenix.pwb.entity.TktBalanceInfo;
import com.belvenix.pwb.entity.TktModelParam;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.vo.TradeBarcodeVo;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.usercenter.biz.TravelAgreedPriceBiz;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.belvenix.usercenter.biz.TravelTypePriceBiz;
import com.belvenix.usercenter.entity.TravelInfo;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

/**
 * BaseBiz over OrderInfoTeamMapper supplies mapper, list, selectOne, save, update and delete for
 * OrderInfoTeam rows. The injected services below write the header, line, check, price, lecturer,
 * stock and pay tables that each order flow touches.
 */
@Service("orderInfoTeamBiz")
public class OrderInfoTeamBiz extends BaseBiz<OrderInfoTeamMapper,OrderInfoTeam,Long> {

	private static final Logger log = LoggerFactory.getLogger(OrderInfoTeamBiz.class);
	@Autowired
    OrderInfoBiz orderInfoBiz;
    @Autowired
    TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    OrderDetailBiz orderDetailBiz;
    @Autowired
    OrderOptLogBiz orderOptLogBiz;
    @Autowired
    GuideBiz guideBiz;
    @Autowired
    TravelInfoBiz travelInfoBiz;
    @Autowired
    UserHelper userHelper;
    @Autowired
	private OrderDetailTeamBiz orderDetailTeamBiz;
    /**
     * This service injected into itself as a Spring bean. Team rows are read and written both
     * through it (selectOne, update, save) and through the inherited this and mapper calls.
     */
    @Autowired
	private OrderInfoTeamBiz orderInfoTeamBiz;
	@Autowired
	private OrderFactory orderFactory;
	@Autowired
	private PayOrderBiz payOrderBiz;
	/**
	 * Redis holds two kinds of keys here: the ticket payload stored under a pay order number with
	 * a 7200-second expiry, and the per-order print-request counter used by printOrder.
	 */
	@Autowired
	private RedisTemplate redisTemplate;
	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;
	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;
	@Autowired
	private TktPosBiz tktPosBiz;
	@Autowired
	private TicketHandler ticketHandler;
	@Autowired
	private LecturerChargeBiz lecturerChargeBiz;
	@Autowired
	private LecturerOrderBiz lecturerOrderBiz;
	@Autowired
	private TravelAgreedPriceBiz travelAgreedPriceBiz;
	@Autowired
	private TravelTypePriceBiz travelTypePriceBiz;
	@Autowired
	private OrderTicketBiz orderTicketBiz;
	@Autowired
	private LecturerInfoBiz lecturerInfoBiz;
	/**
	 * Day stock rows keyed by model id and day. Lecturer bookings adjust orderStock, useStock and
	 * leftStock on them directly, and stock-flagged ticket models are validated and returned
	 * through validAndOffDayStock and returnDayStock.
	 */
	@Autowired
	private TktStockDayBiz tktStockDayBiz;
	@Autowired
	private TktDiscountAreaBiz tktDiscountAreaBiz;
	@Autowired
	private TktParkZoneBiz tktParkZoneBiz;
	@Autowired
	private UserInfoBiz userInfoBiz;
	@Autowired
	private TktStockModelBiz tktStockModelBiz;
	@Autowired
	private UserSupplierBiz userSupplierBiz;
	/**
	 * System parameters read here: ticketPayOverDue (minutes until an unpaid reception order
	 * expires) and the PAY_NOTIFY_MQFLAG switch that decides whether a Redis ticket payload is
	 * written.
	 */
	@Autowired
	private SysParamBiz sysParamBiz;
	@Autowired
	private OrderHandler orderHandler;
	@Autowired
	private TktModelParamBiz tktModelParamBiz;
	@Autowired
	private PwOrderFactory pwOrderFactory;
	@Autowired
	private TktStoInvaldBiz tktStoInvaldBiz;
	@Autowired
	private TktBalanceInfoBiz tktBalanceInfoBiz;
	@Autowired
	private PrintContentBiz printContentBiz;
    /**
     * 预约订单查询列表
     */
	public List<AppointmentOrderDto> appointmentOrderList(TktFindOrderDto tktFindOrderDto){
		// Turns the 1-based page number into a row offset: page 3 with pageSize 10 becomes 20. A
		// given order number resets the offset to 0, so a search by number always starts at the
		// first row. The filter object is changed in place.
		tktFindOrderDto.setCurrPage((tktFindOrderDto.getCurrPage()-1)*(tktFindOrderDto.getPageSize()));
		if(null != tktFindOrderDto.getOrderNo()){
			tktFindOrderDto.setCurrPage(0);
		}
		// Each order row then costs one detail query plus one check-row query per line, so the
		// page size bounds the number of database calls.
		List<AppointmentOrderDto> appointmentOrderDtos = mapper.selectAppointmentOrderList(tktFindOrderDto);
		for (AppointmentOrderDto appointmentOrderDto : appointmentOrderDtos) {
			List<ReceptionOrderDetailDto> receptionOrderDetailDtos = mapper.selectReceptionOrderDetailList(appointmentOrderDto.getOrderNo());
			for (ReceptionOrderDetailDto receptionOrderDetailDto : receptionOrderDetailDtos) {
				OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(receptionOrderDetailDto.getOrderDetailNo());
				// usePeople is the per-ticket checkNum from the line's OrderTicket row, not
				// multiplied by the ticket count as queryTeamReceptionOrder does.
				receptionOrderDetailDto.setUsePeople(byOrderDetailNo.getCheckNum()) ;
				// The detail number is needed only for the lookup above and is blanked so it is
				// not returned to the caller.
				receptionOrderDetailDto.setOrderDetailNo(null);
			}
			appointmentOrderDto.setReceptionOrderDetailDtos(receptionOrderDetailDtos);
		}
		return appointmentOrderDtos;
	}

	/**
	 * 接待订单查询列表
	 */
	public List<AppointmentOrderDto> receptionOrderList(TktFindOrderDto tktFindOrderDto){
		// Same paging and detail filling as appointmentOrderList; only the order rows come from
		// selectReceptionOrderList.
		tktFindOrderDto.setCurrPage((tktFindOrderDto.getCurrPage()-1)*(tktFindOrderDto.getPageSize()));
		if(null != tktFindOrderDto.getOrderNo()){
			tktFindOrderDto.setCurrPage(0);
		}
		List<AppointmentOrderDto> appointmentOrderDtos = mapper.selectReceptionOrderList(tktFindOrderDto);
		for (AppointmentOrderDto appointmentOrderDto : appointmentOrderDtos) {
			List<ReceptionOrderDetailDto> receptionOrderDetailDtos = mapper.selectReceptionOrderDetailList(appointmentOrderDto.getOrderNo());
			for (ReceptionOrderDetailDto receptionOrderDetailDto : receptionOrderDetailDtos) {
				OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(receptionOrderDetailDto.getOrderDetailNo());
				receptionOrderDetailDto.setUsePeople(byOrderDetailNo.getCheckNum()) ;
				receptionOrderDetailDto.setOrderDetailNo(null);
			}
			appointmentOrderDto.setReceptionOrderDetailDtos(receptionOrderDetailDtos);
		}
		return appointmentOrderDtos;
	}

	/**
	 * 预约订单查询列表分页
	 */
	public Integer appointmentOrderListCount(TktFindOrderDto tktFindOrderDto){
		// The filter is passed as given. The list method rewrites currPage into an offset on the
		// same object, so reusing one object for both calls carries that offset into the count.
		return mapper.selectAppointmentOrderListCount(tktFindOrderDto);
	}


	/**
	 * 接待订单查询列表
	 */
	public Integer receptionOrderListCount(TktFindOrderDto tktFindOrderDto){
		// Counterpart of appointmentOrderListCount for reception orders; the same note on a shared
		// filter object applies.
		return mapper.selectReceptionOrderListCount(tktFindOrderDto);
	}

	/**
	 * 保存预约订单
	 */
	@Transactional
	public void saveAppointmentOrder(AppointmentOrderDto appointmentOrderDto){
		// Writes run in one transaction in this order: header (status YU_YUE, sum from resolved
		// prices), team row, detail lines with their check rows, line price rows, then lecturer
		// rows. The header must come first because every later row takes its id and order number.
		OrderInfo orderInfo = saveOrderInfo(appointmentOrderDto,appointmentOrderDto.getOrderDetailDto(),appointmentOrderDto.getAmount(),appointmentOrderDto.getRemark()
				,appointmentOrderDto.getStartTime(),appointmentOrderDto.getLinkman(),appointmentOrderDto.getTelephone(),appointmentOrderDto.getTravelId(),appointmentOrderDto.getGuideNo());
		saveOrderInfoTeam(orderInfo,appointmentOrderDto.getGuideId(),appointmentOrderDto.getAreaCode(),appointmentOrderDto.getAreaName(),appointmentOrderDto.getAmount()
				,appointmentOrderDto.getAnnouncer(),appointmentOrderDto.getRemark(),appointmentOrderDto.getAppointmentTime(),appointmentOrderDto.getTravelNo());
		// saveOrderDetail stores usePeople undivided as checkNum and rejects mixed print model
		// types before any line is saved.
		List<OrderDetail> orderDetails =saveOrderDetail(appointmentOrderDto.getOrderDetailDto(),orderInfo);
		saveOrderDetailTeam(orderDetails,orderInfo);
		// Lecturer rows are passed a null order number, so saveLecturerOrder takes stock as new
		// bookings; because the header status is YU_YUE, the units go to orderStock rather than
		// useStock.
		if(null != appointmentOrderDto.getLecturerInfoDtos() && appointmentOrderDto.getLecturerInfoDtos().size()>0){
			saveLecturerOrder(orderInfo,appointmentOrderDto.getLecturerInfoDtos(),appointmentOrderDto.getPosCode(),null);
		}
		// The operation log is written last, after every row exists, and records the buyer id as
		// the actor.
		orderOptLogBiz.saveOrderOptLogNew("预约成功",orderInfo,null,"订单"+orderInfo.getOrderNo()+"预约成功",orderInfo.getBuyerId(),false);
	}

	/**
	 * 查询单个预约订单
	 */
	public List<AppointmentOrderDto> partAppointmentOrder(String orderNo){
		// Builds the appointment edit/detail view: header rows from selectpartOrderList, one DTO
		// per line enriched from its ticket model, and the lecturer list. Only the first header
		// row receives the lines and lecturers.
		TktFindOrderDto tktFindOrderDto = new TktFindOrderDto();
		tktFindOrderDto.setOrderNo(orderNo);
		List<AppointmentOrderDto> appointmentOrderDtos = mapper.selectpartOrderList(tktFindOrderDto);
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderNo);
		List<OrderDetailDto>orderDetailVos = new ArrayList<OrderDetailDto>();
		for (OrderDetail orderDetail : orderDetails) {
			TktTicketModel tktTicketModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
			// The line amount shown here is not the ordered amount but the number of the line's
			// trade barcodes whose printType equals BASE_STATUS_FALSE. For example 5 barcodes with
			// 2 of them in that state give amount 2.
			List<TktTradeBarcode> byOrderDetailId = tktTradeBarcodeBiz.getByOrderDetailId(orderDetail.getId());
			long amount = 0l;
			for (TktTradeBarcode tktTradeBarcode : byOrderDetailId) {
				if(SysParamEnum.BASE_STATUS_FALSE.getKey().equals(tktTradeBarcode.getPrintType())){
					amount = amount+1;
				}
			}
			OrderDetailDto orderDetailDto = new OrderDetailDto();
			orderDetailDto.setAmount(amount);
			OrderDetailTeam orderDetailTeam = new OrderDetailTeam();
			orderDetailTeam.setOrderDetailNo(orderDetail.getOrderDetailNo());
			// price is the ticket model's list price and discountPrice the price stored on the
			// line, so the view shows both the standard and the charged price.
			orderDetailDto.setPrice(tktTicketModel.getPrice());
			orderDetailDto.setDiscountPrice(orderDetail.getPrice());
			orderDetailDto.setRemark(tktTicketModel.getRemark());
			orderDetailDto.setTicketKind(tktTicketModel.getTicketKind());
			orderDetailDto.setRateName(tktTicketModel.getRateName());
			orderDetailDto.setRateCode(orderDetail.getModelCode());
			orderDetailDto.setShowPrice(tktTicketModel.getPriceShow());
			orderDetailDto.setId(tktTicketModel.getId());
			orderDetailDto.setTicketClassStr(TicketClassEnum.getValue(tktTicketModel.getTicketClass()));
			orderDetailDto.setTicketClass(tktTicketModel.getTicketClass());
			orderDetailDto.setTicketKindStr(XTicketKindEnum.getValue(tktTicketModel.getTicketKind()));
			orderDetailDto.setMaxUsePeople(tktTicketModel.getMaxUsePeople().longValue());
			orderDetailDto.setMinUsePeople(tktTicketModel.getMinUsePeople().longValue());
			orderDetailDto.setSaleLimit(tktTicketModel.getSaleLimit());
			orderDetailDto.setDiscountFlag(tktTicketModel.getDiscountFlag());
			orderDetailDto.setSaleRegIdcard(tktTicketModel.getSaleRegIdcard());
			if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktTicketModel.getDiscountFlag())){
				// discountPercentage is stored as text and parsed with Long.parseLong, so a
				// non-numeric value throws NumberFormatException; only models whose discountFlag
				// is true reach this parse.
				orderDetailDto.setDiscountPercentage(Long.parseLong(tktTicketModel.getDiscountPercentage()));
				List<TktDiscountAreaDto> byTicketId = tktDiscountAreaBiz.getTicketAreaCode(tktTicketModel.getId());
				orderDetailDto.setTktDiscountAreas(byTicketId);
			}
			orderDetailDto.setPrintModelId(tktTicketModel.getPrintModelId());
			orderDetailDto.setSkPrintModelId(tktTicketModel.getSinglePrintModelId());
			orderDetailDto.setTdPrintModelId(tktTicketModel.getTeamPrintModelId());
			orderDetailDto.setDsPrintModelId(tktTicketModel.getElectricityPrintModelId());
			// printModelType is also stored as text and parsed the same way for every line, so
			// each model needs a numeric value here.
			orderDetailDto.setJddPrintModelId(Long.parseLong(tktTicketModel.getPrintModelType()));
			orderDetailDto.setCountType(tktTicketModel.getCountType());
			orderDetailDto.setModifyFlag(tktTicketModel.getModifyFlag());

			// Quantity limits are copied only when the model's saleLimit is true; otherwise maxNum
			// and minNum stay unset in this view.
			if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktTicketModel.getSaleLimit())){
				orderDetailDto.setMaxNum(tktTicketModel.getMaxNum());
				orderDetailDto.setMinNum(tktTicketModel.getMinNum());
			}
			OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(orderDetail.getOrderDetailNo());
			if(null != byOrderDetailNo){
				// usePeople is checkNum times the barcode count computed above: checkNum 10 and 2
				// such barcodes give 20. Without a check row usePeople stays unset.
				orderDetailDto.setUsePeople(byOrderDetailNo.getCheckNum() * (amount)) ;
			}
			orderDetailVos.add(orderDetailDto);
		}
		List<LecturerInfoDto> lecturerInfoDtos = new ArrayList<LecturerInfoDto>();
		List<LecturerOrder> lecturerOrders = lecturerOrderBiz.getByOrderNo(orderNo);
		// Each lecturer row is shown with its charge rule id and the charge rule's lecturer name,
		// one extra lookup per row.
		for (LecturerOrder lecturerOrder : lecturerOrders) {
			LecturerInfoDto lecturerInfoDto = new LecturerInfoDto();
			lecturerInfoDto.setLecturerId(lecturerOrder.getLecturerId());
			lecturerInfoDto.setLecturerName(lecturerOrder.getLecturerName());
			lecturerInfoDto.setPrice(lecturerOrder.getPrice());
			lecturerInfoDto.setLecturerChargeId(lecturerOrder.getChargeRuleId());
			LecturerCharge lecturerCharge = lecturerChargeBiz.get(lecturerOrder.getChargeRuleId());
			lecturerInfoDto.setLecturerChargeName(lecturerCharge.getLecturerName());
			lecturerInfoDtos.add(lecturerInfoDto);
		}

        if(appointmentOrderDtos.size()> 0 && appointmentOrderDtos!= null) {
			appointmentOrderDtos.get(0).setOrderDetailDto(orderDetailVos);
			appointmentOrderDtos.get(0).setLecturerInfoDtos(lecturerInfoDtos);
        }
		return appointmentOrderDtos;
	}
    /**
     * 修改查询单个预约订单
     */
    public List<AppointmentOrderDto> updateAppointmentOrder(String orderNo){
        // Like partAppointmentOrder but aimed at editing: header rows come from
        // selectAppointmentOrderList with only the order number set, and line amounts are the
        // ordered amounts rather than barcode counts.
        TktFindOrderDto tktFindOrderDto = new TktFindOrderDto();
        tktFindOrderDto.setOrderNo(orderNo);
        List<AppointmentOrderDto> appointmentOrderDtos = mapper.selectAppointmentOrderList(tktFindOrderDto);
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderNo);
        List<OrderDetailDto>orderDetailVos = new ArrayList<OrderDetailDto>();
        for (OrderDetail orderDetail : orderDetails) {
            TktTicketModel tktTicketModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
            OrderDetailDto orderDetailDto = new OrderDetailDto();
            // The stored ordered amount is used here, so the edit form starts from what was
            // booked.
            orderDetailDto.setAmount(orderDetail.getAmount());
			OrderDetailTeam orderDetailTeam = new OrderDetailTeam();
			orderDetailTeam.setOrderDetailNo(orderDetail.getOrderDetailNo());
			orderDetailDto.setPrice(tktTicketModel.getPrice());
			orderDetailDto.setDiscountPrice(orderDetail.getPrice());
			orderDetailDto.setRemark(tktTicketModel.getRemark());
			orderDetailDto.setTicketKind(tktTicketModel.getTicketKind());
			orderDetailDto.setRateName(tktTicketModel.getRateName());
			orderDetailDto.setRateCode(orderDetail.getModelCode());
			orderDetailDto.setShowPrice(tktTicketModel.getPriceShow());
			orderDetailDto.setId(tktTicketModel.getId());
			orderDetailDto.setTicketClassStr(TicketClassEnum.getValue(tktTicketModel.getTicketClass()));
			orderDetailDto.setTicketClass(tktTicketModel.getTicketClass());
			orderDetailDto.setTicketKindStr(XTicketKindEnum.getValue(tktTicketModel.getTicketKind()));
			orderDetailDto.setMaxUsePeople(tktTicketModel.getMaxUsePeople().longValue());
			// maxNum and minNum are copied unconditionally and again below under saleLimit, so in
			// this view they are always filled from the model.
			orderDetailDto.setMaxNum(tktTicketModel.getMaxNum());
			orderDetailDto.setMinNum(tktTicketModel.getMinNum());
			orderDetailDto.setMinUsePeople(tktTicketModel.getMinUsePeople().longValue());
			orderDetailDto.setSaleLimit(tktTicketModel.getSaleLimit());
			orderDetailDto.setDiscountFlag(tktTicketModel.getDiscountFlag());
			orderDetailDto.setSaleRegIdcard(tktTicketModel.getSaleRegIdcard());
			if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktTicketModel.getDiscountFlag())){
				orderDetailDto.setDiscountPercentage(Long.parseLong(tktTicketModel.getDiscountPercentage()));
				List<TktDiscountAreaDto> byTicketId = tktDiscountAreaBiz.getTicketAreaCode(tktTicketModel.getId());
				orderDetailDto.setTktDiscountAreas(byTicketId);
			}
			orderDetailDto.setPrintModelId(tktTicketModel.getPrintModelId());
			orderDetailDto.setSkPrintModelId(tktTicketModel.getSinglePrintModelId());
			orderDetailDto.setTdPrintModelId(tktTicketModel.getTeamPrintModelId());
			orderDetailDto.setDsPrintModelId(tktTicketModel.getElectricityPrintModelId());
			orderDetailDto.setJddPrintModelId(Long.parseLong(tktTicketModel.getPrintModelType()));
			orderDetailDto.setCountType(tktTicketModel.getCountType());
			orderDetailDto.setModifyFlag(tktTicketModel.getModifyFlag());
			if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktTicketModel.getSaleLimit())){
				orderDetailDto.setMaxNum(tktTicketModel.getMaxNum());
				orderDetailDto.setMinNum(tktTicketModel.getMinNum());
			}
			OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(orderDetail.getOrderDetailNo());
			if(null != byOrderDetailNo){
            // usePeople is the stored per-line checkNum as is, without multiplying by the amount
            // as partAppointmentOrder does.
            orderDetailDto.setUsePeople(byOrderDetailNo.getCheckNum()) ;
			}
            orderDetailVos.add(orderDetailDto);
        }
        List<LecturerInfoDto> lecturerInfoDtos = new ArrayList<LecturerInfoDto>();
        List<LecturerOrder> lecturerOrders = lecturerOrderBiz.getByOrderNo(orderNo);
        for (LecturerOrder lecturerOrder : lecturerOrders) {
            LecturerInfoDto lecturerInfoDto = new LecturerInfoDto();
            lecturerInfoDto.setLecturerId(lecturerOrder.getLecturerId());
            lecturerInfoDto.setLecturerName(lecturerOrder.getLecturerName());
            lecturerInfoDto.setPrice(lecturerOrder.getPrice());
            lecturerInfoDto.setLecturerChargeId(lecturerOrder.getChargeRuleId());
            LecturerCharge lecturerCharge = lecturerChargeBiz.get(lecturerOrder.getChargeRuleId());
            lecturerInfoDto.setLecturerChargeName(lecturerCharge.getLecturerName());
            lecturerInfoDtos.add(lecturerInfoDto);
        }
        if(appointmentOrderDtos.size()> 0 && appointmentOrderDtos!= null) {
            appointmentOrderDtos.get(0).setOrderDetailDto(orderDetailVos);
            appointmentOrderDtos.get(0).setLecturerInfoDtos(lecturerInfoDtos);
        }
        return appointmentOrderDtos;
    }

	/**
	 * 保存修改预约订单
	 */
	@Transactional
	public void saveUpdateAppointmentOrder(AppointmentOrderDto appointmentOrderDto){
		// Edits an existing appointment: header fields are overwritten, the team row is updated,
		// every line is deleted and rebuilt, and lecturer bookings are released on the old day and
		// taken again on the new start time.
		OrderInfo orderInfo = orderInfoBiz.getByOrderNo(appointmentOrderDto.getOrderNo());
		if(orderInfo == null){
			 throw new BusinessException("订单信息有误,修改失败");
		}
		Date bookedDay = orderInfo.getStartTime();
		orderInfo.setBuyerId(appointmentOrderDto.getTravelId())
				 .setBuyerName(appointmentOrderDto.getTravelName())
				 .setLinkName(appointmentOrderDto.getLinkman())
				 .setRemark(appointmentOrderDto.getRemark())
				 .setStartTime(appointmentOrderDto.getStartTime())
				 .setOrderInfo("预约订单")
				 .setLinkMobile(appointmentOrderDto.getTelephone());
		orderInfoBiz.update(orderInfo);
		OrderInfoTeam s = new OrderInfoTeam();
		s.setOrderNo(orderInfo.getOrderNo());
		// The team row is found by order number through the bean reference and updated with the
		// new guide, area and travel number; guiderNum is fixed to "1".
		OrderInfoTeam orderInfoTeam = orderInfoTeamBiz.selectOne(s);
        orderInfoTeam.setGuideId(appointmentOrderDto.getGuideId());
        orderInfoTeam.setGuideName(appointmentOrderDto.getGuideName());
		orderInfoTeam.setGuiderNum("1");
		orderInfoTeam.setAreaCode(appointmentOrderDto.getAreaCode());
		orderInfoTeam.setOriginAddr(appointmentOrderDto.getAreaName());
		orderInfoTeam.setTravelNo(appointmentOrderDto.getTravelNo());
		orderInfoTeamBiz.update(orderInfoTeam);
		 List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(appointmentOrderDto.getOrderNo());
		 // Each old line is removed together with its price row (found by detail id) and its check
		 // row (found by detail number) before the new lines are written.
		 for (OrderDetail orderDetail : orderDetails) {
			 orderDetailBiz.deleteById(orderDetail.getId());
			 OrderDetailTeam orderDetailTeam = new OrderDetailTeam();
			 orderDetailTeam.setOrderDetailId(orderDetail.getId());
			 OrderDetailTeam orderDetailTeam1 = orderDetailTeamBiz.selectOne(orderDetailTeam);
			 orderDetailTeamBiz.deleteById(orderDetailTeam1.getId());
			 OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(orderDetail.getOrderDetailNo());
			 orderTicketBiz.deleteById(byOrderDetailNo.getId());
		 }
		// New lines get detail numbers built from the same order number and index, which is why
		// the old lines are removed first.
		List<OrderDetail> orderDetailList =saveOrderDetail(appointmentOrderDto.getOrderDetailDto(),orderInfo);
		saveOrderDetailTeam(orderDetailList,orderInfo);
		List<LecturerOrder> lecturerOrders = lecturerOrderBiz.getByOrderNo(appointmentOrderDto.getOrderNo());
		// Every existing lecturer row gives back one unit on the old booking day: orderStock goes
		// down by 1 and leftStock up by 1, e.g. 3 and 7 become 2 and 8. Rows whose lecturer has no
		// stock flag "T" are only deleted.
		for (LecturerOrder lecturerOrder : lecturerOrders) {
			LecturerInfo lecturerInfo = lecturerInfoBiz.get(lecturerOrder.getLecturerId());
			if("T".equals(lecturerInfo.getStockFlag())){
				TktStockDay tktStockDay = new TktStockDay();
				tktStockDay.setModelId(lecturerInfo.getModelId());
				// The stock day is the day the lecturer was booked for, the order's start time
				// before this edit.
				tktStockDay.setDay(bookedDay);
				List<TktStockDay> list = tktStockDayBiz.list(tktStockDay);
				Assert.isFalse(null != list && list.size() > 0, "讲解员库存异常!");
				TktStockDay t = list.get(0);
				t.setOrderStock(t.getOrderStock() - 1L);
				t.setLeftStock(t.getLeftStock() + 1L);
				tktStockDayBiz.update(t);
			}
			 lecturerOrderBiz.delete(lecturerOrder);
		 }
		// Re-booking happens after the release so a lecturer kept on the order can reuse the unit
		// just freed; the new units are taken on the updated start time.
		if(null != appointmentOrderDto.getLecturerInfoDtos() && appointmentOrderDto.getLecturerInfoDtos().size()>0){
			saveLecturerOrder(orderInfo,appointmentOrderDto.getLecturerInfoDtos(),appointmentOrderDto.getPosCode(),null);
		}
		orderOptLogBiz.saveOrderOptLogNew("预约订单修改成功",orderInfo,null,"订单"+orderInfo.getOrderNo()+"预约订单修改成功",orderInfo.getBuyerId(),false);
	}

	/**
	 * 保存删除预约订单
	 */
	@Transactional
    public void deleteAppointmentOrder(String orderNo){
		// Deletes an appointment: team rows, header, lines with their price and check rows, and
		// lecturer rows with their stock given back. A missing header stops the call before any
		// delete.
		OrderInfo orderInfo = orderInfoBiz.getByOrderNo(orderNo);
		if(orderInfo == null){
			throw new BusinessException("订单信息有误,请核对定订单号");
		}
		OrderInfoTeam s = new OrderInfoTeam();
		s.setOrderNo(orderInfo.getOrderNo());
		List<OrderInfoTeam> select = mapper.select(s);
		for (OrderInfoTeam orderInfoTeam : select) {
			this.delete(orderInfoTeam);
		}
		// orderInfo stays in memory after its row is deleted; its start time and number are still
		// used below for the stock day and the log.
		orderInfoBiz.delete(orderInfo);
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderNo);
		for (OrderDetail orderDetail : orderDetails) {
			OrderDetailTeam o = new OrderDetailTeam();
			o.setOrderDetailNo(orderDetail.getOrderDetailNo());
			// Each line's price row is found by detail number; a check row is deleted only if one
			// exists.
			OrderDetailTeam orderDetailTeam = orderDetailTeamBiz.selectOne(o);
			orderDetailTeamBiz.delete(orderDetailTeam);
			orderDetailBiz.delete(orderDetail);
			OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(orderDetail.getOrderDetailNo());
			if(null != byOrderDetailNo){
				orderTicketBiz.deleteById(byOrderDetailNo.getId());
			}
		}
		List<LecturerOrder> lecturerOrders = lecturerOrderBiz.getByOrderNo(orderNo);
		// Each lecturer row with stock flag "T" returns one unit on the order's start day, moving
		// it from orderStock to leftStock, before the lecturer row is deleted.
		for (LecturerOrder lecturerOrder : lecturerOrders) {
			LecturerInfo lecturerInfo = lecturerInfoBiz.get(lecturerOrder.getLecturerId());
			if("T".equals(lecturerInfo.getStockFlag())){
				TktStockDay tktStockDay = new TktStockDay();
				tktStockDay.setModelId(lecturerInfo.getModelId());
				tktStockDay.setDay(orderInfo.getStartTime());
				List<TktStockDay> list = tktStockDayBiz.list(tktStockDay);
				Assert.isFalse(null != list && list.size() > 0, "讲解员库存异常!");
				TktStockDay t = list.get(0);
				t.setOrderStock(t.getOrderStock() - 1L);
				t.setLeftStock(t.getLeftStock() + 1L);
				tktStockDayBiz.update(t);
			}
			lecturerOrderBiz.delete(lecturerOrder);
		}
		orderOptLogBiz.saveOrderOptLogNew("预约订单删除成功",orderInfo,null,"订单"+orderInfo.getOrderNo()+"预约订单删除成功",orderInfo.getBuyerId(),false);
	}

    /**
     * 保存接待订单
     */
	@Transactional
	public Map saveReceptiontmentOrder(ReceptionOrderDto receptionOrderDto){
		// saveReceptionOrderInfo writes header, lines, team row and pay order; lecturer rows are
		// added afterwards. Their charges are already in the header sum computed there.
		OrderInfo orderInfo = saveReceptionOrderInfo(receptionOrderDto);
		if(null != receptionOrderDto.getLecturerInfoDtos() && receptionOrderDto.getLecturerInfoDtos().size()>0){
			// The appointment order number is passed so saveLecturerOrder can count lecturers
			// already booked under that appointment and only take extra units from leftStock.
			saveLecturerOrder(orderInfo,receptionOrderDto.getLecturerInfoDtos(),receptionOrderDto.getPosCode(),receptionOrderDto.getOrderNo());
		}
		// When the reception comes from an appointment, the appointment header is marked with
		// CHECK_STATUS_YES; an unknown number is ignored.
		if(null != receptionOrderDto.getOrderNo()){
			OrderInfo byOrderNo = orderInfoBiz.getByOrderNo(receptionOrderDto.getOrderNo());
			if(null != byOrderNo){
				byOrderNo.setCheckStatus(CheckStatusEnum.CHECK_STATUS_YES.getKey() + "");
				orderInfoBiz.update(byOrderNo);
			}
		}
		String paramValue = sysParamBiz.getParamValue("ticketPayOverDue");
		log.info("订单支付过期时间:{}",paramValue);
		// The pay deadline is the new order's createTime plus ticketPayOverDue minutes: a value of
		// 15 sets it 15 minutes after creation. The parameter must parse as an integer.
		orderHandler.saveOrderOperate(orderInfo.getOrderNo(),"0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(sysParamBiz.getParamValue("ticketPayOverDue"))));
		orderOptLogBiz.saveOrderOptLogNew("接待订单", orderInfo,null,"订单"+orderInfo.getOrderNo()+"下单成功",orderInfo.getBuyerId(),false);
		// The caller gets the pay order number, the amount to pay (order sum including lecturer
		// charges) and the new order number.
		Map map= new HashMap();
		map.put("payOrderNo",orderInfo.getPayOrderNo());
		map.put("paySum",orderInfo.getOrderSum());
		map.put("orderNo",orderInfo.getOrderNo());
		// Optional print content is stored against the new order's id.
		if(null != receptionOrderDto.getPrintCheck()){
			PrintContent printContent = new PrintContent();
			printContent.setContent(receptionOrderDto.getPrintCheck());
			printContent.setOrderId(orderInfo.getId());
			printContentBiz.save(printContent);
		}
		return map;
	}

	/**
	 * 手工票单录保存
	 */
	@Transactional
	public Map saveManualTicketOrder(ReceptionOrderDto receptionOrderDto){
		// Manual entry of tickets already sold: a team row and line price rows are written only
		// when a travel customer id is given; without it the order is a plain window order.
		OrderInfo orderInfo = saveManualTicketOrderInfo(receptionOrderDto);
		if(null != receptionOrderDto.getTravelId()){
			saveManualTicketOrderInfoTeam(orderInfo,receptionOrderDto);
		}
		// Manual lines skip the stock checks and store usePeople undivided as checkNum.
		List<OrderDetail> orderDetails =saveManualTicketOrderDetail(receptionOrderDto.getOrderDetailDtos(),orderInfo);
		if(null != receptionOrderDto.getTravelId()){
			saveManualTicketOrderDetailTeam(orderDetails,orderInfo);
		}
		orderOptLogBiz.saveOrderOptLogNew("手工票补录", orderInfo,null,"订单"+orderInfo.getOrderNo()+"下单成功",orderInfo.getBuyerId(),false);
		Map map= new HashMap();
		map.put("payOrderNo",orderInfo.getPayOrderNo());
		map.put("paySum",orderInfo.getOrderSum());
		// Unlike reception orders, no order number is returned and no pay deadline or Redis
		// payload is set.
		return map;
	}

	/**
	 * 保存讲解员订单
	 */
	private void saveLecturerOrder(OrderInfo orderInfo,List<LecturerInfoDto> lecturerInfoDtos, String posCode, String orderNo) {
		// Callers here pass only non-empty lists. Stock is handled per lecturer by grouping the
		// list on lecturer id: a lecturer chosen twice forms one group of size 2, and each
		// occurrence counts as one unit.
		if(null != lecturerInfoDtos && lecturerInfoDtos.size()>0 ){
			Map<Long, List<LecturerInfoDto>> collect = lecturerInfoDtos.stream().collect(Collectors.groupingBy(LecturerInfoDto::getLecturerId));
			for (Map.Entry<Long, List<LecturerInfoDto>> entry : collect.entrySet()) {
				Long k = entry.getKey();
				List<LecturerInfoDto> v = entry.getValue();
				LecturerInfo lecturerInfo = lecturerInfoBiz.get(k);
				// Only lecturers whose stockFlag is "T" have day stock; for the rest only
				// LecturerOrder rows are written.
				if ("T".equals(lecturerInfo.getStockFlag())) {
					TktStockDay tktStockDay = new TktStockDay();
					tktStockDay.setModelId(lecturerInfo.getModelId());
					tktStockDay.setDay(orderInfo.getStartTime());
					// The stock row is looked up by the lecturer's model id and the order's start
					// time, so the booking day follows the header.
					List<TktStockDay> list = tktStockDayBiz.list(tktStockDay);
					Assert.isFalse(null != list && list.size() > 0, "未找到讲解员库存");
					// Units this lecturer already holds for the appointment count as available.
					long booked = null == orderNo ? 0L : lecturerOrderBiz.getByOrderNo(orderNo).stream().filter(o -> k.equals(o.getLecturerId())).count();
					// The check compares free stock plus units already held under the appointment
					// number with the number chosen. For example leftStock 1, booked 1 and 2
					// chosen compare 2 with 2.
					Assert.isTrue(list.get(0).getLeftStock() + booked < v.size(), "讲解员" + lecturerInfo.getLecturerName() + "库存不够,请重新选择讲解员!");
					log.info("+++++++++++++++++++开始核减" + lecturerInfo.getLecturerName() + "的库存!");
					TktStockDay t = list.get(0);
					// With an appointment number, the units that appointment booked move from
					// orderStock to useStock, and only the units chosen beyond them come out of
					// leftStock. For example, 2 booked rows and 3 chosen turn orderStock 5,
					// useStock 1 and leftStock 4 into 3, 4 and 3.
					if (null != orderNo) {
						t.setOrderStock(t.getOrderStock() - booked);
						t.setUseStock(t.getUseStock() + v.size());
						t.setLeftStock(t.getLeftStock() - (v.size() - booked));
						log.info("核减预约讲解员成功,核减数量为:" + v.size() + "+++++++++++,剩余数量为:" + t.getLeftStock());
					} else {
						// New bookings without an appointment number: an appointment header
						// (status YU_YUE) reserves into orderStock, any other status consumes into
						// useStock, and leftStock drops by the count in both cases. For example 2
						// chosen and leftStock 5 leave 3.
						if (OrderStatusEnum.YU_YUE.getKey().equals(orderInfo.getOrderStatus())) {
							t.setOrderStock(t.getOrderStock() + v.size());
						} else {
							t.setUseStock(t.getUseStock() + v.size());
						}
						t.setLeftStock(t.getLeftStock() - v.size());
					}
					tktStockDayBiz.update(t);
					log.info("核减预约讲解员成功,核减数量为:" + v.size() + "+++++++++++,剩余数量为:" + t.getLeftStock());
				}
			}
		}
		// One LecturerOrder row is saved per list entry, not per group, priced from its charge
		// rule; leftAmount starts at 1, unsettled, not refunded and not verified.
		for (LecturerInfoDto lecturerInfo : lecturerInfoDtos) {
			 LecturerOrder lecturerOrder = new LecturerOrder();
			 LecturerCharge lecturerCharge = lecturerChargeBiz.get(lecturerInfo.getLecturerChargeId());
			 lecturerOrder.setOrderId(orderInfo.getId());
			 lecturerOrder.setOrderNo(orderInfo.getOrderNo());
			 lecturerOrder.setTravelId(orderInfo.getBuyerId());
			 lecturerOrder.setTravelName(orderInfo.getBuyerName());
			 lecturerOrder.setLecturerId(lecturerInfo.getLecturerId());
			 lecturerOrder.setLecturerName(lecturerInfo.getLecturerName());
			 lecturerOrder.setChargeRuleId(lecturerInfo.getLecturerChargeId());
			 lecturerOrder.setPrice(lecturerCharge.getPrice());
			 lecturerOrder.setBalanceFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
			 lecturerOrder.setLeftAmount(1l);
			 lecturerOrder.setRefundStatus(Long.parseLong(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey()));
			 lecturerOrder.setVerifyStatus(Long.parseLong(CheckTypeEnum.NO_CANCEL.getKey()));
			// The park id is taken from the POS found by code; an unknown POS code leaves parkId
			// unset but the code itself is still stored.
			TktPos posByCode = tktPosBiz.getPosByCode(posCode);
			if(null != posByCode){
				lecturerOrder.setParkId(posByCode.getParkId());
			}
			 lecturerOrder.setPosCode(posCode);
			 lecturerOrder.setSellerId(orderInfo.getOperatorId());
			 lecturerOrder.setSeller(orderInfo.getOperatorName());
			 lecturerOrderBiz.save(lecturerOrder);
		}
	}

	/**
	 * 保存接待订单详情
	 * @param tickcets
	 * @param orderInfo
	 * @return
	 */
	private List<OrderDetail> saveReceptionOrderDetail(List<OrderDetailDto> tickcets, OrderInfo orderInfo, List<LinkManDto> linkManDtos) {
		// Rebuilds the lines of an edited reception order. Per line it checks print type and
		// amount, takes day stock on the order's start time, resolves the price and writes detail,
		// check, price and link-man rows, building ticket DTOs and barcodes for the Redis payload.
		List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
		int i = 0;
		String printModelType = null;
		List<TicketDTO> ticketDTOList = new ArrayList<TicketDTO>();
		TicketDTO ticketDTO = null;
		List<LinkManDTO> linkManDtosR = new ArrayList<>();
		LinkManDTO linkManDtoR=null;
		for(OrderDetailDto tickcet : tickcets) {
			TktTicketModel tktTicketModel = tktTicketModelBiz.get(tickcet.getId());
			// All lines must share the first line's print model type; a mismatch on any later line
			// aborts the whole save. For example types "1","1","2" fail on the third line.
			if(i == 0){
				printModelType = tktTicketModel.getPrintModelType();
			}
			if(i > 0 )
			{
				 if(!printModelType.equals(tktTicketModel.getPrintModelType())){
				 	throw new BusinessException("接待单类型不统一不允许下单!");
				 }
			}
			// Zero passes this check; checkNum below then keeps usePeople undivided.
			if(tickcet.getAmount() < 0) {
				throw new BusinessException("无效的购买数量");
			}
			//校验库存
			if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktTicketModel.getStockFlag())){
				Long modelId = tktTicketModel.getModelId();
				tktStockModelBiz.validOrderAmount(modelId, tickcet.getAmount());
				tktStockDayBiz.validAndOffDayStock(modelId, tickcet.getAmount(),orderInfo.getStartTime());
			}
			// 协议客户取协议价,否则取票型价格
			TravelInfo travelInfo = travelInfoBiz.get(orderInfo.getBuyerId());
			if(travelInfo.getCustomerTypeNature().equals("1")){
				TravelAgreedPrice t =new TravelAgreedPrice();
				t.setTravelId(orderInfo.getBuyerId());
				List<TravelAgreedPrice> travelAgreedPriceList = travelAgreedPriceBiz.list(t);
				tickcet.setPrice(tktTicketModel.getPrice());
				for (TravelAgreedPrice travelAgreedPrice : travelAgreedPriceList) {
					TravelTypePrice travelTypePrice = travelTypePriceBiz.get(travelAgreedPrice.getAgreedPriceId());
					if(travelTypePrice.getTicketCode().equals(tickcet.getRateCode())){
						tickcet.setPrice(travelTypePrice.getDiscountPrice());
					}
				}
			}else {
				tickcet.setPrice(tktTicketModel.getPrice());
			}
			OrderDetail orderDetail = new OrderDetail();
			orderDetail.setOrderType(orderInfo.getOrderType());
			// Line sum is amount times price through MathUtils.mul, turned back into BigDecimal
			// via its string form: 4 tickets at 60 give 240. paySum below repeats the same figure.
			orderDetail.setOrderSum(new BigDecimal(MathUtils.mul(tickcet.getAmount(), Double.parseDouble(tickcet.getPrice()+""),2)+""));
			orderDetail.setBuyerAccType(orderInfo.getAccountType());
			orderDetail.setOrderInfo(tktTicketModel.getRateName());
			orderDetail.setOrderNo(orderInfo.getOrderNo());
			orderDetail.setOrderId(orderInfo.getId());
			orderDetail.setRateId(tickcet.getId());
			orderDetail.setRateName(tktTicketModel.getRateName());
			orderDetail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
			orderDetail.setPrice(tickcet.getPrice());
			orderDetail.setModelDependId(tickcet.getId());
			orderDetail.setModelId(tickcet.getId());
			orderDetail.setModelCode(tktTicketModel.getRateCode());
			orderDetail.setModelType(orderInfo.getOrderType());
			orderDetail.setCheckAmount(0l);
			orderDetail.setRefundAmount(0l);
			orderDetail.setLeftAmount(tickcet.getAmount());
			// The request's start and end dates become the whole days: start at 00:00:00 and end
			// at 23:59:59.
			orderDetail.setStartDate(DateUtil.parseDateTime(tickcet.getStartDate() +" 00:00:00"));
			orderDetail.setEndDate(DateUtil.parseDateTime(tickcet.getEndDate() +" 23:59:59"));
			// Detail numbers come from the order number and the running index i, so each line of
			// one order gets a distinct number.
			orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
			orderDetail.setShowPrice(tickcet.getShowPrice());
			orderDetail.setAmount(tickcet.getAmount());
			orderDetail.setRateCode(tktTicketModel.getRateCode());
			orderDetail.setPaySum(new BigDecimal(MathUtils.mul(tickcet.getAmount(), Double.parseDouble(tickcet.getPrice()+""),2)+""));
			orderDetail.setPrintType(tickcet.getTicketMethod());
			orderDetail.setTicketKind(tktTicketModel.getTicketKind());
			orderDetail.setTicketClass(tktTicketModel.getTicketClass());
			orderDetail.setIsPresell(SysParamEnum.BASE_STATUS_FALSE.getKey());
			orderDetail.setPrintFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
			orderDetail.setCorpCode(tktTicketModel.getCorpCode());
			OrderDetail save = orderDetailBiz.save(orderDetail);
			orderDetailList.add(save);
		 //保存订单核销表
			OrderTicket orderTicket = new OrderTicket();
			orderTicket.setOrderNo(orderInfo.getOrderNo());
			orderTicket.setOrderDetailId(orderDetail.getId());
			orderTicket.setOrderDetailNo(orderDetail.getOrderDetailNo());
			// Uses long division, so a remainder is dropped: 25 people on 4 tickets store 6 per
			// ticket.
			orderTicket.setCheckNum(0 == orderDetail.getAmount() ? tickcet.getUsePeople() : tickcet.getUsePeople() / orderDetail.getAmount());
			orderTicket.setBotaNum(tickcet.getBotaNum());
			orderTicket.setCountType(tktTicketModel.getCountType());
			orderTicket.setTicketClass(tktTicketModel.getTicketClass());
			orderTicket.setServiceCode(tktTicketModel.getCorpCode());
			orderTicketBiz.save(orderTicket);
			OrderDetailTeam orderDetailTeam = new OrderDetailTeam();
			orderDetailTeam.setOrderNo(orderInfo.getOrderNo());
			orderDetailTeam.setOrderDetailId(orderDetail.getId());
			orderDetailTeam.setOrderDetailNo(orderDetail.getOrderDetailNo());
			orderDetailTeam.setAmount(orderDetail.getAmount());
            TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
            orderDetailTeam.setPrice(ticketModel.getPrice());
			orderDetailTeam.setUnitPrice(orderDetail.getPrice());
			// totalSum is list price times amount and unitTotalSum the charged line sum; their gap
			// is the discount. For example list 80, amount 4 and sum 240 give 320 against 240.
			orderDetailTeam.setTotalSum(ticketModel.getPrice().multiply(new BigDecimal(orderDetail.getAmount().longValue())));
			orderDetailTeam.setUnitTotalSum(orderDetail.getOrderSum());
			orderDetailTeam.setModelCode(orderDetail.getRateCode());
			orderDetailTeam.setModelType("ticket");
			orderDetailTeamBiz.save(orderDetailTeam);
			if(null != linkManDtos && linkManDtos.size() > 0){
				for (LinkManDto linkManDto : linkManDtos) {
					// Link men are matched to a line by rate code; each match becomes an
					// OrderDetailModel row awaiting check and a payload entry.
					if(tickcet.getRateCode().equals(linkManDto.getRateCode())){
						OrderDetailModel orderDetailModel = new OrderDetailModel();
						orderDetailModel.setIdcardNo(linkManDto.getCardNo());
						orderDetailModel.setLinkMan(linkManDto.getName());
						orderDetailModel.setOrderNo(orderInfo.getOrderNo());
						orderDetailModel.setOrderDetailId(save.getId());
						orderDetailModel.setOrderDetailNo(save.getOrderDetailNo());
						orderDetailModel.setModelName(save.getRateName());
						orderDetailModel.setModelCode(save.getRateCode());
						orderDetailModel.setModelType(save.getModelType());
						orderDetailModel.setPrice(save.getPrice());
						orderDetailModel.setApplyTime(orderInfo.getStartTime());
						orderDetailModel.setTelephone(linkManDto.getPhone());
						orderDetailModel.setIdcardType(linkManDto.getCardType());
						orderDetailModel.setChecked(OrderCheckStatusEnum.WAIT_CHECK.getKey());
						orderDetailModel.setConfirmFlag(ConfirmStatusEnum.CONFIRM_NO.getKey());
						orderDetailModel.setRefunded(SysParamEnum.BASE_STATUS_FALSE.getKey());
						orderDetailModel.setIsChanged(SysParamEnum.BASE_STATUS_FALSE.getKey());
						orderDetailModel.setMainIdcard(linkManDto.getCardNo());
						orderDetailModel.setMainIdcardType(linkManDto.getCardType());
						orderDetailModel.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());
						orderDetailModelBiz.save(orderDetailModel);
						linkManDtoR = new LinkManDTO();
						// Only print type 1 gets a barcode for each named link man.
						if(SysParamEnum.PRINT_TYPE_1.getKey().equals(orderDetail.getPrintType())){
							linkManDtoR.setBarCode(pwOrderFactory.getBarcode(orderDetail.getCorpCode()));
						}
						linkManDtoR.setCardNo(linkManDto.getCardNo());
						linkManDtoR.setCardType(linkManDto.getCardType());
						linkManDtoR.setModelCode(tktTicketModel.getRateCode());
						linkManDtoR.setLinkManflag(true);
						linkManDtoR.setInsertflag(false);
						linkManDtoR.setName(linkManDto.getName());
						linkManDtoR.setTel(linkManDto.getPhone());
						linkManDtosR.add(linkManDtoR);
					}
				}
			}
             ticketDTO = new TicketDTO();
			// The payload amount is the total people on the line: checkNum 6 times 4 tickets gives
			// 24.
			ticketDTO.setAmount(orderTicket.getCheckNum()*orderDetail.getAmount());
			ticketDTO.setTicketAmount(orderDetail.getAmount());
			ticketDTO.setModelCode(tktTicketModel.getRateCode());
			ticketDTO.setModelName(tktTicketModel.getRateName());
			ticketDTO.setPrice(tktTicketModel.getPriceShow());
			ticketDTO.setPrintType(orderDetail.getPrintType());
			ticketDTO.setTicketKind(XTicketKindEnum.getValue(orderDetail.getTicketKind()));
			List<String> parkList = new ArrayList<>();
			// The checkable park list is the model's comma-separated id text resolved to zone
			// names; an empty or null text leaves an empty list.
			if(!"".equals(tktTicketModel.getCheckParkList()) && null != tktTicketModel.getCheckParkList()){
				parkList = tktParkZoneBiz.getByParkIds(tktTicketModel.getCheckParkList().split(","));
			}
			ticketDTO.setCheckParkList(parkList);
			ticketDTO.setPrintModelId(tktTicketModel.getPrintModelId());
			ticketDTO.setSkPrintModelId(tktTicketModel.getSinglePrintModelId());
			ticketDTO.setTdPrintModelId(tktTicketModel.getTeamPrintModelId());
			ticketDTO.setDsPrintModelId(tktTicketModel.getElectricityPrintModelId());
			ticketDTO.setJddPrintModelId(Long.parseLong(tktTicketModel.getPrintModelType()));
			ticketDTO.setPriceShow(tktTicketModel.getPriceShow());
			ticketDTO.setSellerName(orderInfo.getBuyerName());
			ticketDTO.setLinkManflag(true);
			// Print type 2 gets one barcode for the whole line; otherwise, when no link men were
			// sent, one anonymous barcode entry is made per ticket, e.g. 4 tickets give 4 entries.
			if(SysParamEnum.PRINT_TYPE_2.getKey().equals(orderDetail.getPrintType())){
				ticketDTO.setBarCode(pwOrderFactory.getBarcode(orderDetail.getCorpCode()));
			}else {
				if(null == linkManDtos || linkManDtos.size() == 0 ){
					for (int n = 0;n < orderDetail.getAmount();n++){
						linkManDtoR = new LinkManDTO();
						linkManDtoR.setBarCode(pwOrderFactory.getBarcode(orderDetail.getCorpCode()));
						linkManDtoR.setModelCode(tktTicketModel.getRateCode());
						linkManDtoR.setInsertflag(false);
						linkManDtoR.setLinkManflag(false);
						linkManDtosR.add(linkManDtoR);
					}
				}
			}
			ticketDTOList.add(ticketDTO);
			i++;
		}
		//按结束日期升序排序,取最晚的结束日期作为订单结束时间
		orderDetailList.sort((h1,h2)->(h1.getEndDate().compareTo(h2.getEndDate())));
		orderInfo.setEndTime(orderDetailList.get(orderDetailList.size()-1).getEndDate());
		orderInfoBiz.update(orderInfo);
		// The payload is written only when the MQ flag parameter matches PAY_NOTIFY_MQTRUE. It is
		// keyed by the header's pay order number, which the edited order keeps, and ends with a
		// 7200-second expiry.
		String param = sysParamBiz.getParamValue(SysParamEnum.PAY_NOTIFY_MQFLAG.getKey());
		if(param.equals(SysParamEnum.PAY_NOTIFY_MQTRUE.getKey())){
			OrderParamDTO orderParamDTO = new OrderParamDTO();
			orderParamDTO.setSellerId(orderInfo.getBuyerId());
			orderParamDTO.setSellerName(orderInfo.getBuyerName());
			orderParamDTO.setStartTime(DateUtil.formatDate(new Date())+" 00:00:00");
			orderParamDTO.setEndTime(DateUtil.formatDate(new Date())+" 23:59:59");
			orderParamDTO.setTicketDTOList(ticketDTOList);
			orderParamDTO.setLinkManDTOS(linkManDtosR);
			redisTemplate.opsForValue().set(orderInfo.getPayOrderNo(), orderParamDTO);
			redisTemplate.opsForValue().set(orderInfo.getPayOrderNo(),orderParamDTO, 7200, TimeUnit.SECONDS);
		}
		return orderDetailList;
	}

	/**
	 * 保存手工票补录详情
	 */
	private List<OrderDetail> saveManualTicketOrderDetail(List<OrderDetailDto> tickcets, OrderInfo orderInfo) {
		// Lines of a manual order; unlike reception lines they skip the print-type and stock
		// checks and take their dates from the header.
		List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
		int i = 0;
		for(OrderDetailDto tickcet : tickcets) {
			TktTicketModel tktTicketModel = tktTicketModelBiz.get(tickcet.getId());
			// Without a buyer id the list price is used; with one, the same agreed-price rule as
			// the reception flow applies.
			if(null != orderInfo.getBuyerId()){
				TravelInfo travelInfo = travelInfoBiz.get(orderInfo.getBuyerId());
				if(travelInfo.getCustomerTypeNature().equals("1")){
					TravelAgreedPrice t =new TravelAgreedPrice();
					t.setTravelId(orderInfo.getBuyerId());
					List<TravelAgreedPrice> travelAgreedPriceList = travelAgreedPriceBiz.list(t);
					tickcet.setPrice(tktTicketModel.getPrice());
					for (TravelAgreedPrice travelAgreedPrice : travelAgreedPriceList) {
						TravelTypePrice travelTypePrice = travelTypePriceBiz.get(travelAgreedPrice.getAgreedPriceId());
						if(travelTypePrice.getTicketCode().equals(tickcet.getRateCode())){
							tickcet.setPrice(travelTypePrice.getDiscountPrice());
						}
					}
				}else {
					tickcet.setPrice(tktTicketModel.getPrice());
				}
			}else {
				tickcet.setPrice(tktTicketModel.getPrice());
			}
			OrderDetail orderDetail = new OrderDetail();
			orderDetail.setCorpCode(tktTicketModel.getCorpCode());
			orderDetail.setOrderType(orderInfo.getOrderType());
			orderDetail.setOrderSum(new BigDecimal(MathUtils.mul(tickcet.getAmount(), Double.parseDouble(tickcet.getPrice()+""),2)+""));
			orderDetail.setBuyerAccType(orderInfo.getAccountType());
			orderDetail.setOrderInfo(tickcet.getRateName());
			orderDetail.setOrderNo(orderInfo.getOrderNo());
			orderDetail.setOrderId(orderInfo.getId());
			orderDetail.setRateId(tickcet.getId());
			orderDetail.setRateName(tickcet.getRateName());
			orderDetail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
			orderDetail.setPrice(tickcet.getPrice());
			orderDetail.setModelDependId(tickcet.getId());
			orderDetail.setModelId(tickcet.getId());
			orderDetail.setModelCode(tickcet.getRateCode());
			orderDetail.setCheckAmount(0l);
			orderDetail.setRefundAmount(0l);
			orderDetail.setLeftAmount(tickcet.getAmount());
			// Manual lines cover the header's whole back-tracking day rather than dates from the
			// request.
			orderDetail.setStartDate(orderInfo.getStartTime());
			orderDetail.setEndDate(orderInfo.getEndTime());
			orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
			orderDetail.setAmount(tickcet.getAmount());
			orderDetail.setRateCode(tickcet.getRateCode());
			orderDetail.setPaySum(new BigDecimal(MathUtils.mul(tickcet.getAmount(), Double.parseDouble(tickcet.getPrice()+""),2)+""));
			orderDetail.setPrintType(tickcet.getTicketMethod());
			orderDetail.setTicketKind(tktTicketModel.getTicketKind());
			orderDetail.setTicketClass(tktTicketModel.getTicketClass());
			orderDetail.setIsPresell(SysParamEnum.BASE_STATUS_FALSE.getKey());
			orderDetail.setPrintFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
			OrderDetail save = orderDetailBiz.save(orderDetail);
			orderDetailList.add(save);
			//保存订单核销表
			OrderTicket orderTicket = new OrderTicket();
			orderTicket.setOrderNo(orderInfo.getOrderNo());
			orderTicket.setOrderDetailId(orderDetail.getId());
			orderTicket.setOrderDetailNo(orderDetail.getOrderDetailNo());
			// usePeople is stored undivided as checkNum here, unlike the per-ticket division in
			// the reception flows.
			orderTicket.setCheckNum(tickcet.getUsePeople());
			orderTicket.setCountType(tktTicketModel.getCountType());
			orderTicket.setTicketClass(tktTicketModel.getTicketClass());
			orderTicketBiz.save(orderTicket);
			i++;
		}
		return orderDetailList;
	}

	/**
	 * 保存接待订单详情团队表
	 */
	private void saveReceptionOrderDetailTeam(List<OrderDetail> orderDetails, OrderInfo orderInfo) {
		// Writes one price row per saved line with list-price total and charged unit figures, like
		// the rows built inline by the reception flows.
		int i =0;
		for (OrderDetail orderDetail : orderDetails) {
			OrderDetailTeam orderDetailTeam = new OrderDetailTeam();
			orderDetailTeam.setOrderNo(orderInfo.getOrderNo());
			orderDetailTeam.setOrderDetailId(orderDetail.getId());
			orderDetailTeam.setOrderDetailNo(orderDetail.getOrderDetailNo());
			orderDetailTeam.setAmount(orderDetail.getAmount());
			TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
			orderDetailTeam.setPrice(ticketModel.getPrice());
			orderDetailTeam.setUnitPrice(orderDetail.getPrice());
			orderDetailTeam.setTotalSum(ticketModel.getPrice().multiply(new BigDecimal(orderDetail.getAmount().longValue())));
			orderDetailTeam.setUnitTotalSum(orderDetail.getOrderSum());
			orderDetailTeam.setModelCode(orderDetail.getRateCode());
			orderDetailTeam.setModelType("ticket");
			orderDetailTeamBiz.save(orderDetailTeam);
			i++;
		}
	}

	/**
	 * 保存手工票补录详情团队表
	 */
	private void saveManualTicketOrderDetailTeam(List<OrderDetail> orderDetails, OrderInfo orderInfo) {
		// Manual price rows carry only list price and list total; unit price and unit total are
		// not filled.
		int i =0;
		for (OrderDetail orderDetail : orderDetails) {
			OrderDetailTeam orderDetailTeam = new OrderDetailTeam();
			orderDetailTeam.setOrderNo(orderInfo.getOrderNo());
			orderDetailTeam.setOrderDetailId(orderDetail.getId());
			orderDetailTeam.setOrderDetailNo(orderDetail.getOrderDetailNo());
			orderDetailTeam.setAmount(orderDetail.getAmount());
			TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
			orderDetailTeam.setPrice(ticketModel.getPrice());
			orderDetailTeam.setTotalSum(ticketModel.getPrice().multiply(new BigDecimal(orderDetail.getAmount().longValue())));
			orderDetailTeam.setModelCode(orderDetail.getRateCode());
			orderDetailTeam.setModelType("ticket");
			orderDetailTeamBiz.save(orderDetailTeam);
			i++;
		}
	}

	/**
	 * 保存手工票补录
	 * @param receptionOrderDto
	 * @return
	 */
	private OrderInfo saveManualTicketOrderInfo(ReceptionOrderDto receptionOrderDto) {
		// Builds and saves the manual order header and its pay order. Prices and totals are worked
		// out first so the header and pay order carry the same sum.
		UserSupplier userSupplier = new UserSupplier();
		OnlineUser onlineUser = userHelper.getOnlineUser(receptionOrderDto.getAuthToken());
		BigDecimal orderSum = new BigDecimal(0);
		Long amount = 0L;
		for (OrderDetailDto tickcet : receptionOrderDto.getOrderDetailDtos()) {
			TktTicketModel byRateCode = tktTicketModelBiz.getByRateCode(tickcet.getRateCode());
			// The supplier is looked up per line and the last line's supplier becomes the
			// header's, so all lines are expected to share one corp code.
			userSupplier = userSupplierBiz.getByCorpCode(byRateCode.getCorpCode());
			if (null == userSupplier) {
				throw new BusinessException("供应商信息不存在");
			}
			if (null != receptionOrderDto.getTravelId()) {
				TravelInfo travelInfo = travelInfoBiz.get(receptionOrderDto.getTravelId());
				if (travelInfo.getCustomerTypeNature().equals("1")) {
					TravelAgreedPrice t = new TravelAgreedPrice();
					t.setTravelId(receptionOrderDto.getTravelId());
					List<TravelAgreedPrice> travelAgreedPriceList = travelAgreedPriceBiz.list(t);
					tickcet.setPrice(byRateCode.getPrice());
					for (TravelAgreedPrice travelAgreedPrice : travelAgreedPriceList) {
						TravelTypePrice travelTypePrice = travelTypePriceBiz.get(travelAgreedPrice.getAgreedPriceId());
						if (travelTypePrice.getTicketCode().equals(tickcet.getRateCode())) {
							tickcet.setPrice(travelTypePrice.getDiscountPrice());
						}
					}
				} else {
					tickcet.setPrice(byRateCode.getPrice());
				}
			} else {
				tickcet.setPrice(byRateCode.getPrice());
			}
			// The header sum adds each line's amount times resolved price: 2 at 50 plus 3 at 30
			// give 190, and amount 5.
			orderSum = orderSum.add(new BigDecimal(MathUtils.mul(tickcet.getAmount(), Double.parseDouble(tickcet.getPrice() + ""), 2) + ""));
			amount = amount + tickcet.getAmount();
		}
		OrderInfo orderInfo = new OrderInfo();
		// Manual and reception orders both use the "B" order number prefix; the same number is
		// used as the external order number.
		String orderNo = orderFactory.newGenerateOrderNo("B");
		// Start and end cover the whole back-tracking day, 00:00:00 to 23:59:59, and createTime is
		// set to the back-tracking time itself.
		orderInfo
				.setCorpCode(userSupplier.getCorpCode())
				.setOrderNo(orderNo)
				.setExternalOrderNo(orderNo)
				.setAccountType(OrderAccountTypeEnum.WINDOW.getKey())
				.setOrderType(OrderTypeEnum.ORDER_TYPE_PARK.getKey())
				.setWayType(WayTypeEnum.WINDOW.getKey())
				.setPayStatus(PayStatusEnum.WAIT.getKey())
				.setOrderSum(orderSum)
				.setAmount(amount)
				.setOrderStatus(OrderStatusEnum.INIT.getKey())
				.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey())
				.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
				.setOrderInfo("补录订单" + amount + "张")
				.setBuyerId(receptionOrderDto.getTravelId())
				.setBuyerName(receptionOrderDto.getTravelName())
				.setOrderSource(receptionOrderDto.getPosCode())
				.setOperatorId(onlineUser.getId())
				.setOperatorName(onlineUser.getRealName())
				.setLinkIdcard(receptionOrderDto.getGuideNo())
				.setSaleType(SaleTypeEnum.HANDTICKET.getKey())
				.setFinalPaySum(orderSum)
				.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey())
				.setCertificationFlag(SysParamEnum.BASE_STATUS_FALSE.getKey())
				.setIsFree(SysParamEnum.BASE_STATUS_FALSE.getKey())
				.setStartTime(DateUtil.parseDateTime(DateUtil.formatDate(receptionOrderDto.getBackTrackingTime()) + " 00:00:00"))
				.setEndTime(DateUtil.parseDateTime(DateUtil.formatDate(receptionOrderDto.getBackTrackingTime()) + " 23:59:59"))
				.setCreateTime(receptionOrderDto.getBackTrackingTime());
		// A travel customer id makes it a TEAM order, otherwise COMMON; the same test decides
		// whether team rows are written.
		if (null != receptionOrderDto.getTravelId()) {
			orderInfo.setTeamType(OrderTeamTypeEnum.TEAM.getKey());
		} else {
			orderInfo.setTeamType(OrderTeamTypeEnum.COMMON.getKey());
		}
		// The pay order is of type ORDER_PAY, waiting, for the full sum; its generated number
		// links it to the header.
		PayOrderDO payOrderDO = orderFactory.getPayOrder(PayBussinessTypeEnum.ORDER_PAY);
		payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey())
				.setPaySum(orderSum)
				.setUserType(UserAccTypeEnum.USER.getKey())
				.setOrderDescription("");
		payOrderDO = payOrderBiz.save(payOrderDO);
		orderInfo.setPayOrderNo(payOrderDO.getPayOrderNo());
		orderInfo.setSupplyId(userSupplier.getId());
		orderInfo.setSupplyName(userSupplier.getName());
		orderInfo.setCreateBy(onlineUser.getRealName());
		// createTime is written again after save and pushed with update, so the stored row ends
		// with the back-tracking time whatever save fills in.
		OrderInfo save = orderInfoBiz.save(orderInfo);
		save.setCreateTime(receptionOrderDto.getBackTrackingTime());
		orderInfoBiz.update(save);
		return save;
	}

	/**
	 * Builds a reception order in one pass: saves a bare header, writes each line with its check
	 * and price rows while summing, adds lecturer charges, completes the header, creates the pay
	 * order, writes the team row and optionally the Redis ticket payload.
	 */
	private OrderInfo saveReceptionOrderInfo(ReceptionOrderDto receptionOrderDto) {
		UserSupplier userSupplier = new UserSupplier();
		OnlineUser onlineUser = userHelper.getOnlineUser(receptionOrderDto.getAuthToken());
		BigDecimal orderSum = new BigDecimal(0);
		Long amount = 0L;
		Long printAmount = 0l;
		OrderInfo orderInfo = new OrderInfo();
		// The order day comes from the request's start day text, turned into 00:00:00 and 23:59:59
		// bounds for the header and pre-sold lines.
		String orderNo = orderFactory.newGenerateOrderNo("B");
		String beginTime = receptionOrderDto.getStartTime() + " 00:00:00";
		String endTime = receptionOrderDto.getStartTime() + " 23:59:59";
		orderInfo.setOrderNo(orderNo).setExternalOrderNo(orderNo)
				.setAccountType(OrderAccountTypeEnum.WINDOW.getKey())
				.setOrderType(OrderTypeEnum.ORDER_TYPE_PARK.getKey());
		// The header is inserted with its number, account type and order type before the loop,
		// so the lines below can refer to it. Its other fields are written by the update after
		// the loop.
		OrderInfo save = orderInfoBiz.save(orderInfo);
		List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
		int i = 0;
		String printModelType = null;
		List<TicketDTO> ticketDTOList = new ArrayList<TicketDTO>();
		TicketDTO ticketDTO = null;
		List<LinkManDTO> linkManDtosR = new ArrayList<>();
		LinkManDTO linkManDtoR=null;
		for(OrderDetailDto tickcet : receptionOrderDto.getOrderDetailDtos()) {
		TktTicketModel tktTicketModel = tktTicketModelBiz.getByRateCode(tickcet.getRateCode());
		// The supplier is resolved from each line's corp code; the last line's supplier fills the
		// header's corp and service codes.
		userSupplier = userSupplierBiz.getByCorpCode(tktTicketModel.getCorpCode());
			if(null == userSupplier){
				throw new BusinessException("供应商信息不存在");
			}
			if(i == 0){
				printModelType = tktTicketModel.getPrintModelType();
			}
			if(i > 0 )
			{
				if(!printModelType.equals(tktTicketModel.getPrintModelType())){
					throw new BusinessException("接待单类型不统一不允许下单!");
				}
			}
			if(tickcet.getAmount() < 0) {
				throw new BusinessException("无效的购买数量");
			}
			//校验库存
			if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktTicketModel.getStockFlag())){
				Long modelId = tktTicketModel.getModelId();
					tktStockModelBiz.validOrderAmount(modelId, tickcet.getAmount());
					// Day stock for reception lines is checked against the current date, not the
					// order's start day.
					tktStockDayBiz.validAndOffDayStock(modelId, tickcet.getAmount(),new Date());
	        }
			TravelInfo travelInfo = travelInfoBiz.get(receptionOrderDto.getTravelId());
			if(travelInfo.getCustomerTypeNature().equals("1")){
					TravelAgreedPrice t =new TravelAgreedPrice();
					t.setTravelId(receptionOrderDto.getTravelId());
					List<TravelAgreedPrice> travelAgreedPriceList = travelAgreedPriceBiz.list(t);
					tickcet.setPrice(tktTicketModel.getPrice());
					for (TravelAgreedPrice travelAgreedPrice : travelAgreedPriceList) {
						TravelTypePrice travelTypePrice = travelTypePriceBiz.get(travelAgreedPrice.getAgreedPriceId());
					if(travelTypePrice.getTicketCode().equals(tickcet.getRateCode())){
						tickcet.setPrice(travelTypePrice.getDiscountPrice());
					}
                }
			}else {
				tickcet.setPrice(tktTicketModel.getPrice());
			}
		OrderDetail orderDetail = new OrderDetail();
		orderDetail.setOrderType(orderInfo.getOrderType());
		orderDetail.setOrderSum(new BigDecimal(MathUtils.mul(tickcet.getAmount(), Double.parseDouble(tickcet.getPrice()+""),2)+""));
		orderDetail.setBuyerAccType(orderInfo.getAccountType());
		orderDetail.setOrderInfo(tktTicketModel.getRateName());
		orderDetail.setOrderNo(orderInfo.getOrderNo());
		orderDetail.setOrderId(orderInfo.getId());
		orderDetail.setRateId(tickcet.getId());
		orderDetail.setRateName(tktTicketModel.getRateName());
		orderDetail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
		orderDetail.setPrice(tickcet.getPrice());
		orderDetail.setModelDependId(tickcet.getId());
			orderDetail.setModelId(tickcet.getId());
			orderDetail.setModelCode(tktTicketModel.getRateCode());
			orderDetail.setModelType(orderInfo.getOrderType());
			orderDetail.setCheckAmount(0l);
			orderDetail.setRefundAmount(0l);
			orderDetail.setLeftAmount(tickcet.getAmount());
		// Pre-sold orders put every line on the order day; otherwise each line keeps the dates
		// sent with it.
		if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(receptionOrderDto.getIsPreSell())) {
			orderDetail.setStartDate(DateUtil.parseDateTime(beginTime));
			orderDetail.setEndDate(DateUtil.parseDateTime(endTime));
		}else {
			orderDetail.setStartDate(DateUtil.parseDateTime(tickcet.getStartDate() + " 00:00:00"));
			orderDetail.setEndDate(DateUtil.parseDateTime(tickcet.getEndDate() + " 23:59:59"));
		}
		orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
		orderDetail.setShowPrice(tickcet.getShowPrice());
		orderDetail.setAmount(tickcet.getAmount());
		orderDetail.setRateCode(tktTicketModel.getRateCode());
		orderDetail.setPaySum(new BigDecimal(MathUtils.mul(tickcet.getAmount(), Double.parseDouble(tickcet.getPrice()+""),2)+""));
		orderDetail.setPrintType(tickcet.getTicketMethod());
		orderDetail.setTicketKind(tktTicketModel.getTicketKind());
		orderDetail.setTicketClass(tktTicketModel.getTicketClass());
		orderDetail.setIsPresell(SysParamEnum.BASE_STATUS_FALSE.getKey());
		orderDetail.setPrintFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
			orderDetail.setCorpCode(tktTicketModel.getCorpCode());
		OrderDetail orderDetail1 = orderDetailBiz.save(orderDetail);
		orderDetailList.add(orderDetail1);
		//保存订单核销表
        OrderTicket orderTicket = new OrderTicket();
        orderTicket.setOrderNo(orderInfo.getOrderNo());
        orderTicket.setOrderDetailId(orderDetail.getId());
        orderTicket.setOrderDetailNo(orderDetail.getOrderDetailNo());
        // checkNum is people per printed ticket: 40 people with printAmount 4 gives 10.
        // Without a print amount the ticket amount is the divisor, as in saveReceptionOrderDetail.
        Long checkDivisor = (null == tickcet.getPrintAmount() || 0 == tickcet.getPrintAmount()) ? tickcet.getAmount() : tickcet.getPrintAmount();
        orderTicket.setCheckNum(0 == checkDivisor ? tickcet.getUsePeople() : tickcet.getUsePeople()/checkDivisor);
		orderTicket.setBotaNum(tickcet.getBotaNum());
        orderTicket.setCountType(tktTicketModel.getCountType());
        orderTicket.setTicketClass(tktTicketModel.getTicketClass());
			orderTicket.setServiceCode(tktTicketModel.getCorpCode());
        orderTicketBiz.save(orderTicket);
        OrderDetailTeam orderDetailTeam = new OrderDetailTeam();
        orderDetailTeam.setOrderNo(orderInfo.getOrderNo());
        orderDetailTeam.setOrderDetailId(orderDetail.getId());
        orderDetailTeam.setOrderDetailNo(orderDetail.getOrderDetailNo());
        orderDetailTeam.setAmount(orderDetail.getAmount());
			// Price row: list price times amount as totalSum and the charged sum as unitTotalSum,
			// so the discount can be shown later.
			TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
			orderDetailTeam.setPrice(ticketModel.getPrice());
        orderDetailTeam.setUnitPrice(orderDetail.getPrice());
			orderDetailTeam.setTotalSum(ticketModel.getPrice().multiply(new BigDecimal(orderDetail.getAmount().longValue())));
        orderDetailTeam.setUnitTotalSum(orderDetail.getOrderSum());
			orderDetailTeam.setModelCode(orderDetail.getRateCode());
			orderDetailTeam.setModelType("ticket");
        orderDetailTeamBiz.save(orderDetailTeam);
		i++;
		// Link men matched by rate code become OrderDetailModel rows here but add no payload
		// entries; barcodes come from the branch below instead.
		if(null != receptionOrderDto.getLinkManDtos() && receptionOrderDto.getLinkManDtos().size() > 0){
			for (LinkManDto linkManDto : receptionOrderDto.getLinkManDtos()) {
				if(tickcet.getRateCode().equals(linkManDto.getRateCode())){
							OrderDetailModel orderDetailModel = new OrderDetailModel();
							orderDetailModel.setIdcardNo(linkManDto.getCardNo());
							orderDetailModel.setLinkMan(linkManDto.getName());
							orderDetailModel.setOrderNo(orderInfo.getOrderNo());
							orderDetailModel.setOrderDetailId(orderDetail1.getId());
							orderDetailModel.setOrderDetailNo(orderDetail1.getOrderDetailNo());
							orderDetailModel.setModelName(orderDetail1.getRateName());
							orderDetailModel.setModelCode(orderDetail1.getRateCode());
							orderDetailModel.setModelType(orderDetail1.getModelType());
							orderDetailModel.setPrice(orderDetail1.getPrice());
							orderDetailModel.setApplyTime(orderInfo.getStartTime());
							orderDetailModel.setTelephone(linkManDto.getPhone());
							orderDetailModel.setIdcardType(linkManDto.getCardType());
							orderDetailModel.setChecked(OrderCheckStatusEnum.WAIT_CHECK.getKey());
							orderDetailModel.setConfirmFlag(ConfirmStatusEnum.CONFIRM_NO.getKey());
							orderDetailModel.setRefunded(SysParamEnum.BASE_STATUS_FALSE.getKey());
							orderDetailModel.setIsChanged(SysParamEnum.BASE_STATUS_FALSE.getKey());
							orderDetailModel.setMainIdcard(linkManDto.getCardNo());
							orderDetailModel.setMainIdcardType(linkManDto.getCardType());
							orderDetailModel.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());
							orderDetailModelBiz.save(orderDetailModel);
				}
			}
		}
			ticketDTO = new TicketDTO();
				// For print type 1 the payload amount is the per-ticket checkNum; for other types
				// it is checkNum times amount, e.g. 10 times 4 gives 40.
				if(SysParamEnum.PRINT_TYPE_1.getKey().equals(orderDetail.getPrintType())){
					ticketDTO.setAmount(orderTicket.getCheckNum());
				}else {
					ticketDTO.setAmount(orderTicket.getCheckNum() * orderDetail.getAmount());
				}
				ticketDTO.setTicketAmount(orderDetail.getAmount());
				ticketDTO.setModelCode(tktTicketModel.getRateCode());
				ticketDTO.setModelName(tktTicketModel.getRateName());
				ticketDTO.setPrice(tktTicketModel.getPriceShow());
			ticketDTO.setPrintType(orderDetail.getPrintType());
				ticketDTO.setTicketKind(XTicketKindEnum.getValue(orderDetail.getTicketKind()));
				List<String> parkList = new ArrayList<>();
				if(!"".equals(tktTicketModel.getCheckParkList()) && null != tktTicketModel.getCheckParkList()){
					parkList = tktParkZoneBiz.getByParkIds(tktTicketModel.getCheckParkList().split(","));
				}
				ticketDTO.setCheckParkList(parkList);
			ticketDTO.setPrintModelId(tktTicketModel.getPrintModelId());
			ticketDTO.setSkPrintModelId(tktTicketModel.getSinglePrintModelId());
			ticketDTO.setTdPrintModelId(tktTicketModel.getTeamPrintModelId());
			ticketDTO.setDsPrintModelId(tktTicketModel.getElectricityPrintModelId());
			ticketDTO.setJddPrintModelId(Long.parseLong(tktTicketModel.getPrintModelType()));
			ticketDTO.setPriceShow(tktTicketModel.getPriceShow());
			ticketDTO.setSellerName(orderInfo.getOperatorName());
			ticketDTO.setBuyerName(orderInfo.getBuyerName());
			ticketDTO.setPrintAmount(tickcet.getPrintAmount());
			ticketDTO.setLinkManflag(true);
			// Print type 2 gets one barcode for the line; every other type gets one anonymous
			// barcode entry per ticket, whether or not link men were sent.
			if(SysParamEnum.PRINT_TYPE_2.getKey().equals(orderDetail.getPrintType())){
				ticketDTO.setBarCode(pwOrderFactory.getBarcode(orderDetail.getCorpCode()));
	}  	  	else {
				for (int n = 0;n < orderDetail.getAmount();n++){
					linkManDtoR = new LinkManDTO();
					linkManDtoR.setBarCode(pwOrderFactory.getBarcode(orderDetail.getCorpCode()));
					linkManDtoR.setModelCode(tktTicketModel.getRateCode());
					linkManDtoR.setInsertflag(false);
					linkManDtoR.setLinkManflag(false);
					linkManDtosR.add(linkManDtoR);
				}
			}
			ticketDTOList.add(ticketDTO);
			// Running totals: sum and ticket count per line, and printAmount only for lines that
			// send one.
			orderSum = orderSum.add(new BigDecimal(MathUtils.mul(tickcet.getAmount(), Double.parseDouble(tickcet.getPrice()+""),2)+""));
		amount = amount + tickcet.getAmount();
			if(tickcet.getPrintAmount() != null){
		printAmount = printAmount + tickcet.getPrintAmount();}
	}
	// Lecturer charges are added to the header sum here, one charge per chosen entry, while the
	// lecturer rows themselves are written later by saveReceptiontmentOrder.
	if(null != receptionOrderDto.getLecturerInfoDtos() && receptionOrderDto.getLecturerInfoDtos().size()>0){
		List<LecturerInfoDto> lecturerInfoDtos = receptionOrderDto.getLecturerInfoDtos();
			for (LecturerInfoDto lecturerInfoDto : lecturerInfoDtos) {
				LecturerCharge lecturerCharge = lecturerChargeBiz.get(lecturerInfoDto.getLecturerChargeId());
				orderSum = orderSum.add(lecturerCharge.getPrice());
			}
		}
		// The bare header is completed with every remaining field: TEAM window order, waiting for
		// payment, guide number as link id card, and orderSum equal to finalPaySum.
		save.setCorpCode(userSupplier.getCorpCode())
				.setServiceCode(userSupplier.getCorpCode())
				.setAccountType(OrderAccountTypeEnum.WINDOW.getKey())
				.setOrderType(OrderTypeEnum.ORDER_TYPE_PARK.getKey())
				.setWayType(WayTypeEnum.WINDOW.getKey())
				.setTeamType(OrderTeamTypeEnum.TEAM.getKey())
				.setPayStatus(PayStatusEnum.WAIT.getKey())
				.setTicketKind("0")
				.setTicketClass("0")
				.setOrderSum(orderSum)
				.setAmount(amount)
				.setOrderStatus(OrderStatusEnum.INIT.getKey())
				.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey())
				.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
				.setOrderInfo("接待订单" + amount + "张")
				.setStartTime(DateUtil.parseDateTime(beginTime))
				.setEndTime(DateUtil.parseDateTime(endTime))
				.setLinkName(receptionOrderDto.getLinkman())
				.setBuyerId(receptionOrderDto.getTravelId())
				.setBuyerName(receptionOrderDto.getTravelName())
				.setLinkMobile(receptionOrderDto.getTelephone())
				.setOperatorId(onlineUser.getId())
				.setOperatorName(onlineUser.getRealName())
				.setLinkIdcard(receptionOrderDto.getGuideNo())
				.setCredentialType("导游证")
				.setRemark(receptionOrderDto.getRemark())
				.setSaleType(receptionOrderDto.getSaleType())
				.setFinalPaySum(orderSum)
				.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey())
				.setCertificationFlag(SysParamEnum.BASE_STATUS_FALSE.getKey())
				.setIsFree(SysParamEnum.BASE_STATUS_FALSE.getKey())
				.setOrderSource(receptionOrderDto.getPosCode());
		if(SysParamEnum.BASE_STATUS_FALSE.getKey().equals(receptionOrderDto.getIsPreSell())) {
			OrderDetail orderDetail = orderDetailList.get(0);
			Date endDate = orderDetail.getEndDate();
		}
		// Pre-sold orders keep the order day; otherwise the header takes the first line's start
		// and end, in request order.
		if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(receptionOrderDto.getIsPreSell())) {
			save.setStartTime(DateUtil.parseDateTime(beginTime));
			save.setEndTime(DateUtil.parseDateTime(endTime));
		}else {
			save.setStartTime(orderDetailList.get(0).getStartDate());
			save.setEndTime(orderDetailList.get(0).getEndDate());
		}
		// A WINDOW_ORDER_PAY pay order for the full sum and POS code is created, and its number is
		// written to the header before the header update.
		PayOrderDO payOrderDO = orderFactory.getPayOrder(PayBussinessTypeEnum.WINDOW_ORDER_PAY);
				payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey())
				.setPaySum(orderSum)
				.setUserType(UserAccTypeEnum.USER.getKey())
				.setOrderDescription("")
				.setPosCode(receptionOrderDto.getPosCode());
		payOrderDO = payOrderBiz.save(payOrderDO);
		save.setPayOrderNo(payOrderDO.getPayOrderNo());
		orderInfoBiz.update(save);
		//保存导览表
		OrderInfoTeam orderInfoTeam = new OrderInfoTeam();
		// Team row: guide found by guide number (a guide is required whenever a number is given),
		// people count equal to the ticket total, audit status 1 stamped now.
		orderInfoTeam.setOrderInfoId(save.getId());
		orderInfoTeam.setOrderNo(save.getOrderNo());
			orderInfoTeam.setAreaCode(receptionOrderDto.getAreaCode());
			orderInfoTeam.setOriginAddr(receptionOrderDto.getAreaName());
        orderInfoTeam.setTravelNo(receptionOrderDto.getTravelNo());
			Guide guide = new Guide();
			if(null != receptionOrderDto.getGuideNo()){
				guide.setGuideNo(receptionOrderDto.getGuideNo());
				Guide guideN = guideBiz.selectOne(guide);
				orderInfoTeam.setGuiderNum("1");
				orderInfoTeam.setGuideId(guideN.getId());
				orderInfoTeam.setGuideName(guideN.getGuiderName());
			}
		orderInfoTeam.setTeamPeopleNum(amount);
        orderInfoTeam.setLecturer(receptionOrderDto.getAnnouncer());
			orderInfoTeam.setAuditStatus(SysParamEnum.ADUIT_STATUS_1.getKey());
			orderInfoTeam.setAuditTime(new Date());
			// When the reception comes from an appointment, the appointment team row's auditor id
			// and name are copied so the new order keeps who approved it.
			if(null != receptionOrderDto.getOrderNo()){
				OrderInfoTeam o = new OrderInfoTeam();
				o.setOrderNo(receptionOrderDto.getOrderNo());
				OrderInfoTeam oldOrder = orderInfoTeamBiz.selectOne(o);
				orderInfoTeam.setAuditLoginId(oldOrder.getAuditLoginId());
				orderInfoTeam.setAuditLoginName(oldOrder.getAuditLoginName());
			}
			orderInfoTeam.setAffiliatedConsortium("");
			orderInfoTeamBiz.save(orderInfoTeam);
		// The payload is keyed by the new pay order number with a 7200-second expiry and carries
		// ticket DTOs, anonymous barcode entries and the print amount total.
		String param = sysParamBiz.getParamValue(SysParamEnum.PAY_NOTIFY_MQFLAG.getKey());
		if(param.equals(SysParamEnum.PAY_NOTIFY_MQTRUE.getKey())){
				OrderParamDTO orderParamDTO = new OrderParamDTO();
				orderParamDTO.setSellerId(orderInfo.getOperatorId());
				orderParamDTO.setSellerName(orderInfo.getOperatorName());
				orderParamDTO.setStartTime(DateUtil.formatDate(new Date())+" 00:00:00");
				orderParamDTO.setEndTime(DateUtil.formatDate(new Date())+" 23:59:59");
				orderParamDTO.setTicketDTOList(ticketDTOList);
				orderParamDTO.setLinkManDTOS(linkManDtosR);
				orderParamDTO.setPrintAmount(printAmount);
				redisTemplate.opsForValue().set(payOrderDO.getPayOrderNo(), orderParamDTO, 7200, TimeUnit.SECONDS);
			}
	return save;
    }

		/**
		 * 保存接待订单导览团队表
		 */
		private void saveReceptionOrderInfoTeam(OrderInfo orderInfo, ReceptionOrderDto receptionOrderDto) {
			// Builds a team row like the one inside saveReceptionOrderInfo, but here the guide
			// lookup runs unconditionally on the request's guide number and the people count is
			// the total ticket amount.
			Long amount = 0L;
			for (OrderDetailDto tickcet : receptionOrderDto.getOrderDetailDtos()) {
				amount = amount + tickcet.getAmount();
			}
			//保存导览表
			OrderInfoTeam orderInfoTeam = new OrderInfoTeam();
			orderInfoTeam.setOrderInfoId(orderInfo.getId());
			orderInfoTeam.setOrderNo(orderInfo.getOrderNo());
			orderInfoTeam.setAreaCode(receptionOrderDto.getAreaCode());
			orderInfoTeam.setOriginAddr(receptionOrderDto.getAreaName());
            orderInfoTeam.setTravelNo(receptionOrderDto.getTravelNo());
			Guide guide = new Guide();
			guide.setGuideNo(receptionOrderDto.getGuideNo());
			Guide guideN = guideBiz.selectOne(guide);
			orderInfoTeam.setGuiderNum("1");
			orderInfoTeam.setGuideId(guideN.getId());
			orderInfoTeam.setGuideName(guideN.getGuiderName());
			orderInfoTeam.setTeamPeopleNum(amount);
			orderInfoTeam.setLecturer(receptionOrderDto.getAnnouncer());
			orderInfoTeam.setAuditStatus(SysParamEnum.ADUIT_STATUS_1.getKey());
			orderInfoTeam.setAuditTime(new Date());
			OnlineUser onlineUser = userHelper.getOnlineUser(receptionOrderDto.getAuthToken());
			// Auditor fields are copied from the appointment's team row when an appointment number
			// is given.
			if(null != receptionOrderDto.getOrderNo()){
				OrderInfoTeam o = new OrderInfoTeam();
				o.setOrderNo(receptionOrderDto.getOrderNo());
				OrderInfoTeam oldOrder = orderInfoTeamBiz.selectOne(o);
				orderInfoTeam.setAuditLoginId(oldOrder.getAuditLoginId());
				orderInfoTeam.setAuditLoginName(oldOrder.getAuditLoginName());
			}
			orderInfoTeam.setAffiliatedConsortium("");
			orderInfoTeamBiz.save(orderInfoTeam);
		}

	/**
	 * 保存手工票单录导览团队表
	 */
		private void saveManualTicketOrderInfoTeam(OrderInfo orderInfo, ReceptionOrderDto receptionOrderDto) {
			// Team row for a manual order: people count is the total ticket amount, audit status
			// 1, and the current user from the auth token is the auditor.
			Long amount = 0L;
			for (OrderDetailDto tickcet : receptionOrderDto.getOrderDetailDtos()) {
				amount = amount + tickcet.getAmount();
			}
			OrderInfoTeam orderInfoTeam = new OrderInfoTeam();
			orderInfoTeam.setOrderInfoId(orderInfo.getId());
			orderInfoTeam.setOrderNo(orderInfo.getOrderNo());
			orderInfoTeam.setAreaCode(receptionOrderDto.getAreaCode());
			orderInfoTeam.setOriginAddr(receptionOrderDto.getAreaName());
			orderInfoTeam.setTeamPeopleNum(amount);
			orderInfoTeam.setLecturer(receptionOrderDto.getAnnouncer());
			orderInfoTeam.setAuditStatus(SysParamEnum.ADUIT_STATUS_1.getKey());
			orderInfoTeam.setAuditTime(new Date());
			OnlineUser onlineUser = userHelper.getOnlineUser(receptionOrderDto.getAuthToken());
			orderInfoTeam.setAuditLoginId(onlineUser.getId().toString());
			orderInfoTeam.setAuditLoginName(onlineUser.getRealName());
			orderInfoTeam.setAffiliatedConsortium("");
			orderInfoTeamBiz.save(orderInfoTeam);
		}

	/**
	 * 保存预约订单
	 */
    private OrderInfo saveOrderInfo( AppointmentOrderDto appointmentOrderDto, List<OrderDetailDto> tickcets, Long amount, String remark, Date startTime, String linkman, String telephone, Long travelId, String guideNo) {
    	// Saves the appointment header: sums the lines at resolved prices, sets status YU_YUE and
    	// copies buyer, operator and supplier details. The amount parameter is not used; the count
    	// comes from the lines.
    	UserSupplier userSupplier = new UserSupplier();
		OrderInfo orderInfo = new OrderInfo();
		String orderNo= orderFactory.newGenerateOrderNo("B");
		orderInfo.setOrderNo(orderNo);
		orderInfo.setAccountType(OrderAccountTypeEnum.WINDOW.getKey());
		orderInfo.setOrderType(OrderTypeEnum.ORDER_TYPE_PARK.getKey());
		orderInfo.setWayType(WayTypeEnum.WINDOW.getKey());
		orderInfo.setTeamType(OrderTeamTypeEnum.TEAM.getKey());
		orderInfo.setPayStatus(PayStatusEnum.WAIT.getKey());
		BigDecimal orderSum = new BigDecimal(0);
		Long orderAmount =0L;
		for (OrderDetailDto tickcet : tickcets) {
		// Each line's supplier comes from its model's corp code; the last one found fills the
		// header's service code and supplier.
		TktTicketModel byRateCode = tktTicketModelBiz.getByRateCode(tickcet.getRateCode());
		userSupplier = userSupplierBiz.getByCorpCode(byRateCode.getCorpCode());
			if(null == userSupplier){
				throw new BusinessException("供应商信息不存在");
			}
			// 协议客户取协议价
			TravelInfo travelInfo = travelInfoBiz.get(travelId);
			if(travelInfo.getCustomerTypeNature().equals("1")){
				TravelAgreedPrice t =new TravelAgreedPrice();
				t.setTravelId(travelId);
				List<TravelAgreedPrice> travelAgreedPriceList = travelAgreedPriceBiz.list(t);
				for (TravelAgreedPrice travelAgreedPrice : travelAgreedPriceList) {
					TravelTypePrice travelTypePrice = travelTypePriceBiz.get(travelAgreedPrice.getAgreedPriceId());
					if(travelTypePrice.getTicketCode().equals(tickcet.getRateCode())){
						byRateCode.setPrice(travelTypePrice.getDiscountPrice());
					}
		}
			}
			// Sum and count over lines: 3 at 40 plus 2 at 25 give 170 and 5 tickets.
			orderSum  = orderSum.add(new BigDecimal(MathUtils.mul(tickcet.getAmount(), Double.parseDouble(byRateCode.getPrice()+""),2)+""));
			orderAmount  = orderAmount+tickcet.getAmount();
		}  	
		orderInfo.setOrderSum(orderSum);
		orderInfo.setAmount(orderAmount);
		orderInfo.setLinkIdcard(guideNo);
		// YU_YUE marks the order as an appointment; saveLecturerOrder reads this to reserve
		// lecturer stock into orderStock.
		orderInfo.setOrderStatus(OrderStatusEnum.YU_YUE.getKey());
		orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey());
		orderInfo.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
		orderInfo.setOrderInfo("预约订单" + orderAmount + "张");
		if(null != remark){
		orderInfo.setRemark(remark);
		}
		// An appointment covers a single moment: start and end are both the requested start time.
		orderInfo.setStartTime(startTime);
		orderInfo.setEndTime(startTime);
		orderInfo.setLinkName(linkman);
		orderInfo.setLinkMobile(telephone);
		orderInfo.setBuyerId(travelId);
		TravelInfo travelInfo= travelInfoBiz.get(travelId);
		orderInfo.setBuyerName(travelInfo.getTravelName());
		// The operator is the online user behind the request's auth token and is also recorded as
		// creator and modifier.
		OnlineUser onlineUser = userHelper.getOnlineUser(appointmentOrderDto.getAuthToken());
		orderInfo.setOperatorId(onlineUser.getId());
		orderInfo.setOperatorName(onlineUser.getRealName());
		orderInfo.setPrintFlag("4");
		orderInfo.setCertificationFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		orderInfo.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());
		orderInfo.setOrderSource(appointmentOrderDto.getPosCode());
		orderInfo.setExternalOrderNo(orderNo);
		orderInfo.setCreateBy(onlineUser.getRealName());
		orderInfo.setModifyBy(onlineUser.getRealName());
		orderInfo.setServiceCode(userSupplier.getCorpCode());
		orderInfo.setSupplyName(userSupplier.getName());
		orderInfo.setSupplyId(userSupplier.getId());
		return orderInfoBiz.save(orderInfo);
	}

	/**
	 * 保存预约订单导览信息
	 */
	private void saveOrderInfoTeam(OrderInfo orderInfo, Long guideId, String area, String areaName,Long amount, String announcer, String remark,Date appointmentTime, String travelNo) {
		// Appointment team row: guide name looked up only when a guide id is given, audit status 0
		// to await review, and the appointment time kept separately from the order start.
		OrderInfoTeam orderInfoTeam = new OrderInfoTeam();
		orderInfoTeam.setOrderInfoId(orderInfo.getId());
		orderInfoTeam.setOrderNo(orderInfo.getOrderNo());
		if(null != guideId){
			orderInfoTeam.setGuiderNum("1"); 
			orderInfoTeam.setGuideId(guideId);
			Guide guide = guideBiz.get(guideId);
			orderInfoTeam.setGuideName(guide.getGuiderName());
		}
		orderInfoTeam.setAreaCode(area);
		orderInfoTeam.setOriginAddr(areaName);
		orderInfoTeam.setTeamPeopleNum(amount);
		orderInfoTeam.setLecturer(announcer);
		orderInfoTeam.setTravelNo(travelNo);
		if(null != remark){
			orderInfoTeam.setRemark(remark);
		}
		orderInfoTeam.setAuditStatus(SysParamEnum.ADUIT_STATUS_0.getKey());
		orderInfoTeam.setAppointment(appointmentTime);
		this.save(orderInfoTeam);
	}

	/**
	 * 保存预约预定详情表
	 */
	private List<OrderDetail> saveOrderDetail(List<OrderDetailDto> tickcets, OrderInfo orderInfo) {
		// Appointment lines: print model types must match across lines, prices follow the
		// agreed-price rule, and each line gets a check row. No stock is taken for ticket lines
		// here.
		List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
		String printModelType = null;
		int i = 0;
		for(OrderDetailDto tickcet : tickcets) {
			TktTicketModel tktTicketModel = tktTicketModelBiz.get(tickcet.getId());
			if(i == 0){
				printModelType = tktTicketModel.getPrintModelType();
			}
			if(i > 0 )
			{
				if(!printModelType.equals(tktTicketModel.getPrintModelType())){
					throw new BusinessException("接待单类型不统一不允许预约!");
				}
			}
			// The agreed price overwrites the in-memory model price, so the line price and sum
			// below use it.
			TravelInfo travelInfo = travelInfoBiz.get(orderInfo.getBuyerId());
			if(travelInfo.getCustomerTypeNature().equals("1")){
					TravelAgreedPrice t =new TravelAgreedPrice();
					t.setTravelId(orderInfo.getBuyerId());
					List<TravelAgreedPrice> travelAgreedPriceList = travelAgreedPriceBiz.list(t);
					for (TravelAgreedPrice travelAgreedPrice : travelAgreedPriceList) {
						TravelTypePrice travelTypePrice = travelTypePriceBiz.get(travelAgreedPrice.getAgreedPriceId());
					if(travelTypePrice.getTicketCode().equals(tickcet.getRateCode())){
						tktTicketModel.setPrice(travelTypePrice.getDiscountPrice());
					}
		}
            }
			OrderDetail orderDetail = new OrderDetail();
			orderDetail.setOrderNo(orderInfo.getOrderNo());
			orderDetail.setOrderType(orderInfo.getOrderType());
			orderDetail.setBuyerAccType(orderInfo.getAccountType());
			// Line sum is amount times price, e.g. 5 at 36 gives 180.
			orderDetail.setOrderSum(new BigDecimal(MathUtils.mul(tickcet.getAmount(), Double.parseDouble(tktTicketModel.getPrice()+""),2)+""));
			orderDetail.setOrderInfo(tktTicketModel.getRateName());
			orderDetail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
			orderDetail.setPrice(tktTicketModel.getPrice());
			orderDetail.setRateId(tktTicketModel.getId());
			orderDetail.setRateName(tktTicketModel.getRateName());
			orderDetail.setOrderId(orderInfo.getId());
			orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i)); 
			orderDetail.setAmount(tickcet.getAmount());
			orderDetail.setModelType(orderInfo.getOrderType());
			orderDetail.setRateCode(tickcet.getRateCode());
			orderDetail.setModelDependId(tktTicketModel.getId());
			orderDetail.setModelId(tktTicketModel.getId());
			orderDetail.setModelCode(tktTicketModel.getRateCode());
			// Appointment lines are stored with printFlag false, unlike reception lines, which are
			// stored true.
			orderDetail.setPrintFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
			orderDetail.setIsPresell(SysParamEnum.BASE_STATUS_FALSE.getKey());
		    orderDetail.setTicketClass(tktTicketModel.getTicketClass());
		    orderDetail.setTicketKind(tktTicketModel.getTicketKind());
			OrderDetail save = orderDetailBiz.save(orderDetail);
			orderDetailList.add(save);
			//保存订单核销表
			OrderTicket orderTicket = new OrderTicket();
			orderTicket.setOrderNo(orderInfo.getOrderNo());
			orderTicket.setOrderDetailId(orderDetail.getId());
			orderTicket.setOrderDetailNo(orderDetail.getOrderDetailNo());
			// usePeople is stored whole as checkNum; the views later multiply it by a ticket
			// count.
			orderTicket.setCheckNum(tickcet.getUsePeople());
			orderTicket.setCountType(tktTicketModel.getCountType());
			orderTicket.setTicketClass(tktTicketModel.getTicketClass());
			orderTicketBiz.save(orderTicket);
			i++;
		}
		return orderDetailList;
	}

	/**
	 * 保存预约预定详情表团队
	 */
	private void saveOrderDetailTeam(List<OrderDetail> orderDetails, OrderInfo orderInfo) {
		// One price row per appointment line with list price and list total only; the charged
		// figures are added by reception flows.
		int i =0;
		for (OrderDetail orderDetail : orderDetails) {
			OrderDetailTeam orderDetailTeam = new OrderDetailTeam();
			orderDetailTeam.setOrderNo(orderInfo.getOrderNo());
			orderDetailTeam.setOrderDetailId(orderDetail.getId());
			orderDetailTeam.setOrderDetailNo(orderDetail.getOrderDetailNo());
			orderDetailTeam.setAmount(orderDetail.getAmount());
			TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
			orderDetailTeam.setPrice(ticketModel.getPrice());
			orderDetailTeam.setTotalSum(ticketModel.getPrice().multiply(new BigDecimal(orderDetail.getAmount().longValue())));
			orderDetailTeam.setModelCode(orderDetail.getRateCode());
			orderDetailTeam.setModelType("ticket");
			orderDetailTeamBiz.save(orderDetailTeam);
			i++;
		}
	}


	/**
     * 查询预约订单APP
     */
	public AppointmentOrderDto queryTeamAppointmentOrder(String orderNo) {
		// App view of one reception order: lines with list, charged and discount figures,
		// lecturers, the sum in capital form and the print model type. It throws when no header
		// row is found.
		List<AppointmentOrderDto> appointmentOrderDtos = mapper.queryReceptionOrder(orderNo);
		String printModelType = null ;
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderNo);
		List<OrderDetailDto>orderDetailVos = new ArrayList<OrderDetailDto>();
		for (OrderDetail orderDetail : orderDetails) {
			OrderDetailDto orderDetailDto = new OrderDetailDto();
			TktTicketModel tktTicketModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
			// Discount figures come from the line's price row when present; people are checkNum
			// times the ticket amount.
			OrderDetailTeam orderDetailTeam = orderDetailTeamBiz.listByOrderDetailNo(orderDetail.getOrderDetailNo());
			OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(orderDetail.getOrderDetailNo());
			if(null != orderDetailTeam){
				orderDetailDto.setDiscountPrice(orderDetailTeam.getUnitPrice());
				orderDetailDto.setDiscountTotal(orderDetailTeam.getUnitTotalSum());
				orderDetailDto.setPriceSum(orderDetailTeam.getTotalSum());
			}
             orderDetailDto.setUsePeople(byOrderDetailNo.getCheckNum() * orderDetail.getAmount());
             // discountPoor is list price times amount minus the charged sum: 60 times 10 minus
             // 450 gives 150.
             orderDetailDto.setDiscountPoor(tktTicketModel.getPriceShow().multiply(new BigDecimal(orderDetail.getAmount().toString())).subtract(orderDetail.getOrderSum()));
			orderDetailDto.setAmount(orderDetail.getAmount());
			orderDetailDto.setPrice(tktTicketModel.getPriceShow());
			orderDetailDto.setRateName(tktTicketModel.getRateName());
			orderDetailVos.add(orderDetailDto);
			// The print model type kept is the last line's; reception lines share one type, so any
			// line gives the same value.
			printModelType =tktTicketModel.getPrintModelType();
		}
		List<LecturerInfoDto> lecturerInfoDtos = new ArrayList<LecturerInfoDto>();
		List<LecturerOrder> lecturerOrders = lecturerOrderBiz.getByOrderNo(orderNo);
		for (LecturerOrder lecturerOrder : lecturerOrders) {
			LecturerInfoDto lecturerInfoDto = new LecturerInfoDto();
			lecturerInfoDto.setLecturerName(lecturerOrder.getLecturerName());
			lecturerInfoDto.setPrice(lecturerOrder.getPrice());
			LecturerCharge lecturerCharge = lecturerChargeBiz.get(lecturerOrder.getChargeRuleId());
			lecturerInfoDto.setLecturerChargeName(lecturerCharge.getLecturerName());
			lecturerInfoDtos.add(lecturerInfoDto);
		}
		// The header's sum is converted by MoneryUtil.number2CNMontrayUnit, the print model type
		// is parsed to a Long, and the customer name comes from the travel customer.
		if(appointmentOrderDtos.size()> 0 && appointmentOrderDtos!= null) {
			appointmentOrderDtos.get(0).setOrderDetailDto(orderDetailVos);
			appointmentOrderDtos.get(0).setLecturerInfoDtos(lecturerInfoDtos);
			appointmentOrderDtos.get(0).setCapitalOrderSum(MoneryUtil.number2CNMontrayUnit(appointmentOrderDtos.get(0).getOrderSum()));
			appointmentOrderDtos.get(0).setJddPrintModelId(Long.parseLong(printModelType));
            appointmentOrderDtos.get(0).setPrintModelType(printModelType);
            Long travelId = appointmentOrderDtos.get(0).getTravelId();
            TravelInfo travelInfo = travelInfoBiz.get(travelId);
            appointmentOrderDtos.get(0).setCustomerName(travelInfo.getCustomerName());
			return appointmentOrderDtos.get(0);
		}else {
			throw new BusinessException("未找到订单号!");
		}
	}

	/**
	 *  查询接待订单 APP
	 */
	public List<Map> queryTeamReceptionOrder(FindReceptionOrderDto findReceptionOrderDto, Page page) {
		// Pages team reception orders for the app. The app status code is first mapped onto
		// printFlag values, then team, not-appointment and paid filters apply, newest first.
		Example example = new Example(OrderInfo.class);
		Example.Criteria criteria = example.createCriteria();
		// Status mapping: "0" means no filter, "2" becomes "0", "1" becomes "2" and "3" becomes
		// "1". The ifs run in sequence but no rewritten value matches a later test.
		if("0".equals(findReceptionOrderDto.getOrderStatus())){
			findReceptionOrderDto.setOrderStatus(null);
		}
		if("2".equals(findReceptionOrderDto.getOrderStatus())){
			findReceptionOrderDto.setOrderStatus("0");
		}if("1".equals(findReceptionOrderDto.getOrderStatus())){
			findReceptionOrderDto.setOrderStatus("2");
		}if("3".equals(findReceptionOrderDto.getOrderStatus())){
			findReceptionOrderDto.setOrderStatus("1");
		}
        if(!StrUtil.isEmpty(findReceptionOrderDto.getOrderStatus())) {
        	criteria.andEqualTo("printFlag", findReceptionOrderDto.getOrderStatus());
        }
		if(null != findReceptionOrderDto.getTravelId()){
					criteria.andEqualTo("buyerId", findReceptionOrderDto.getTravelId());
				}
		if(null != findReceptionOrderDto.getStartTime() && !"".equals(findReceptionOrderDto.getStartTime())) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date startTime = findReceptionOrderDto.getStartTime();
			criteria.andGreaterThanOrEqualTo("startTime",findReceptionOrderDto.getStartTime());
				}
		// The end day is pushed one day forward and compared with less-or-equal, so orders
		// starting at any time on the end day are included.
		if(null != findReceptionOrderDto.getEndTime() && !"".equals(findReceptionOrderDto.getEndTime())){
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date endTime = findReceptionOrderDto.getEndTime();
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTime(endTime);
			c.add(Calendar.DATE, 1);
			criteria.andLessThanOrEqualTo("startTime",c.getTime());
		}
			// Only TEAM orders that are paid and not in YU_YUE status are returned, so unpaid
			// receptions and appointments never appear.
			criteria.andEqualTo("teamType",OrderTeamTypeEnum.TEAM.getKey());
		    criteria.andNotEqualTo("orderStatus",OrderStatusEnum.YU_YUE.getKey());
			criteria.andEqualTo("payStatus",PayStatusEnum.PAID.getKey());
		page.setSort("createTime");
		page.setOrder("desc");
		DataGrid<OrderInfo> orderInfoDataGrid = orderInfoBiz.page(example, page);
		List<Map> teamReceptionOrders = new ArrayList<Map>();
		if(orderInfoDataGrid.getRows().size() < 0){
				throw new BusinessException("未找到数据!");
		}
		for (OrderInfo orderInfo : orderInfoDataGrid.getRows()) {
			Map teamReceptionOrder = new HashMap();
			OrderInfoTeam orderInfoTeam = new OrderInfoTeam();
			orderInfoTeam.setOrderNo(orderInfo.getOrderNo());
			// The travel number comes from the order's first team row when one exists.
			List<OrderInfoTeam> list = this.list(orderInfoTeam);
			if(null != list && list.size() > 0){
				OrderInfoTeam orderInfoTeam1 = list.get(0);
				teamReceptionOrder.put("travelNo",orderInfoTeam1.getTravelNo());
			}
			// total is the grid's total count, put into every row so the app can page.
			teamReceptionOrder.put("total",orderInfoDataGrid.getTotal());
			teamReceptionOrder.put("orderNo",orderInfo.getOrderNo());
			List<ReceptionOrderDetailDto> receptionOrderDetailDtos = mapper.selectReceptionOrderDetailList(orderInfo.getOrderNo());
			for (ReceptionOrderDetailDto receptionOrderDetailDto : receptionOrderDetailDtos) {
				OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(receptionOrderDetailDto.getOrderDetailNo());
				// People per line are checkNum times amount; the detail number is cleared after
				// use.
				receptionOrderDetailDto.setUsePeople(byOrderDetailNo.getCheckNum() * receptionOrderDetailDto.getAmount()) ;
				receptionOrderDetailDto.setOrderDetailNo(null);
			}
			teamReceptionOrder.put("details",receptionOrderDetailDtos);
			teamReceptionOrders.add(teamReceptionOrder);
		}
		 return  teamReceptionOrders;
	}


    /**
     * Loads the reception order header and its lines through mapper queries for the edit form.
     */
    public ReceptionOrderDto queryUpdateTeamReceptionOrder(String orderNo) {
		ReceptionOrderDto receptionOrderDto = mapper.selectReceptionOrder(orderNo);
		List<OrderDetailDto> orderDetailDtos = mapper.queryOrderDetail(orderNo);
		receptionOrderDto.setOrderDetailDtos(orderDetailDtos);
		return receptionOrderDto;
	}

	@Transactional
	public void updateTeamReceptionOrder(ReceptionOrderDto receptionOrderDto) {
		// The order is expected to exist. Its lines are replaced through saveReceptionOrderDetail,
		// after the old lines' day stock is given back on the day it was taken.
		OrderInfo orderInfo = orderInfoBiz.getByOrderNo(receptionOrderDto.getOrderNo());
		// The old start time is kept because the old lines' stock must go back to the day it was
		// taken.
		Date oldStartTime = orderInfo.getStartTime();
		orderInfo.setLinkIdcard(receptionOrderDto.getGuideNo())
				.setPayType(receptionOrderDto.getPayType())
				.setLinkName(receptionOrderDto.getLinkman())
				.setStartTime(DateUtil.parseDateTime(receptionOrderDto.getStartTime()+" 00:00:00"))
				.setEndTime(DateUtil.parseDateTime(receptionOrderDto.getStartTime()+" 23:59:59"));
		orderInfoBiz.update(orderInfo);
		OrderInfoTeam o = new OrderInfoTeam();
		o.setOrderNo(receptionOrderDto.getOrderNo());
		OrderInfoTeam orderInfoTeam = mapper.selectOne(o);
		orderInfoTeam.setLecturer(receptionOrderDto.getAnnouncer());
		orderInfoTeam.setAccompany(receptionOrderDto.getAccompany());
		// updateByPrimaryKey writes the whole team row back after only lecturer and accompany are
		// changed.
		mapper.updateByPrimaryKey(orderInfoTeam);
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(receptionOrderDto.getOrderNo());
		// For each old line: stock-flagged models return the line amount on the old day, then the
		// line, its price row and its check row are removed.
		for (OrderDetail orderDetail : orderDetails) {
			TktTicketModel tktTicketModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
			if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktTicketModel.getStockFlag())){
				tktStockDayBiz.returnDayStock(tktTicketModel.getModelId(), orderDetail.getAmount(), oldStartTime);
			}
			orderDetailBiz.deleteTrue(orderDetail.getId());
			OrderDetailTeam orderDetailTeam = new OrderDetailTeam();
			orderDetailTeam.setOrderDetailId(orderDetail.getId());
			OrderDetailTeam orderDetailTeam1 = orderDetailTeamBiz.selectOne(orderDetailTeam);
			orderDetailTeamBiz.deleteById(orderDetailTeam1.getId());
			orderTicketBiz.deleteTrue(orderTicketBiz.getByOrderDetailNo(orderDetail.getOrderDetailNo()).getId());
		}
		// The new lines take stock on the updated start day, overwrite the header's end time with
		// the latest line end, and refresh the Redis payload under the existing pay order number.
		List<OrderDetail> orderDetailList =saveReceptionOrderDetail(receptionOrderDto.getOrderDetailDtos(),orderInfo,receptionOrderDto.getLinkManDtos());
		orderOptLogBiz.saveOrderOptLogNew("接待订单",orderInfo,null,"订单"+orderInfo.getOrderNo()+"修改成功",orderInfo.getBuyerId(),false);
	}


	/**
	 * 打印票面
	 */
	@Transactional
	public List<TradeBarcodeVo> printOrder(String payOrderNo,String macCode){
		log.info("返回票面信息,支付订单号:{}",payOrderNo);
		// A pay order number can match several headers; only the first is printed, and none throws
		// "订单不存在".
		List<OrderInfo> orderInfos = orderInfoBiz.getOrderInfoByPayOrderNo(payOrderNo);
		if(orderInfos.size()<1){
			throw new BusinessException("订单不存在");
		}
		OrderInfo orderInfo = orderInfos.get(0);
		// A Redis counter per order id blocks repeat print requests within 3 seconds. The first
		// request creates the key at 1 in one atomic step and continues. A second request inside the
		// window increments it to 2 and is rejected. The key is never cleared here and lapses only
		// by expiry.
		String key  = "backOrder"+orderInfo.getId();
		ValueOperations<String, Integer> lock = redisTemplate.opsForValue();
		long currNum =0L;
		currNum = lock.increment(key,1);
		if(currNum == 1){
			log.info("打印票面处理redis记录为空");
			redisTemplate.expire(key, 3, TimeUnit.SECONDS);
		}
		log.info("当前请求打印票面处理并发数{}",currNum);
		if(currNum > 1){
			log.info("订单{}打印票面处理请求并发{}",orderInfo.getOrderNo(),currNum);
			throw new BusinessException("请稍后重试");
		}
		// The operator who sold the order must exist, since the handler uses that user on the
		// ticket faces.
		UserInfo userInfo = userInfoBiz.get(orderInfo.getOperatorId());
		if(null == userInfo){
			throw new BusinessException("售票员不存在");
		}
		// Barcodes must already exist for the order; printing does not create them.
		List<TktTradeBarcode> tktTradeBarcodes = tktTradeBarcodeBiz.getBarcodesByOrderId(orderInfo.getId());
		if(tktTradeBarcodes.size() < 1){
			throw new BusinessException("条码不存在");
		}
		// The POS is found by the machine's MAC code and passed to the handler with the order,
		// operator and barcodes to build the ticket views.
		TktPos tktPos = tktPosBiz.getPosByMac(macCode);
		List<TradeBarcodeVo> barcodeVos = orderHandler.backBarcodes(tktTradeBarcodes,orderInfo,userInfo,tktPos,false);
		if(barcodeVos.size() > 0){
			// Non-empty results are sorted by the ticket handler before return.
			ticketHandler.listSort(barcodeVos);
		}
		orderOptLogBiz.saveOrderOptLogNew("打印订单票面",orderInfo,null,"订单"+orderInfo.getOrderNo()+"出票完成",orderInfo.getBuyerId(),false);
		return barcodeVos;
	}

	/**
	 * 返回票面信息
	 */
	public String getTktFaceByBarCode(TradeBarcodeVo tradeBarcodeVo) {
		// Fills the model's hnPrintContent template by plain word replacement; each value must be
		// non-null.
		TktModelParam tktModelParam = tktModelParamBiz.get(tradeBarcodeVo.getPrintModelId());
		// replaceAll treats each key as a regex, and "priceShow" is replaced before "price" so the
		// shorter key does not eat part of the longer one. The park list is inserted as its list
		// text, for example "[A, B]".
		String tktFace = tktModelParam.getHnPrintContent().replaceAll("payTypeView",tradeBarcodeVo.getPayTypeView())
				.replaceAll("rateName",tradeBarcodeVo.getRateName())
				.replaceAll("ticketingDate",tradeBarcodeVo.getTicketingDate())
				.replaceAll("barCode",tradeBarcodeVo.getBarCode())
				.replaceAll("priceShow",tradeBarcodeVo.getPriceShow().toString())
				.replaceAll("price",tradeBarcodeVo.getPrice().toString())
				.replaceAll("checkParkList",tradeBarcodeVo.getCheckParkList().toString())
				.replaceAll("sellerName",tradeBarcodeVo.getSellerName())
				.replaceAll("amount",tradeBarcodeVo.getAmount().toString())
				.replaceAll("ticketKind",tradeBarcodeVo.getTicketKind())
				.replaceAll("endDate",tradeBarcodeVo.getEndDate());
		return tktFace;
	}

	/**
	 * Resolves a model's comma-separated checkable park ids to zone names: text "3,7" passes ids
	 * "3" and "7". Null or empty text gives an empty list.
	 */
	public List<String> getCheckParkListByTicket(TktTicketModel ticketModel) {
		List<String> parkList = new ArrayList<>();
			if(!"".equals(ticketModel.getCheckParkList()) && null != ticketModel.getCheckParkList()){
				parkList = tktParkZoneBiz.getByParkIds(ticketModel.getCheckParkList().split(","));
			}
		return parkList;
	}

	/**
	 * 根据团队订单查询旅行社信息
	 */
	public OrderInfoTeam queryAgentInfoByOrderNo(String orderNo) {
		 return mapper.selectAgentInfoByOrderNo(orderNo);
	}

	/**
	 * Builds a fixed print script, placing holder name, ID number, window code, ticket type, visit
	 * date, cinema time and name, issue date and time, barcode as text and as QR code payload,
	 * print flag and price into quoted fields. The script is logged before return.
	 */
	private String getHnTktFace(TradeBarcodeVo tradeBarcodeVo) {
		String tktFace = "CUT ON\n" +
				 "REPRINT OFF\n" +
				"DIR2\n" +
				"NASC \"UTF-8\"\n" +
				"FT \"FangSong\",9,1,145\n" +
				"PP550,940\n" +
				"PT \"姓名:"+tradeBarcodeVo.getLinkName()+"\"\n" +
				"PP520,940\n" +
				"PT \"证件号:"+tradeBarcodeVo.getIdNo()+"\"\n" +
				"PP480,450\n" +
				"PT \"售票窗口:"+tradeBarcodeVo.getPosCode()+"\"\n" +
				"PP440,450\n" +
				"PT \"网银\"\n" +
				"PP400,450\n" +
				"PT \"语    种: 汉语\"\n" +
				"PP360,450\n" +
				"PT \"票    型:"+tradeBarcodeVo.getRateName()+"\"\n" +
				"PP320,450\n" +
				"PT \"参观日期:"+tradeBarcodeVo.getDate()+"\"\n" +
				"PP280,450\n" +
				"PT \"观影时间:"+tradeBarcodeVo.getCinemaTime()+"\"\n" +
				"PP240,450\n" +
				"PT \"影院名称:"+tradeBarcodeVo.getCinemaName()+"\"\n" +
				"PP200,450\n" +
				"PT \"出票日期:"+tradeBarcodeVo.getTicketingDate()+"\"\n" +
				"PP160,450\n" +
				"PT \"出票时间:"+tradeBarcodeVo.getTicketingTime()+"\"\n" +
				"PP160,940\n" +
				"PT \""+tradeBarcodeVo.getBarCode()+"\"\n" +
				"PP480,800\n" +
				"PT \"票种:"+tradeBarcodeVo.getTicketKindValue()+"\"\n" +
				"PP240,800\n" +
				"BARSET \"QRCODE\",1,1,8,2,1:PB \""+tradeBarcodeVo.getBarCode()+"\"\n" +
				"PP320,950\n" +
				"PT \""+tradeBarcodeVo.getPrintFlag()+"\"\n" +
				"FT \"CG Times Bold\",12,0,145\n" +
				"PP250,1150\n" +
				"PT \""+tradeBarcodeVo.getPrice()+"\"\n" +
				"PF1\n" +
				"CLL\n";
		log.info("模板内容:{}",tktFace);
		return tktFace;
	}

	/**
	 * Fills a model's printContent by replacing ${rateName}, ${date}, ${ticketingTime},
	 * ${barCode}, ${price} and ${qrCode}. The braces and dollar signs are escaped as regex, and
	 * the barcode serves for both barcode and QR code.
	 */
	private String getTktFace(TktModelParam tktmodelParam, TradeBarcodeVo tradeBarcodeVo) {
		String tktFace = tktmodelParam.getPrintContent().replaceAll("\\$\\{rateName\\}",tradeBarcodeVo.getRateName())
				.replaceAll("\\$\\{date\\}",tradeBarcodeVo.getDate())
				.replaceAll("\\$\\{ticketingTime\\}",tradeBarcodeVo.getTicketingTime())
				.replaceAll("\\$\\{barCode\\}",tradeBarcodeVo.getBarCode())
				.replaceAll("\\$\\{price\\}",tradeBarcodeVo.getPrice().toString())
				.replaceAll("\\$\\{qrCode\\}",tradeBarcodeVo.getBarCode());
		return tktFace;
	}

	/**
	 * 查询门票多时间的销售情况
	 */
	public List<DaySalesDto> getDaySales(String startTime,String endTime,String sellerId){
		// Ticket sales per day for a seller over a time range, straight from the mapper.
		return mapper.selectDaySalesDto(startTime,endTime,sellerId);
	}

	/**
	 * 查询门票多时间的退款销售情况
	 */
	public List<DaySalesDto> selectDayRefundSalesDto(String startTime, String endTime, String sellerId) {
		return mapper.selectDayRefundSalesDto(startTime,endTime,sellerId);
	}

	/**
	 * 查询讲解员多时间的销售情况
	 */
	public List<DaySalesDto> getLecturerDaySales(String startTime,String endTime,String sellerId){
		return mapper.getLecturerDaySales(startTime,endTime,sellerId);
	}

	/**
	 * 查询门票多时间的未结算信息
	 */
	public List<SettlementDto> getNoSettlement(String startTime,String endTime,String sellerId){
		return mapper.selectNoSettlement(startTime,endTime,sellerId);
	}

	/**
	 * 查询讲解员多时间的未结算信息
	 */
	public List<SettlementDto> getLecturerNoSettlement(String startTime,String endTime,String sellerId){
		return mapper.selectLecturerNoSettlement(startTime,endTime,sellerId);
	}

	/**
	 * 查询门票多时间的已结算信息
	 */
	public List<SettlementDto> getSettlement(String startTime,String endTime,String sellerId){
		// Settlement rows come from the mapper, and three totals are added to every row: printed
		// tickets, refunded barcodes and voided tickets over all balance records in the range.
		List<SettlementDto> SettlementDtos = mapper.selectSettlement(startTime,endTime,sellerId);
		List<TktBalanceInfo> tktBalanceInfos = tktBalanceInfoBiz.selectSettlement(startTime,endTime,sellerId);
		Long ticketAmount =0l;
		Long refundTicketAmount =0l;
		for (TktBalanceInfo tktBalanceInfo : tktBalanceInfos) {
			Long orderId = tktBalanceInfo.getOrderId();
			if( null != orderId){
				List<TktTradeBarcode> barcodesByOrderId = tktTradeBarcodeBiz.getBarcodesByOrderId(orderId);
				for (TktTradeBarcode tktTradeBarcode : barcodesByOrderId) {
					// Printed barcodes add their ticket count and refunded barcodes add 1 each:
					// barcodes of 3 and 2 tickets, one refunded, give ticketAmount 5 and
					// refundTicketAmount 1.
					if(SysParamEnum.AVAILABLE_STATE_T.getKey().equals(tktTradeBarcode.getPrintFlag())){
						ticketAmount = ticketAmount + tktTradeBarcode.getTicketCount();
					}
					if(SysParamEnum.AVAILABLE_STATE_T.getKey().equals(tktTradeBarcode.getRefundFlag())){
						refundTicketAmount = refundTicketAmount +1;
					}
				}
			}
		}
		// Voided tickets are counted by seller and range separately, and the same three figures
		// are set on every settlement row.
		Long invalidTicketAmount = tktStoInvaldBiz.countByseller(startTime,endTime,sellerId);
		for (SettlementDto settlementDto : SettlementDtos) {
			settlementDto.setInvalidTicketAmount(invalidTicketAmount);
			settlementDto.setTicketAmount(ticketAmount);
			settlementDto.setRefundTicketAmount(refundTicketAmount);
		}
		return SettlementDtos;
	}

	/**
	 * 查询讲解员多时间的已结算信息
	 */
	public List<SettlementDto> getLecturerSettlement(String startTime,String endTime,String sellerId){
		return mapper.selectLecturerSettlement(startTime,endTime,sellerId);
	}

    /**
     * 订单审核
     * @param appointmentOrderDto
     */
    public void auditOrder(AppointmentOrderDto appointmentOrderDto) {
		// Approves an appointment's team row: it must exist and its status is checked against
		// TRAVEL_AUDIT_STATUS1. The row is then set to that status with the token user's name and
		// id and the current time.
		OrderInfoTeam orderInfoTeam = new OrderInfoTeam();
		orderInfoTeam.setOrderNo(appointmentOrderDto.getOrderNo());
		List<OrderInfoTeam> list = this.list(orderInfoTeam);
		Assert.isFalse(null != list && list.size() > 0,"预约订单未找到!");
		OrderInfoTeam orderInfoTeam1 = this.list(orderInfoTeam).get(0);
		// The audit status check runs before any field is changed, so a failed check leaves the
		// row as it was.
		Assert.isTrue(SysParamEnum.TRAVEL_AUDIT_STATUS1.getKey().equals(orderInfoTeam1.getAuditStatus()), "订单已审核!");
		orderInfoTeam1.setAuditStatus(SysParamEnum.TRAVEL_AUDIT_STATUS1.getKey());
		OnlineUser onlineUser = userHelper.getOnlineUser(appointmentOrderDto.getAuthToken());
		orderInfoTeam1.setAuditLoginName(onlineUser.getRealName());
		orderInfoTeam1.setAuditLoginId(onlineUser.getId().toString());
		orderInfoTeam1.setAuditTime(new Date());
		this.update(orderInfoTeam1);
	}


	private void delAAppointmentorder() {
	}

	/**
	 * 查询门票多时间的未退款结算信息
	 */
	public List<SettlementDto> getNoRefudnSettlement(String startTime, String endTime, String sellerId) {
		// Unrefunded settlement figures for a seller and range, straight from the mapper.
		return mapper.getNoRefudnSettlement(startTime,endTime,sellerId);
	}
}
