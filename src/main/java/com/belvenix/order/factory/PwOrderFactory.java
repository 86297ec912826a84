/*
 * Builds the records a ticket sale needs (barcode rows, trade details, order logs, order headers
 * and details, pay orders and per-park check rows) from order entities and request DTOs, and holds
 * the barcode, check-code and invoice-number arithmetic those builders share. Builders look up
 * sellers, ticket models, POS windows and parks through the injected biz services, and throw
 * BusinessException when a required record is missing. Barcodes come from getBarcode, which joins
 * a configured prefix, a service code and a CodeHelper sequence, then appends a four-hex-digit XOR
 * check code; getRealBarcode and validBarCode strip and verify such a suffix. Every builder
 * returns an unsaved object except doSaveOrderTicket, which persists its result. packTktCheckPark
 * expects a barcode whose park list, counts and rate code are already filled.
 */
package com.belvenix.order.factory;

import com.belvenix.admin.biz.CorpBiz;
import com.belvenix.admin.biz.UserDistributorBiz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.Corp;
import com.belvenix.admin.entity.UserDistributor;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.ConfirmStatusEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.TradeTypeEnum;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.helper.CodeHelper;
import com.belvenix.common.util.TxtUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.biz.OrderTicketBiz;
import com.belvenix.order.dto.LinManDTO;
import com.belvenix.order.dto.LinkManDTO;
import com.belvenix.order.dto.OrderParamDTO;
import com.belvenix.order.dto.OrderParamsDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderModelAndManDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.dto.TicketDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderTicket;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.product.route.biz.RoutePlanBiz;
import com.belvenix.product.route.entity.RoutePlan;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktTicketCheckRuleBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktTicketCheckRule;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.entity.TktTradeDtl;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUtil;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class PwOrderFactory {

	private static final Logger log = LoggerFactory.getLogger(PwOrderFactory.class);

	@Autowired
	private CodeHelper codeHelper;

	@Autowired
	private CorpBiz corpBiz;

	@Autowired
	private UserSupplierBiz userSupplierBiz;

	@Autowired
	private UserDistributorBiz userDistributorBiz;

	@Autowired
	private UserInfoBiz userInfoBiz;

	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;

	@Autowired
	private TktPosBiz tktPosBiz;

	@Autowired
	private TktParkZoneBiz tktParkZoneBiz;

	/**
	 * Persists the OrderTicket rows built by doSaveOrderTicket.
	 */
	@Autowired
	private OrderTicketBiz orderTicketBiz;

	@Autowired
	private RoutePlanBiz routePlanBiz;
	@Autowired
	private TktTicketCheckRuleBiz tktCheckRuleBiz;

	/**
	 * Supplies the barcode prefix and the flag that decides whether payment-callback barcodes are
	 * read from Redis.
	 */
	@Autowired
	private SysParamBiz sysParamBiz;

	/**
	 * Raw template holding OrderParamDTO objects keyed by pay order number; the POS variant of
	 * getXxsdTktTradeBarcode both reads and rewrites them.
	 */
	@Autowired
	private RedisTemplate redisTemplate;

	/**
	 * Fills a sell-type barcode row for one order detail from the order header, the detail, the
	 * request and one contact person; nothing is saved here.
	 */
	public TktTradeBarcode getCommonTktTradeBarcode(OrderInfo orderInfo, OrderDetail orderDetail, OrderParamsDTO orderParamsDTO, LinManDTO linManDTO) {
		// The distributor is fetched for every call but read only on the team branch, where its
		// corp code names the client.
		UserDistributor userDistributor = userDistributorBiz.get(orderParamsDTO.getDistributorId());
		TktTicketModel tktModel = tktTicketModelBiz.get(orderDetail.getRateId());
		UserInfo userInfo = userInfoBiz.get(orderParamsDTO.getSellerId());
		if (null == userInfo) {
			// A missing seller aborts the whole build, before any barcode sequence is drawn.
			throw new BusinessException("售票员不存在");
		}
		TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
		tktTradeBarcode.setServiceCode(orderInfo.getServiceCode());
		tktTradeBarcode.setTicketId(tktModel.getId());
		tktTradeBarcode.setRateCode(orderDetail.getRateCode());
		tktTradeBarcode.setRateName(orderDetail.getRateName());
		tktTradeBarcode.setOrderId(orderInfo.getId());
		tktTradeBarcode.setOrderDetailId(orderDetail.getId());
		tktTradeBarcode.setTradeType(TradeTypeEnum.SELL.getKey());
		// getBarcode already returns prefix + sequence + check code; the next two steps compute a
		// second check code over that whole string and append it too, so the stored barcode
		// carries two check layers.
		tktTradeBarcode.setBarcode(getBarcode(orderInfo.getServiceCode()));
		tktTradeBarcode.setValidCode(getValidCodeByBarCode(tktTradeBarcode.getBarcode()));
		tktTradeBarcode.setBarcode(tktTradeBarcode.getBarcode() + tktTradeBarcode.getValidCode());
		tktTradeBarcode.setClientType(orderParamsDTO.getTouristType());
		// Team tourists get the distributor's corp code and corp name as client; any other tourist
		// type is labelled as an individual visitor and leaves the client code unset.
		if (OrderTeamTypeEnum.TEAM.getKey().equals(orderParamsDTO.getTouristType())) {
			tktTradeBarcode.setClientCode(userDistributor.getCorpCode());
			Corp corp = getCorpByCode(userDistributor.getCorpCode());
			// getCorpByCode throws rather than returning null, so an unknown corp stops the build
			// here.
			tktTradeBarcode.setClientName(corp.getName());
		} else {
			tktTradeBarcode.setClientName("散客");
		}
		tktTradeBarcode.setTicketModelPrice(orderDetail.getPrice());
		tktTradeBarcode.setTicketNoCount(1L);

		tktTradeBarcode.setName(linManDTO.getLinkMan());
		tktTradeBarcode.setCertNo(linManDTO.getIdNo());
		tktTradeBarcode.setCertType(linManDTO.getCardType());

		tktTradeBarcode.setUnitCount(tktModel.getUnitCount());
		tktTradeBarcode.setParkCodeList(tktModel.getCheckParkList());
		tktTradeBarcode.setBeginTime(orderDetail.getStartDate());
		tktTradeBarcode.setEndTime(orderDetail.getEndDate());
		tktTradeBarcode.setUesedFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setRefundFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setPrintFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setRemark(orderInfo.getRemark());
		tktTradeBarcode.setPrintCount(1L);
		tktTradeBarcode.setCreateBy(orderInfo.getCreateBy());
		tktTradeBarcode.setCreateTime(new Date());
		tktTradeBarcode.setModifyBy(orderInfo.getCreateBy());
		tktTradeBarcode.setModifyTime(new Date());
		tktTradeBarcode.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		// Seller id is narrowed to int for the barcode entity; ids beyond the int range would
		// wrap.
		tktTradeBarcode.setSellerId(orderParamsDTO.getSellerId().intValue());
		tktTradeBarcode.setSeller(userInfo.getRealName());
		tktTradeBarcode.setEnabledFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
		// People covered = the model's minimum users per ticket times the detail amount, e.g. 2
		// per ticket × 3 tickets = 6.
		tktTradeBarcode.setUserCount(tktModel.getMinUsePeople() * orderDetail.getAmount());
		// Plain string concatenation of prefix and first invoice number; if either is null the
		// text "null" ends up in the invoice number.
		tktTradeBarcode.setInvoiceNo(orderParamsDTO.getInvoiceprefix() + orderParamsDTO.getFirstInvoice());
		return tktTradeBarcode;
	}

	/**
	 * 根据用户编码获取组织信息
	 * 
	 * @param corpCode
	 * @return
	 */
	private Corp getCorpByCode(String corpCode) {
		// Shared lookup that turns a missing corp into a BusinessException, so callers never see
		// null.
		Corp corp = corpBiz.getByCorpCode(corpCode);
		if (null == corp) {
			throw new BusinessException("企业信息有误");
		}
		return corp;
	}

	/**
	 * 获取验证码,验证码由左右异或产生 左： 条码 + key1 转成BYTE数组，异或得值 右： key1+条码+key2
	 * 转成BYTE数组，异或得值
	 * 
	 * @param barcode
	 * @return
	 */
	public String getValidCodeByBarCode(String barcode) {
		// These two keys feed both check bytes; changing either makes every previously issued
		// barcode fail validBarCode.
		String key1 = "ExampleCo";
		String key2 = "exampleco";
		// %02X on a byte prints two uppercase hex digits and treats a negative byte as unsigned,
		// e.g. an XOR of 0x03 gives "03 ", and -1 gives "FF ". getBytes uses the platform default
		// charset.
		String str1 = String.format("%02X ", getXor((barcode + key1).getBytes()));
		String str2 = String.format("%02X ", getXor((key1 + barcode + key2).getBytes()));
		// Dropping the separator spaces leaves exactly four hex characters: left check byte then
		// right check byte.
		String validCode = (str1 + str2).replace(" ", "");
		return validCode;
	}

	/**
	 * 生成票号 ,serviceCode作为机读码前缀
	 * 
	 * @param serviceCode
	 * @return
	 */
	public String getBarcode(String serviceCode) {
		// The prefix is read on every call, so a changed system parameter applies to the next
		// barcode.
		String barPrefix = sysParamBiz.getParamValue(SysParamEnum.BAR_PREFIX.getKey());
		log.info("系统参数，发票号前缀:{}", barPrefix);
		// An empty or missing parameter falls back to the built-in "ET" prefix.
		if (TxtUtil.isEmpty(barPrefix)) {
			barPrefix = "ET";
		}
		String key = barPrefix + serviceCode;
		// The sequence part comes from CodeHelper keyed by prefix + service code, so each
		// prefix/service pair has its own numbering.
		String barCode = codeHelper.getBarCode(key);
		barCode = key + barCode;
		// The check code covers prefix, service code and sequence together; the returned barcode
		// is those three plus four hex digits.
		String validCode = this.getValidCodeByBarCode(barCode);
		barCode = barCode + validCode;
		return barCode;
	}

	/**
	 * Builds the trade-detail row for a window sale; its id is the order detail's id, so the two
	 * rows share a key.
	 */
	public TktTradeDtl getCommonTktTradeDtl(OrderInfo orderInfo, OrderDetail orderDetail, OrderParamsDTO orderParamsDTO) {
		// The park is resolved from the POS window, not from the order, so a window without a park
		// stops the build.
		TktParkZone tktParkZone = getTktParkZone(orderParamsDTO.getPosCode(), orderInfo.getCorpCode());
		TktTradeDtl tktTradeDtl = new TktTradeDtl();
		tktTradeDtl.setId(orderDetail.getId());
		tktTradeDtl.setServiceCode(orderInfo.getServiceCode());
		tktTradeDtl.setPosCode(orderParamsDTO.getPosCode());
		tktTradeDtl.setAreaCode(orderParamsDTO.getAreaCode());
		tktTradeDtl.setRemark(orderInfo.getRemark());
		tktTradeDtl.setCreateBy(orderInfo.getCreateBy());
		tktTradeDtl.setCreateTime(new Date());
		tktTradeDtl.setModifyBy(orderInfo.getCreateBy());
		tktTradeDtl.setModifyTime(new Date());
		tktTradeDtl.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeDtl.setParkId(tktParkZone.getId());
		tktTradeDtl.setParkName(tktParkZone.getParkName());
		return tktTradeDtl;
	}

	/**
	 * Same as getCommonTktTradeDtl but driven by PreOrderManDTO; it also records how many tickets
	 * to print (the detail amount) and sets no area code.
	 */
	public TktTradeDtl getCinemaTktTradeDtl(OrderInfo orderInfo, OrderDetail orderDetail, PreOrderManDTO preOrderManDTO) {
		TktParkZone tktParkZone = getTktParkZone(preOrderManDTO.getPosCode(), orderInfo.getCorpCode());
		TktTradeDtl tktTradeDtl = new TktTradeDtl();
		tktTradeDtl.setId(orderDetail.getId());
		tktTradeDtl.setServiceCode(orderInfo.getServiceCode());
		tktTradeDtl.setPosCode(preOrderManDTO.getPosCode());
		tktTradeDtl.setRemark(orderInfo.getRemark());
		tktTradeDtl.setCreateBy(orderInfo.getCreateBy());
		tktTradeDtl.setCreateTime(new Date());
		tktTradeDtl.setModifyBy(orderInfo.getCreateBy());
		tktTradeDtl.setModifyTime(new Date());
		tktTradeDtl.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeDtl.setParkId(tktParkZone.getId());
		tktTradeDtl.setParkName(tktParkZone.getParkName());
		tktTradeDtl.setPrintTicketCount(orderDetail.getAmount());
		return tktTradeDtl;
	}

	/**
	 * Resolves the park for a POS window: first pos row matching window code and the given code,
	 * then its park zone; both misses throw BusinessException.
	 */
	private TktParkZone getTktParkZone(String posCode, String serviceCode) {
		log.info("----------------窗口编码-----------" + posCode);
		log.info("----------------服务商编码-----------" + serviceCode);
		TktPos tktPos = new TktPos();
		tktPos.setPosCode(posCode);
		tktPos.setServiceCode(serviceCode);
		// Several pos rows may match; only the first one decides the park.
		List<TktPos> posList = tktPosBiz.list(tktPos);
		if (null == posList || posList.size() < 1) {
			throw new BusinessException(posCode + "对应的售票窗口不存在,请检查窗口售票维护是否正确");
		}
		tktPos = posList.get(0);
		TktParkZone tktParkZone = tktParkZoneBiz.get(tktPos.getParkId());
		if (null == tktParkZone) {
			throw new BusinessException("所属景点不存在");
		}
		return tktParkZone;
	}

	/**
	 * Sell log for a cash window sale: nothing printed yet, the paid sum is the whole order total,
	 * and the transaction number is the order number.
	 */
	public TktOrderLog getCommonTktOrderLog(OrderInfo orderInfo, OrderDetail orderDetail, OrderParamsDTO orderParamsDTO) {
		// Looks the ticket model up by rate id through getTktModelByRateId, unlike the other
		// builders that use get or getByRateCode.
		TktTicketModel tktModel = tktTicketModelBiz.getTktModelByRateId(orderDetail.getRateId());
		UserInfo userInfo = userInfoBiz.get(orderParamsDTO.getSellerId());
		if (null == userInfo) {
			throw new BusinessException("售票员不存在");
		}
		TktParkZone tktParkZone = getTktParkZone(orderParamsDTO.getPosCode(), orderInfo.getCorpCode());
		TktOrderLog tktOrderLog = new TktOrderLog();
		tktOrderLog.setServiceCode(orderInfo.getServiceCode());
		tktOrderLog.setBalanceFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktOrderLog.setOrderId(orderInfo.getId());
		tktOrderLog.setTradeType(TradeTypeEnum.SELL.getKey());
		tktOrderLog.setTicketId(tktModel.getId());
		tktOrderLog.setRateCode(orderDetail.getRateCode());
		tktOrderLog.setRateName(orderDetail.getRateName());
		tktOrderLog.setTicketModelPrice(orderDetail.getPrice());
		tktOrderLog.setAmount(orderDetail.getAmount());
		// Print count starts at zero; printing updates it later.
		tktOrderLog.setPrintAmount(0L);
		tktOrderLog.setPaySum(orderInfo.getOrderSum());
		tktOrderLog.setPayGateway(PayTypeEnum.CASH.getKey());
		tktOrderLog.setTransNo(orderInfo.getOrderNo());
		tktOrderLog.setPosCode(orderParamsDTO.getPosCode());
		tktOrderLog.setRemark(orderInfo.getRemark());
		tktOrderLog.setCreateBy(orderInfo.getCreateBy());
		tktOrderLog.setCreateTime(new Date());
		tktOrderLog.setModifyBy(orderInfo.getCreateBy());
		tktOrderLog.setModifyTime(new Date());
		tktOrderLog.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktOrderLog.setSellerId(orderParamsDTO.getSellerId());
		tktOrderLog.setSeller(userInfo.getRealName());
		tktOrderLog.setParkId(tktParkZone.getId());
		tktOrderLog.setParkName(tktParkZone.getParkName());
		return tktOrderLog;
	}

	/**
	 * Sell log for a cinema-style sale: the seller is the order's operator, the caller supplies
	 * the transaction number, and the printed amount equals the sold amount.
	 */
	public TktOrderLog getCinemaTktOrderLog(OrderInfo orderInfo, OrderDetail orderDetail, PreOrderManDTO preOrderManDTO, String transNo) {
		TktTicketModel tktModel = tktTicketModelBiz.get(orderDetail.getRateId());
		UserInfo userInfo = userInfoBiz.get(orderInfo.getOperatorId());
		if (null == userInfo) {
			throw new BusinessException("售票员不存在");
		}
		log.info("------------获取交易号:{}", transNo);
		TktParkZone tktParkZone = getTktParkZone(preOrderManDTO.getPosCode(), orderInfo.getCorpCode());
		TktOrderLog tktOrderLog = new TktOrderLog();
		tktOrderLog.setServiceCode(orderInfo.getServiceCode());
		tktOrderLog.setBalanceFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktOrderLog.setOrderId(orderInfo.getId());
		tktOrderLog.setTradeType(TradeTypeEnum.SELL.getKey());
		tktOrderLog.setTicketId(tktModel.getId());
		tktOrderLog.setRateCode(orderDetail.getRateCode());
		tktOrderLog.setRateName(orderDetail.getRateName());
		tktOrderLog.setTicketModelPrice(orderDetail.getPrice());
		tktOrderLog.setAmount(orderDetail.getAmount());
		tktOrderLog.setPrintAmount(orderDetail.getAmount());
		// Paid sum comes from this detail only, so an order with several details produces one log
		// per detail, each carrying its own share.
		tktOrderLog.setPaySum(orderDetail.getPaySum());
		tktOrderLog.setPayGateway(orderInfo.getPayType());
		tktOrderLog.setTransNo(transNo);
		tktOrderLog.setPosCode(preOrderManDTO.getPosCode());
		tktOrderLog.setRemark(orderInfo.getRemark());
		tktOrderLog.setCreateBy(orderInfo.getCreateBy());
		tktOrderLog.setCreateTime(new Date());
		tktOrderLog.setModifyBy(orderInfo.getCreateBy());
		tktOrderLog.setModifyTime(new Date());
		tktOrderLog.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktOrderLog.setSellerId(orderInfo.getOperatorId());
		tktOrderLog.setSeller(userInfo.getRealName());
		tktOrderLog.setParkCode(tktParkZone.getParkCode());
		tktOrderLog.setParkId(tktParkZone.getId());
		tktOrderLog.setParkName(tktParkZone.getParkName());
		tktOrderLog.setTicketModelKind(tktModel.getTicketKind());
		// The detail's ticket-kind key is turned into its display label through XTicketKindEnum.
		tktOrderLog.setTicketKindName(XTicketKindEnum.getValue(orderDetail.getTicketKind()));
		// The order's account type is stored as a numeric flag via Long.valueOf, so it must hold a
		// numeric value.
		tktOrderLog.setTicketTypeFlag(Long.valueOf(orderInfo.getAccountType()));
		tktOrderLog.setWayType(orderInfo.getWayType());
		return tktOrderLog;
	}

	/**
	 * Builds one order detail for a supplier-stocked product; corp and supplier must both exist
	 * for the rate's service code or a BusinessException is thrown.
	 */
	public OrderDetail getCommonOrderDetailSupply(PreOrderModelAndManDTO modelAndManDTO, OrderParamsDTO orderParamsDTO, Ratecode rateCode, ParkTicket ticket, BigDecimal stockPrice) {
		Corp corp = corpBiz.getByCorpCode(rateCode.getServiceCode());
		if (null == corp) {
			throw new BusinessException("组织不存在");
		}
		UserSupplier userSupplier = userSupplierBiz.getByCorpCode(rateCode.getServiceCode());
		if (null == userSupplier) {
			throw new BusinessException("供应商不存在");
		}
		// Pay and order sums are stockPrice × amount, e.g. 35.50 × 3 = 106.50. Model code is set
		// twice and the ticket's value, set last, wins. Dates must be in yyyy-MM-dd form. Left
		// amount starts at the full amount, with nothing checked or refunded yet.
		OrderDetail orderDetail = new OrderDetail().setBuyerAccType(orderParamsDTO.getAccountType())
				.setRateCode(rateCode.getRateCode())
				.setRateId(rateCode.getId())
				.setRateName(rateCode.getName())
				.setStartDate(DateUtil.parse(modelAndManDTO.getBeginDate(), "yyyy-MM-dd"))
				.setEndDate(DateUtil.parse(modelAndManDTO.getEndDate(), "yyyy-MM-dd"))
				.setAmount(modelAndManDTO.getAmount())
				.setLeftAmount(modelAndManDTO.getAmount())
				.setCheckAmount(0L)
				.setRefundAmount(0L)
				.setOrderType(rateCode.getModelType())
				.setCorpCode(rateCode.getServiceCode())
				.setModelCode(rateCode.getModelCode())
				.setPrice(stockPrice)
				.setPaySum(stockPrice.multiply(new BigDecimal(modelAndManDTO.getAmount())))
				.setModelId(ticket.getId())
				.setModelDependId(ticket.getParkId())
				.setOrderInfo(ticket.getModelName() + "(" + ticket.getParkName() + ")")

				.setOrderSum(stockPrice.multiply(new BigDecimal(modelAndManDTO.getAmount())))
				.setModelType(ProductEnum.Second.CINEMA.getValue()).setModelCode(ticket.getModelCode())
				.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey()).setPrintType(modelAndManDTO.getPrintType());
		return orderDetail;
	}

	/**
	 * Builds the order header for a supplier sale. Dates come from the first model entry only, so
	 * modelAndMans must not be empty.
	 */
	public OrderInfo getCommonOrderInfoSupply(List<PreOrderModelAndManDTO> modelAndMans, OrderParamsDTO orderParamsDTO, BigDecimal totalPrice, BigDecimal settleSum, String serviceCode, String isRealName) {
		UserSupplier userSupplier = new UserSupplier();
		userSupplier.setCorpCode(serviceCode);
		// When no supplier matches, the probe object itself is kept, so the corp lookup below
		// still uses serviceCode.
		List<UserSupplier> list = userSupplierBiz.list(userSupplier);
		if (null != list && list.size() > 0) {
			userSupplier = list.get(0);
		}
		Corp supplierCorp = corpBiz.getByCorpCode(userSupplier.getCorpCode());
		Long disId = null;
		String disName = "";
		// A given distributor id must resolve to a distributor, otherwise getCorpByDisId throws
		// and the order is not built.
		if (null != orderParamsDTO.getDistributorId()) {
			Corp corpDis = getCorpByDisId(orderParamsDTO.getDistributorId());
			disId = corpDis.getId();
			disName = corpDis.getName();
		}

		DecimalFormat df = new DecimalFormat("#.00");
		BigDecimal bigDecimal = new BigDecimal(df.format(totalPrice.doubleValue() / modelAndMans.size()));

		// The chain sets corpCode and teamType twice; the later calls win, so the header ends with
		// corpCode = serviceCode and teamType = COMMON. Order and pay order numbers both take the
		// request's pay order number; status starts as init, waiting for payment and unconfirmed.
		OrderInfo orderInfo = new OrderInfo().setOrderNo(orderParamsDTO.getPayOrderNo()).setPayOrderNo(orderParamsDTO.getPayOrderNo()).setRemark(orderParamsDTO.getRemark()).setBuyerId(supplierCorp.getId())
				.setBuyerName(supplierCorp.getName()).setOperatorId(orderParamsDTO.getSellerId())
				.setOperatorName(userInfoBiz.get(orderParamsDTO.getSellerId()).getRealName())
				.setOrderStatus(OrderStatusEnum.INIT.getKey())
				.setPayStatus(PayStatusEnum.WAIT.getKey())
				.setConfirmStatus(ConfirmStatusEnum.CONFIRM_NO.getKey())
				.setAccountType(orderParamsDTO.getAccountType())
				.setOrderType(orderParamsDTO.getBusiType()).setWayType(orderParamsDTO.getWayType())
				.setStartTime(DateUtil.parse(modelAndMans.get(0).getBeginDate(), "yyyy-MM-dd"))
				.setEndTime(DateUtil.parse(modelAndMans.get(0).getEndDate(), "yyyy-MM-dd"))
				.setCorpCode(orderParamsDTO.getCorpCode())
				.setOrderSum(totalPrice)
				.setFinalPaySum(totalPrice).setPayType(orderParamsDTO.getPayType())
				.setTeamType(orderParamsDTO.getTouristType())
				.setServiceCode(serviceCode)
				.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey())
				.setCertificationFlag(isRealName).setCorpCode(serviceCode)
				.setTeamType(OrderTeamTypeEnum.COMMON.getKey())
				.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
		return orderInfo;
	}

	/**
	 * 获取支付网关交易号
	 * 
	 * @return
	 */
	private String produceGatewayTransNo() {
		String firstNo = "ticket_success";
		// Gateway transaction number: the fixed text prefix followed by a fresh CodeHelper order
		// number.
		return firstNo + codeHelper.getOrderNo();
	}

	/**
	 * 获取订单交易号
	 * 
	 * @return
	 */
	private String produceTransNo() {
		String firstNo = "ticket";
		// Order transaction number: the fixed text prefix followed by a fresh CodeHelper order
		// number.
		return firstNo + codeHelper.getOrderNo();
	}

	/**
	 * 通过分销商ID获取组织信息
	 * 
	 * @param distributorId
	 * @return
	 */
	private Corp getCorpByDisId(Long distributorId) {
		// Returns the distributor's corp, which may still be null if the corp code has no corp;
		// only a missing distributor throws.
		Corp corpDis = null;
		UserDistributor userDistributor = userDistributorBiz.get(distributorId);
		if (null != userDistributor) {
			corpDis = corpBiz.getByCorpCode(userDistributor.getCorpCode());
			return corpDis;
		}
		throw new BusinessException("分销商不存在");
	}

	/**
	 * 生成验票码，一票一验
	 * 
	 * @return
	 */
	public String generaCheckNo() {
		// Nine characters drawn with SecureRandom from the full character range, keeping digits
		// only, so the result is always a 9-digit numeric string.
		return RandomStringUtils.random(9, 0, 0, false, true, null, new SecureRandom());
	}

	/**
	 * 条码,验票码左验证位：字节异或得值 右验证位：字节异或得值
	 * 
	 * @param datas
	 * @return
	 */
	public static byte getXor(byte[] datas) {
		// Folds every byte with XOR, e.g. {0x41, 0x42} gives 0x03; an empty array throws
		// ArrayIndexOutOfBoundsException on the first read.
		byte temp = datas[0];
		for (int i = 1; i < datas.length; i++) {
			temp ^= datas[i];
		}
		return temp;
	}

	public boolean validBarCode(String barcode, String validCode) {
		// Recomputes the check code and compares it exactly; the stored code is uppercase hex, so
		// lowercase input fails.
		if (getValidCodeByBarCode(barcode).equals(validCode)) {
			return true;
		}
		return false;
	}

	/**
	 * 产生下一个发票号
	 * 
	 * @param invoiceNo
	 * @return
	 */
	public String getInvoice(String invoiceNo) {
		// Spaces are removed first so that the width and the parse both use the digits alone.
		invoiceNo = invoiceNo.replaceAll(" ", "");
		int length = invoiceNo.length();
		// Parsing as Long limits invoice numbers to 19 digits; a longer value throws
		// NumberFormatException.
		Long invoice = Long.valueOf(invoiceNo) + 1;
		// The zero-padded format keeps the original width, e.g. "0099" becomes 100 and then
		// "0100". When the result needs more digits it just grows: "99" becomes "100".
		String codeFormat = "%0" + String.valueOf(length) + "d";
		invoiceNo = String.format(codeFormat, invoice);
		return invoiceNo;
	}

	/**
	 * 获取后面某张票的发票号
	 * 
	 * @param invoiceNo
	 * @param i
	 * @return
	 */
	public String getInvoice(String invoiceNo, int i) {
		invoiceNo = invoiceNo.replaceAll(" ", "");
		int length = invoiceNo.length();
		// 此处必须为long类型
		Long invoice = Long.valueOf(invoiceNo) + i;
		String codeFormat = "%0" + String.valueOf(length) + "d";
		invoiceNo = String.format(codeFormat, invoice);
		return invoiceNo;
	}

	/**
	 * 获取后面某张票的发票号
	 * 
	 * @param invoiceNo
	 * @param i
	 * @return
	 */
	public String getNextInvoice(String invoiceNo, int i) {
		// String-based increment with no length limit, so invoice numbers longer than a long can
		// hold still advance, e.g. "0099" + 2 gives "0101".
		invoiceNo = invoiceNo.replaceAll(" ", "");
		invoiceNo = bigNumberPlus(invoiceNo, String.valueOf(i));
		return invoiceNo;
	}

	public String getRealBarcode(String barcode) {
		// Newlines, for example from a scanner, are removed before any length check.
		barcode = StringUtils.replace(barcode, "\n", "");
		// Codes starting with "WT" (any case) are returned unchanged without any check.
		if (!StringUtils.substring(barcode, 0, 2).equalsIgnoreCase("WT")) {
			// Longer codes are read as an 18-character body plus check code, e.g. 22 characters
			// split 18 + 4. A mismatch throws, a match returns only the body, and codes of 18
			// characters or fewer pass through untouched.
			if (barcode.length() > 18) {
				String realBarcode = StringUtils.substring(barcode, 0, 18);
				String validCode = StringUtils.substring(barcode, 18);
				boolean valid = validBarCode(realBarcode, validCode);
				if (valid) {
					return realBarcode;
				}
				throw new BusinessException("[条码校验]：非系统条码" + barcode);
			}
			return barcode;
		}
		return barcode;
	}

	/**
	 * Builds the pending window pay order and, as a side effect, sets the display pay type on the
	 * passed OrderInfo.
	 */
	public PayOrderDO getPayOrder(OrderParamsDTO orderParamsDTO, OrderInfo orderInfo, BigDecimal totalPrice) {
		PayOrderDO payOrderDO = new PayOrderDO();
		payOrderDO.setPayOrderNo(orderInfo.getPayOrderNo());
		// Individual (COMMON) tourists are user type C; every other tourist type is B and carries
		// the distributor id.
		if (orderParamsDTO.getTouristType().equals(OrderTeamTypeEnum.COMMON.getKey())) {
			payOrderDO.setUserType("C");
		} else {
			payOrderDO.setUserType("B");
			payOrderDO.setUserDistributorId(orderParamsDTO.getDistributorId());
		}
		payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey());
		payOrderDO.setBusinessType(PayBussinessTypeEnum.WINDOW_ORDER_PAY.getKey());
		payOrderDO.setPayType(orderParamsDTO.getPayType());
		payOrderDO.setPosCode(orderParamsDTO.getPosCode());
		// Only the listed pay types set a display label; any other pay type leaves the order's
		// existing label unchanged.
		if (PayTypeEnum.CASH.getKey().equals(orderParamsDTO.getPayType())) {
			orderInfo.setPayTypeView(PayTypeEnum.CASH.getValue());
		} else if (PayTypeEnum.BARCOE_ALI_PAY.getKey().equals(orderParamsDTO.getPayType())) {
			orderInfo.setPayTypeView(PayTypeEnum.BARCOE_ALI_PAY.getValue());
		} else if (PayTypeEnum.BARCODE_WEI_XIN.getKey().equals(orderParamsDTO.getPayType())) {
			orderInfo.setPayTypeView(PayTypeEnum.BARCODE_WEI_XIN.getValue());
		} else if (PayTypeEnum.PAY_PAL.getKey().equals(orderParamsDTO.getPayType())) {
			orderInfo.setPayTypeView(PayTypeEnum.PAY_PAL.getValue());
		} else if (PayTypeEnum.CCB_POS_CARD_PAY.getKey().equals(orderParamsDTO.getPayType())) {
			orderInfo.setPayTypeView(PayTypeEnum.CCB_POS_CARD_PAY.getValue());
		} else if (PayTypeEnum.CCB_POS_ZFB_PAY.getKey().equals(orderParamsDTO.getPayType())) {
			orderInfo.setPayTypeView(PayTypeEnum.CCB_POS_ZFB_PAY.getValue());
		} else if (PayTypeEnum.CCB_POS_WEIXIN_PAY.getKey().equals(orderParamsDTO.getPayType())) {
			orderInfo.setPayTypeView(PayTypeEnum.CCB_POS_WEIXIN_PAY.getValue());
		}
		payOrderDO.setPaySum(totalPrice);
		return payOrderDO;
	}

	/**
	 * Copies the detail's id and numbers into a new OrderTicket and saves it; the detail must
	 * already carry its id and numbers, and the caller gets whatever orderTicketBiz.save returns.
	 */
	public OrderTicket doSaveOrderTicket(OrderDetail detail) {
		OrderTicket orderTicket = new OrderTicket();
		orderTicket.setOrderDetailId(detail.getId());
		orderTicket.setOrderDetailNo(detail.getOrderDetailNo());
		orderTicket.setOrderNo(detail.getOrderNo());
		orderTicket.setCreateBy(detail.getCreateBy());
		orderTicket.setModifyBy(detail.getModifyBy());
		return orderTicketBiz.save(orderTicket);
	}

	/**
	 * Barcode row for one printed ticket of a cinema-style detail: one ticket and one user per
	 * row. The service code comes from the detail's corp code, the barcode from the order's corp
	 * code.
	 */
	public TktTradeBarcode getCinemaTktTradeBarcode(OrderInfo orderInfo, OrderDetail orderDetail, OrderParamsDTO orderParamsDTO, RealNameDTO realNameDTO) {
		TktTicketModel tktModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
		TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
		tktTradeBarcode.setServiceCode(orderDetail.getCorpCode());
		tktTradeBarcode.setTicketId(tktModel.getId());
		tktTradeBarcode.setRateCode(orderDetail.getRateCode());
		tktTradeBarcode.setRateName(orderDetail.getRateName());
		tktTradeBarcode.setOrderId(orderInfo.getId());
		tktTradeBarcode.setOrderDetailId(orderDetail.getId());
		tktTradeBarcode.setTradeType(TradeTypeEnum.SELL.getKey());
		// Same double check-code layering as getCommonTktTradeBarcode: getBarcode's suffix, then a
		// second one over the full string.
		tktTradeBarcode.setBarcode(getBarcode(orderInfo.getCorpCode()));
		tktTradeBarcode.setValidCode(getValidCodeByBarCode(tktTradeBarcode.getBarcode()));
		tktTradeBarcode.setBarcode(tktTradeBarcode.getBarcode() + tktTradeBarcode.getValidCode());
		tktTradeBarcode.setClientType(orderInfo.getAccountType());
		if (OrderTeamTypeEnum.TEAM.getKey().equals(orderInfo.getTeamType())) {
			// Team orders show the label of the order's account type as client name; other orders
			// show the individual-visitor label.
			tktTradeBarcode.setClientName(OrderAccountTypeEnum.getValue(orderInfo.getAccountType()));
		} else {
			tktTradeBarcode.setClientName("散客");
		}
		tktTradeBarcode.setTicketModelPrice(orderDetail.getPrice());
		tktTradeBarcode.setTicketNoCount(1L);
		tktTradeBarcode.setUnitCount(tktModel.getUnitCount());
		tktTradeBarcode.setParkCodeList(tktModel.getCheckParkList());
		tktTradeBarcode.setBeginTime(orderDetail.getStartDate());
		tktTradeBarcode.setEndTime(orderDetail.getEndDate());
		tktTradeBarcode.setUesedFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setRefundFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setPrintFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setRemark(orderInfo.getRemark());
		tktTradeBarcode.setPrintCount(1L);
		tktTradeBarcode.setCreateBy(orderInfo.getCreateBy());
		tktTradeBarcode.setCreateTime(new Date());
		tktTradeBarcode.setModifyBy(orderInfo.getCreateBy());
		tktTradeBarcode.setModifyTime(new Date());
		tktTradeBarcode.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setSellerId(orderInfo.getOperatorId().intValue());
		tktTradeBarcode.setSeller(orderInfo.getOperatorName());
		tktTradeBarcode.setEnabledFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
		tktTradeBarcode.setUserCount(1L);
		tktTradeBarcode.setTicketCount(1L);

		// Self-service machine orders get flag 1 and every other account type gets 0.
		if (OrderAccountTypeEnum.MACHINE.getKey().equals(orderInfo.getAccountType())) {
			tktTradeBarcode.setSsmFlag(1L);
		} else {
			tktTradeBarcode.setSsmFlag(0L);
		}
		// The detail's print type (one ticket per person or per group) becomes the check type.
		tktTradeBarcode.setCheckType(orderDetail.getPrintType());
		return tktTradeBarcode;
	}

	/**
	 * Barcode row built in the payment callback for a POS sale. With the MQ flag on, the barcode
	 * comes from the OrderParamDTO cached in Redis under the pay order number; otherwise, or when
	 * the cache is empty, a new barcode is generated.
	 */
	public TktTradeBarcode getXxsdTktTradeBarcode(OrderInfo orderInfo, OrderDetail orderDetail, TktPos pos) {
		TktTicketModel tktModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
		TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
		tktTradeBarcode.setServiceCode(orderInfo.getCorpCode());
		tktTradeBarcode.setTicketId(tktModel.getId());
		tktTradeBarcode.setRateCode(orderDetail.getRateCode());
		tktTradeBarcode.setRateName(orderDetail.getRateName());
		tktTradeBarcode.setOrderId(orderInfo.getId());
		tktTradeBarcode.setOrderDetailId(orderDetail.getId());
		tktTradeBarcode.setTradeType(TradeTypeEnum.SELL.getKey());
		// 组装条形码
		String param = sysParamBiz.getParamValue(SysParamEnum.PAY_NOTIFY_MQFLAG.getKey());
		log.info("支付回调,组装条码");
		// The parameter must be present; its value decides between the cached and the freshly
		// generated barcode.
		if (param.equals(SysParamEnum.PAY_NOTIFY_MQTRUE.getKey())) {
			log.info("支付回调,组装条码，从redis获取");
			OrderParamDTO orderParamDTO = (OrderParamDTO) redisTemplate.opsForValue().get(orderInfo.getPayOrderNo());
			if (null != orderParamDTO) {
				// 一人一票
				if (SysParamEnum.PRINT_TYPE_1.getKey().equals(orderDetail.getPrintType())) {
					List<LinkManDTO> linkManDTOS = orderParamDTO.getLinkManDTOS();
					for (LinkManDTO manDTO : linkManDTOS) {
						// Takes the first contact whose barcode has not been used yet and marks it
						// used, so successive calls for the same order hand out successive
						// contacts' barcodes.
						if (!manDTO.getInsertflag()) {
							log.info("支付回调,组装条码，从redis获取，一人一票,条码号:{}", manDTO.getBarCode());
							tktTradeBarcode.setBarcode(manDTO.getBarCode());
							manDTO.setInsertflag(true);
							break;
						}
					}
					orderParamDTO.setLinkManDTOS(linkManDTOS);
					// The marked list is written back with a 7200-second (2 × 60 × 60) expiry;
					// without this write the next call would pick the same contact again.
					redisTemplate.opsForValue().set(orderInfo.getPayOrderNo(), orderParamDTO, 2 * 60 * 60, TimeUnit.SECONDS);
				} else {
					List<TicketDTO> ticketDTOS = orderParamDTO.getTicketDTOList();
					for (TicketDTO ticketDTO : ticketDTOS) {
						// Group tickets are matched by model code against the rate code; when
						// nothing matches, the barcode stays unset.
						if (ticketDTO.getModelCode().equals(tktTradeBarcode.getRateCode())) {
							log.info("支付回调,组装条码，从redis获取，多人一票,条码号:{}", ticketDTO.getBarCode());
							tktTradeBarcode.setBarcode(ticketDTO.getBarCode());
							break;
						}
					}
				}
			} else {
				// redis中没有内容时重新生成条码
				log.info("支付回调,组装条码，没有从redis获取到内容");
				tktTradeBarcode.setBarcode(getBarcode(orderInfo.getCorpCode()));
			}
		} else {
			tktTradeBarcode.setBarcode(getBarcode(orderInfo.getCorpCode()));
		}
		// Here the check code is stored next to the barcode but not appended, unlike the other
		// builders.
		tktTradeBarcode.setValidCode(getValidCodeByBarCode(tktTradeBarcode.getBarcode()));
		tktTradeBarcode.setClientType(orderInfo.getTeamType());
		if (OrderTeamTypeEnum.TEAM.getKey().equals(orderInfo.getTeamType())) {
			tktTradeBarcode.setClientName(OrderAccountTypeEnum.getValue(orderInfo.getAccountType()));
		} else {
			tktTradeBarcode.setClientName("散客");
		}
		tktTradeBarcode.setTicketModelPrice(orderDetail.getPrice());
		tktTradeBarcode.setTicketNoCount(1L);
		tktTradeBarcode.setUnitCount(tktModel.getUnitCount());
		tktTradeBarcode.setParkCodeList(tktModel.getCheckParkList());
		tktTradeBarcode.setBeginTime(orderDetail.getStartDate());
		tktTradeBarcode.setEndTime(orderDetail.getEndDate());
		tktTradeBarcode.setUesedFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setRefundFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setPrintFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setRemark(orderInfo.getRemark());
		tktTradeBarcode.setPrintCount(1L);
		tktTradeBarcode.setCreateBy(orderInfo.getCreateBy());
		tktTradeBarcode.setCreateTime(new Date());
		tktTradeBarcode.setModifyBy(orderInfo.getCreateBy());
		tktTradeBarcode.setModifyTime(new Date());
		tktTradeBarcode.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setSellerId(orderInfo.getOperatorId().intValue());
		tktTradeBarcode.setSeller(orderInfo.getOperatorName());
		tktTradeBarcode.setEnabledFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
		tktTradeBarcode.setUserCount(1L);
		tktTradeBarcode.setTicketCount(1L);
		tktTradeBarcode.setPosCode(pos.getPosCode());

		if (OrderAccountTypeEnum.MACHINE.getKey().equals(orderInfo.getAccountType())) {
			tktTradeBarcode.setSsmFlag(1L);
		} else {
			tktTradeBarcode.setSsmFlag(0L);
		}
		tktTradeBarcode.setCheckType(orderDetail.getPrintType());
		// Print flag is first set false with the other status flags and then overridden here: the
		// row is created already printed, timed at order creation.
		tktTradeBarcode.setPrintFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
		tktTradeBarcode.setPrintTime(orderInfo.getCreateTime());
		tktTradeBarcode.setPrintType(SysParamEnum.BASE_STATUS_FALSE.getKey());

		return tktTradeBarcode;
	}

	/**
	 * Barcode row for a route product: one barcode covers the whole detail, so the ticket-number
	 * count and the user count both equal the detail amount. The ticket id is the route plan's id.
	 */
	public TktTradeBarcode getRouteTktTradeBarcode(OrderInfo orderInfo, OrderDetail orderDetail, OrderParamsDTO orderParamsDTO) {
		RoutePlan plan = routePlanBiz.getByModelCode(orderDetail.getModelCode());
		TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
		tktTradeBarcode.setServiceCode(orderDetail.getCorpCode());
		tktTradeBarcode.setTicketId(plan.getId());
		tktTradeBarcode.setRateCode(orderDetail.getModelCode());
		tktTradeBarcode.setRateName(orderDetail.getRateName());
		tktTradeBarcode.setOrderId(orderInfo.getId());
		tktTradeBarcode.setOrderDetailId(orderDetail.getId());
		tktTradeBarcode.setTradeType(TradeTypeEnum.SELL.getKey());
		tktTradeBarcode.setBarcode(getBarcode(orderInfo.getServiceCode()));
		tktTradeBarcode.setValidCode(getValidCodeByBarCode(tktTradeBarcode.getBarcode()));
		tktTradeBarcode.setBarcode(tktTradeBarcode.getBarcode() + tktTradeBarcode.getValidCode());
		tktTradeBarcode.setClientType(orderInfo.getAccountType());
		// Only non-team orders get a client name; team orders leave it unset.
		if (!OrderTeamTypeEnum.TEAM.getKey().equals(orderInfo.getTeamType())) {
			tktTradeBarcode.setClientName("散客");
		}
		tktTradeBarcode.setTicketModelPrice(orderDetail.getPrice());
		tktTradeBarcode.setTicketNoCount(orderDetail.getAmount());

		tktTradeBarcode.setBeginTime(orderDetail.getStartDate());
		tktTradeBarcode.setEndTime(orderDetail.getEndDate());
		tktTradeBarcode.setUesedFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setRefundFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setPrintFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setRemark(orderInfo.getRemark());
		// Print count starts at zero here, where the ticket builders use one.
		tktTradeBarcode.setPrintCount(0L);
		tktTradeBarcode.setCreateBy(orderInfo.getCreateBy());
		tktTradeBarcode.setCreateTime(new Date());
		tktTradeBarcode.setModifyBy(orderInfo.getCreateBy());
		tktTradeBarcode.setModifyTime(new Date());
		tktTradeBarcode.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setSellerId(orderInfo.getOperatorId().intValue());
		tktTradeBarcode.setEnabledFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
		tktTradeBarcode.setUserCount(orderDetail.getAmount());
		tktTradeBarcode.setTicketCount(1L);
		return tktTradeBarcode;
	}

	/**
	 * Pending window pay order for the pre-order flow; it sets neither the pay type nor the POS
	 * code.
	 */
	public PayOrderDO getCinemaPayOrder(PreOrderManDTO preOrderManDTO, OrderInfo orderInfo, BigDecimal totalPrice) {
		PayOrderDO payOrderDO = new PayOrderDO();
		payOrderDO.setPayOrderNo(orderInfo.getPayOrderNo());
		// The account type is compared with the COMMON tourist key: a match means user type C,
		// anything else means B with the leaguer id as distributor.
		if (preOrderManDTO.getAccountType().equals(OrderTeamTypeEnum.COMMON.getKey())) {
			payOrderDO.setUserType("C");
		} else {
			payOrderDO.setUserType("B");
			payOrderDO.setUserDistributorId(preOrderManDTO.getLeaguerId());
		}
		payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey());
		payOrderDO.setBusinessType(PayBussinessTypeEnum.WINDOW_ORDER_PAY.getKey());
		payOrderDO.setPaySum(totalPrice);
		return payOrderDO;
	}

	/**
	 * Ticket barcode row for an order detail, built like getCinemaTktTradeBarcode but with the
	 * barcode generated from the order's service code; the detail-model argument is not read.
	 */
	public TktTradeBarcode getXxsdTktTradeBarcode(OrderInfo orderInfo, OrderDetail orderDetail, OrderParamsDTO orderParamsDTO, OrderDetailModel detailModel) {
		TktTicketModel tktModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
		TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
		tktTradeBarcode.setServiceCode(orderDetail.getCorpCode());
		tktTradeBarcode.setTicketId(tktModel.getId());
		tktTradeBarcode.setRateCode(orderDetail.getRateCode());
		tktTradeBarcode.setRateName(orderDetail.getRateName());
		tktTradeBarcode.setOrderId(orderInfo.getId());
		tktTradeBarcode.setOrderDetailId(orderDetail.getId());
		tktTradeBarcode.setTradeType(TradeTypeEnum.SELL.getKey());
		tktTradeBarcode.setBarcode(getBarcode(orderInfo.getServiceCode()));
		tktTradeBarcode.setValidCode(getValidCodeByBarCode(tktTradeBarcode.getBarcode()));
		tktTradeBarcode.setBarcode(tktTradeBarcode.getBarcode() + tktTradeBarcode.getValidCode());
		tktTradeBarcode.setClientType(orderInfo.getAccountType());
		if (OrderTeamTypeEnum.TEAM.getKey().equals(orderInfo.getTeamType())) {
			tktTradeBarcode.setClientName(OrderAccountTypeEnum.getValue(orderInfo.getAccountType()));
		} else {
			tktTradeBarcode.setClientName("散客");
		}
		tktTradeBarcode.setTicketModelPrice(orderDetail.getPrice());
		tktTradeBarcode.setTicketNoCount(1L);
		tktTradeBarcode.setUnitCount(tktModel.getUnitCount());
		tktTradeBarcode.setParkCodeList(tktModel.getCheckParkList());
		tktTradeBarcode.setBeginTime(orderDetail.getStartDate());
		tktTradeBarcode.setEndTime(orderDetail.getEndDate());
		tktTradeBarcode.setUesedFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setRefundFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setPrintFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setRemark(orderInfo.getRemark());
		tktTradeBarcode.setPrintCount(1L);
		tktTradeBarcode.setCreateBy(orderInfo.getCreateBy());
		tktTradeBarcode.setCreateTime(new Date());
		tktTradeBarcode.setModifyBy(orderInfo.getCreateBy());
		tktTradeBarcode.setModifyTime(new Date());
		tktTradeBarcode.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		tktTradeBarcode.setSellerId(orderInfo.getOperatorId().intValue());
		tktTradeBarcode.setSeller(orderInfo.getOperatorName());
		tktTradeBarcode.setEnabledFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
		tktTradeBarcode.setUserCount(1L);
		tktTradeBarcode.setTicketCount(1L);

		if (OrderAccountTypeEnum.MACHINE.getKey().equals(orderInfo.getAccountType())) {
			tktTradeBarcode.setSsmFlag(1L);
		} else {
			tktTradeBarcode.setSsmFlag(0L);
		}
		return tktTradeBarcode;
	}

	/**
	 * 根据条码，去票型检票规则表拼出在该票型下每个入园点的检票规则
	 * 
	 * @param barcode
	 * @return
	 */
	public List<TktCheckPark> packTktCheckPark(TktTradeBarcode barcode, OrderInfo orderInfo, Long checkNum) {
		// One check row per park listed in the barcode's comma-separated park list; each entry
		// must parse as a Long park id or Long.valueOf throws.
		List<TktCheckPark> checkParks = new ArrayList<TktCheckPark>();
		String[] parkcodes = barcode.getParkCodeList().split(",");
		Long checkCount;

		// 先查询出是否存在检票规则
		TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(barcode.getRateCode());

		for (int i = 0; i < parkcodes.length; i++) {
			// 默认入园次数是一次
			checkCount = 1L;
			// 存在检票规则
			if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(ticketModel.getCheckRuleFlag())) {

				// 查询相对应的检票规则
				TktTicketCheckRule tktCheckRule = tktCheckRuleBiz.getRuleByTicket(ticketModel.getId(), parkcodes[i]);
				if (null != tktCheckRule) {
					// A rule sets the entries allowed at that park; without the model's rule flag
					// or a matching rule, one entry is allowed.
					checkCount = tktCheckRule.getCheckCount();
				}
			}
			TktCheckPark tktCheckPark = new TktCheckPark();
			tktCheckPark.setOrderId(barcode.getOrderId());
			tktCheckPark.setBarcode(barcode.getBarcode());
			tktCheckPark.setParkId(Long.valueOf(parkcodes[i]));
			// A park id with no park zone leaves the park code null instead of failing.
			tktCheckPark.setParkCode(null != tktParkZoneBiz.get(Long.valueOf(parkcodes[i])) ? tktParkZoneBiz.get(Long.valueOf(parkcodes[i])).getParkCode() : null);
			// Required entries = tickets × entries per ticket, e.g. 1 ticket with a rule of 2
			// gives 2, all still left.
			tktCheckPark.setNeedCheckNum(barcode.getTicketCount() * checkCount);
			tktCheckPark.setCheckNum(0L);
			tktCheckPark.setLeftCheckNum(barcode.getTicketCount() * checkCount);
			// For the ZYB way type the count uses the ticket-number count instead, e.g. a route
			// barcode for 4 people with 2 entries each needs 8.
			if (WayTypeEnum.ZYB.getKey().equals(orderInfo.getWayType())) {
				tktCheckPark.setNeedCheckNum(barcode.getTicketNoCount() * checkCount);
				tktCheckPark.setCheckNum(0L);
				tktCheckPark.setLeftCheckNum(barcode.getTicketNoCount() * checkCount);
			}
			tktCheckPark.setCuseNum(barcode.getUserCount());
			tktCheckPark.setRemark(orderInfo.getRemark());
			tktCheckPark.setCorpCode(orderInfo.getServiceCode());
			tktCheckPark.setCreateTime(new Date());
			tktCheckPark.setModifyTime(new Date());
			tktCheckPark.setCreateBy(orderInfo.getCreateBy());
			tktCheckPark.setModifyBy(orderInfo.getModifyBy());
			tktCheckPark.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
			checkParks.add(tktCheckPark);
		}
		return checkParks;

	}

	public static void main(String[] args) {
		// A 21-digit value, beyond what a long holds, goes through the string adder; the expected
		// result is 21 digits ending in 2.
		String invoiceNo = "111111111111111111111";
		String increment = "1";
		String nextNum = bigNumberPlus(invoiceNo, increment);
		log.info(nextNum);
	}

	/**
	 * 大数相加
	 * 
	 * @param a
	 * @param b
	 */
	public static String bigNumberPlus(String a, String b) {
		// Adds two non-negative decimal strings digit by digit, e.g. "199" + "1" gives "200" and
		// "999" + "1" gives "1000". Any non-digit character throws NumberFormatException.
		int lenA = a.length();
		int lenB = b.length();

		// The shorter operand is left-padded with zeros so both are indexed from the same end; for
		// equal lengths the pad changes nothing.
		if (lenA > lenB) {
			b = StringUtils.leftPad(b, lenA, "0");
		} else {
			a = StringUtils.leftPad(a, lenB, "0");
		}
		// One extra cell at the front holds a final carry. Cell i + 1 takes the digit sum and cell
		// i the carry, which the next step reads as its incoming carry.
		int[] arrC = new int[a.length() + 1];
		for (int i = a.length() - 1; i >= 0; i--) {
			int ai = Integer.parseInt(a.charAt(i) + "");
			int bi = Integer.parseInt(b.charAt(i) + "");
			int ci = arrC[i + 1];

			int t = ai + bi + ci;
			arrC[i + 1] = t % 10;
			arrC[i] = t / 10;
		}
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < arrC.length; i++) {
			// Only a zero in the extra carry cell is dropped, so the operands' own leading zeros
			// stay, e.g. "0099" + "1" gives "0100", keeping the invoice width.
			if (i == 0 && arrC[i] == 0) {
			} else {
				res.append(arrC[i]);
			}
		}
		return res.toString();
	}

}
