/*
 * Creates window ticket orders in one transaction: saveOrderSupply builds an order that still
 * awaits payment, and savePreOrder builds a presell order that is stored as already paid. Both
 * walk the requested entries to check each ticket model, sum price, count and settle value, and
 * build one unsaved OrderDetail per entry, then reject the order unless the caller's total
 * matches. They then save the OrderInfo, a PayOrderDO and each numbered detail. For each detail
 * they call doSaveOrderExtends to save barcodes and trade details, passing invoice numbers on
 * through the DTO's first-invoice field. secInitOrderInfo fills the order text, amount, pay type
 * label and audit fields, and the number of saved barcodes drives the final stock deduction.
 */
package com.belvenix.order.handler;

import com.belvenix.admin.biz.CorpBiz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.base.facade.ProductInfoFacade;
import com.belvenix.common.enums.order.ModelTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SaleTypeEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktOrderLogBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.LinManDTO;
import com.belvenix.order.dto.OrderParamsDTO;
import com.belvenix.order.dto.PreOrderModelAndManDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.dto.TktPayOrderDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktStoStockCountBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.biz.TktTradeDtlBiz;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.entity.TktTradeDtl;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.ObjectUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton bean whose fields are only injected collaborators, so no per-order state is
 * kept between calls.
 */
@Component
public class WindowTicketOrderHandler {

	@Autowired
	private ParkTicketBiz parkTicketBiz;

	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;

	@Autowired
	private TktTradeDtlBiz tktTradeDtlBiz;

	@Autowired
	private TktOrderLogBiz tktOrderLogBiz;

	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;

	@Autowired
	private UserInfoBiz userInfoBiz;

	@Autowired
	private PwOrderFactory pwOrderFactory;

	@Autowired
	private ParkInfoBiz parkInfoBiz;

	@Autowired
	private PayOrderBiz payOrderBiz;

	@Autowired
	private CorpBiz corpBiz;

	@Autowired
	private TktStoStockCountBiz tktStoStockCountBiz;

	@Autowired
	private TktStoBillDtlBiz tktStoBillDtlBiz;

	@Autowired
	private RatecodeBiz ratecodeBiz;

	@Autowired
	private ProductInfoFacade productInfoFacade;

	@Autowired
	private TicketHandler ticketHandler;

	@Autowired
	private OrderInfoBiz orderInfoBiz;

	@Autowired
	private OrderDetailBiz orderDetailBiz;

	/**
	 * Used for ticket models, operation logs, payment expiry and sync records; savePreOrder uses
	 * its pack method instead so that models are saved in one batch.
	 */
	@Autowired
	private OrderHandler orderHandler;

	@Autowired
	private SysParamBiz sysParamBiz;

	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;

	/**
	 * 备货下单
	 */
	@Transactional
	public TktPayOrderDTO saveOrderSupply(OrderParamsDTO orderParamsDTO, List<PreOrderModelAndManDTO> modelAndMans) {
		// Uses Spring's default rollback, which covers unchecked exceptions, unlike savePreOrder's
		// rollbackFor Exception; on rollback the order, pay order, details and barcodes saved
		// below are undone together.
		List<OrderInfo> orderInfos = new ArrayList<>();

		// Read up front because doSaveOrderExtends overwrites the DTO's first invoice with each
		// invoice it issues. Each detail numbers on from the last invoice of the one before.
		String firstInvoice = orderParamsDTO.getFirstInvoice();
		String sss = "";
		BigDecimal unitPrice = BigDecimal.ZERO;
		BigDecimal totalPrice = BigDecimal.ZERO;
		BigDecimal totalAmount = BigDecimal.ZERO;
		BigDecimal settleSum = BigDecimal.ZERO;
		ParkTicket ticket = null;
		StringBuffer info = new StringBuffer();
		List<OrderDetail> orderDetails = new ArrayList<>();
		List<List<RealNameDTO>> visitorList = new ArrayList<List<RealNameDTO>>();
		List<TktTradeBarcode> barCodeList = new ArrayList<>();
		String serviceCode = "";
		TktTicketModel tktTicketModel = null;
		String isRealName = "";
		// Each pass validates one entry; ticket, tktTicketModel, serviceCode and isRealName keep
		// the last entry's values, and those are what the order header and the later steps use.
		for (PreOrderModelAndManDTO modelAndManDTO : modelAndMans) {
			tktTicketModel = tktTicketModelBiz.get(modelAndManDTO.getModelId());
			if (tktTicketModel == null) {
				throw new BusinessException("\u7968\u578b\u4fe1\u606f\u4e0d\u5b58\u5728");
			}
			serviceCode = tktTicketModel.getCorpCode();
			unitPrice = unitPrice.add(tktTicketModel.getPrice());
			// 获取该票型下现行的价格体系
			Ratecode rateCode = ratecodeBiz.getByRateCode(tktTicketModel.getRateCode());
			// doSaveOrderExtends later uses this rate id to match entries to details.
			modelAndManDTO.setRateId(rateCode.getId());
			// Only non-empty visitor lists are added, so positions in visitorList follow only the
			// entries that carry real names, not every entry.
			if (null != modelAndManDTO.getRealNames() && modelAndManDTO.getRealNames().size() > 0) {
				visitorList.add(modelAndManDTO.getRealNames());
			}
			// 查询基础信息票
			ticket = productInfoFacade.getSecondByCode(rateCode.getModelCode(), ProductEnum.Second.TICKET.getValue());
			// A disabled ticket aborts the whole order before anything is saved.
			if (ticket.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
				throw new BusinessException("\u6b64\u95e8\u7968\u5df2\u4e0b\u67b6!");
			}
			if ("1".equals(tktTicketModel.getCheckRegCert())) {
				isRealName = SysParamEnum.BASE_STATUS_TRUE.getKey();
			} else {
				isRealName = SysParamEnum.BASE_STATUS_FALSE.getKey();
			}
			// 构造订单门票明细对象
			info.append(ticket.getModelName() + ",");
			// Zero or negative amounts abort the order; the name appended just before does not
			// matter because the exception ends the call.
			if (modelAndManDTO.getAmount() <= 0)
				throw new BusinessException("\u6570\u91cf\u9519\u8bef");
			// 读取票型价格
			BigDecimal stockPrice = tktTicketModel.getPrice();
			// 总价格处理
			totalAmount = totalAmount.add(new BigDecimal(modelAndManDTO.getAmount().longValue()));
			// Example: entries of 2 at 50 and 1 at 30 give totalAmount 3 and totalPrice 130;
			// settleSum uses the ticket's settle price and treats an unset one as zero.
			totalPrice = totalPrice.add(stockPrice.multiply(BigDecimal.valueOf(modelAndManDTO.getAmount().longValue())));
			settleSum = settleSum.add(
					(null == ticket.getPriceSettle() ? BigDecimal.ZERO : ticket.getPriceSettle()).multiply(BigDecimal.valueOf(modelAndManDTO.getAmount().longValue())));

			// Details stay unsaved here because they need the order number and id, which exist
			// only once the OrderInfo is saved below.
			OrderDetail detail = pwOrderFactory.getCommonOrderDetailSupply(modelAndManDTO, orderParamsDTO, rateCode, ticket, stockPrice);
			detail.setTicketKind(tktTicketModel.getTicketKind());
			orderDetails.add(detail);
		}
		// compareTo ignores scale, so a client total of 130.00 matches a computed 130; any other
		// difference rejects the order.
		if (orderParamsDTO.getTotalSum().compareTo(totalPrice) != 0) {
			throw new BusinessException("\u8ba2\u5355\u91d1\u989d\u4e0d\u6b63\u786e");
		}
		// 构建订单
		OrderInfo orderInfo = pwOrderFactory.getCommonOrderInfoSupply(modelAndMans, orderParamsDTO, totalPrice, settleSum, serviceCode, isRealName);
		orderInfo = secInitOrderInfo(orderInfo, ticket, info, orderParamsDTO, totalAmount);
		orderInfo.setSaleType(SaleTypeEnum.TICKET.getKey());// 正常售卖订单
		// The returned entity supplies the id and order number that the pay order and the details
		// below depend on.
		orderInfo = orderInfoBiz.save(orderInfo);

		ParkInfo parkInfo = productInfoFacade.getPrimaryById(ticket.getParkId(), ProductEnum.Primary.PARK.getValue());

		// 构建支付对象
		PayOrderDO payOrder = pwOrderFactory.getPayOrder(orderParamsDTO, orderInfo, totalPrice);
		payOrderBiz.save(payOrder);

		int i = 0;
		for (OrderDetail orderDetail : orderDetails) {
			orderDetail.setOrderNo(orderInfo.getOrderNo());
			orderDetail.setOrderId(orderInfo.getId());
			// Sub-numbers are built from the order number and the zero-based position i, so the
			// first detail uses index 0.
			orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
			orderDetail.setCreateBy((userInfoBiz.get(orderParamsDTO.getSellerId())).getAccName());
			orderDetail.setModifyBy((userInfoBiz.get(orderParamsDTO.getSellerId())).getAccName());
			orderDetail.setIsPresell(SysParamEnum.BASE_STATUS_FALSE.getKey());// 订单明细状态，非预售订单
			// 保存订单明细
			orderDetailBiz.insert(orderDetail);
			pwOrderFactory.doSaveOrderTicket(orderDetail);
			String orderCheckRegCert = SysParamEnum.BASE_STATUS_FALSE.getKey();
			// This reads the last ticket model from the first loop, so every detail gets that
			// model's real-name setting.
			if ("1".equals(tktTicketModel.getCheckRegCert())) {
				orderCheckRegCert = SysParamEnum.BASE_STATUS_TRUE.getKey();
			}
			List<RealNameDTO> realNameDTOS = new ArrayList<>();
			if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(orderCheckRegCert)) {
				// visitorList.get(i) needs a list at position i and throws
				// IndexOutOfBoundsException when fewer entries carried real names than this
				// position.
				realNameDTOS = visitorList.get(i);
			} else {
				realNameDTOS = null;
			}
			orderHandler.saveOrderTicketModel(realNameDTOS, orderDetail.getStartDate(),
					StringUtils.equals(orderCheckRegCert, SysParamEnum.BASE_STATUS_TRUE.getKey()), orderDetail);
			// The first detail starts at the caller's invoice; doSaveOrderExtends leaves the last
			// invoice it issued in the DTO.
			barCodeList.addAll(doSaveOrderExtends(modelAndMans, orderParamsDTO, orderDetail, orderInfo, orderCheckRegCert, firstInvoice));
			// Example: if a detail ends on invoice N in the DTO, the next detail starts at
			// getInvoice(N), the number after N.
			firstInvoice = pwOrderFactory.getInvoice(orderParamsDTO.getFirstInvoice());
			i++;
			orderHandler.saveOrderOpt("\u8ba2\u5355\u521d\u59cb\u5316", orderInfo, orderDetail.getOrderDetailNo(), "\u8ba2\u5355\u521d\u59cb\u5316:" + orderInfo.getOrderNo(), null);
		}

		// 按系统参数设置支付过期时间（分钟）
		orderHandler.saveOrderOperate(orderInfo.getOrderNo(), "0",
				DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(sysParamBiz.getParamValue("ticketPayOverDue"))));

		// A sync record is written only when the park names a sync platform that is non-empty and,
		// once upper-cased, differs from the no-sync key.
		if (ObjectUtil.isNotNull(parkInfo.getSyncPlatform()) && !"".equals(parkInfo.getSyncPlatform())
				&& !StringUtils.equals(parkInfo.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey())) {
			orderHandler.insertOrderSync(orderInfo, parkInfo.getSyncPlatform(), orderInfo.getOrderType());
		}

		// Park sales grow by the ticket count. The stock deduction that follows uses the barcode
		// count instead, so one multi-ticket barcode for 5 tickets counts as 1.
		parkInfoBiz.updateSalesNum(ticket.getParkId(), totalAmount.longValue());

		// 库存下账
		ticketHandler.offStoStockCount(orderInfo, barCodeList.size());
		// The result holds the single saved order plus the pay order number and sum that the
		// caller needs to take payment.
		TktPayOrderDTO payOrderDTO = new TktPayOrderDTO();
		// 构造返回结果
		orderInfos.add(orderInfo);
		payOrderDTO.setOrderInfos(orderInfos);
		payOrderDTO.setPayOrderNo(payOrder.getPayOrderNo());
		payOrderDTO.setPaySum(payOrder.getPaySum());
		return payOrderDTO;
	}

	/**
	 * 订单生成(仅针对预售订单)
	 */
	@Transactional(rollbackFor = Exception.class)
	public TktPayOrderDTO savePreOrder(OrderParamsDTO orderParamsDTO, List<PreOrderModelAndManDTO> modelAndMans) {
		// Rolls back on any Exception, checked or not. The validation loop mirrors
		// saveOrderSupply, except that the detail's ticket kind is not set.
		List<OrderInfo> orderInfoList = new ArrayList<>();

		String firstInvoice = orderParamsDTO.getFirstInvoice();

		BigDecimal unitPrice = BigDecimal.ZERO;
		BigDecimal totalPrice = BigDecimal.ZERO;
		BigDecimal totalAmount = BigDecimal.ZERO;
		BigDecimal settleSum = BigDecimal.ZERO;
		ParkTicket ticket = null;
		StringBuffer info = new StringBuffer();
		List<OrderDetail> orderDetails = new ArrayList<>();

		List<List<RealNameDTO>> visitorList = new ArrayList<List<RealNameDTO>>();
		String serviceCode = "";
		TktTicketModel tktTicketModel = null;
		String isRealName = "";
		List<TktTradeBarcode> barCodeList = new ArrayList<>();
		List<OrderDetailModel> allDetailModels = new ArrayList<>();
		for (PreOrderModelAndManDTO modelAndManDTO : modelAndMans) {
			tktTicketModel = tktTicketModelBiz.get(modelAndManDTO.getModelId());
			if (tktTicketModel == null) {
				throw new BusinessException("\u7968\u578b\u4fe1\u606f\u4e0d\u5b58\u5728");
			}
			serviceCode = tktTicketModel.getCorpCode();
			unitPrice = unitPrice.add(tktTicketModel.getPrice());

			// 获取该票型下现行的价格体系
			Ratecode rateCode = ratecodeBiz.getByRateCode(tktTicketModel.getRateCode());
			modelAndManDTO.setRateId(rateCode.getId());
			if (null != modelAndManDTO.getRealNames() && modelAndManDTO.getRealNames().size() > 0) {
				visitorList.add(modelAndManDTO.getRealNames());
			}
			// 查询基础信息票
			ticket = parkTicketBiz.getByModelCode(tktTicketModel.getBaseModelCode());
			if (ticket.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
				throw new BusinessException(ticket.getModelName() + "\u95e8\u7968\u5df2\u4e0b\u67b6!");
			}
			if ("1".equals(tktTicketModel.getCheckRegCert())) {
				isRealName = SysParamEnum.BASE_STATUS_TRUE.getKey();
			} else {
				isRealName = SysParamEnum.BASE_STATUS_FALSE.getKey();
			}
			// 构造订单门票明细对象
			info.append(ticket.getModelName() + ",");
			if (modelAndManDTO.getAmount() <= 0)
				throw new BusinessException("\u6570\u91cf\u9519\u8bef");
			// 读取票型价格
			BigDecimal stockPrice = tktTicketModel.getPrice();
			// 总价格处理
			totalAmount = totalAmount.add(new BigDecimal(modelAndManDTO.getAmount().longValue()));
			totalPrice = totalPrice.add(stockPrice.multiply(BigDecimal.valueOf(modelAndManDTO.getAmount().longValue())));
			settleSum = settleSum.add(
					(null == ticket.getPriceSettle() ? BigDecimal.ZERO : ticket.getPriceSettle()).multiply(BigDecimal.valueOf(modelAndManDTO.getAmount().longValue())));

			OrderDetail detail = pwOrderFactory.getCommonOrderDetailSupply(modelAndManDTO, orderParamsDTO, rateCode, ticket, stockPrice);
			orderDetails.add(detail);
		}
		if (orderParamsDTO.getTotalSum().compareTo(totalPrice) != 0) {
			throw new BusinessException("\u8ba2\u5355\u91d1\u989d\u4e0d\u6b63\u786e");
		}
		// 构建订单
		OrderInfo orderInfo = pwOrderFactory.getCommonOrderInfoSupply(modelAndMans, orderParamsDTO, totalPrice, settleSum, serviceCode, isRealName);
		orderInfo = secInitOrderInfo(orderInfo, ticket, info, orderParamsDTO, totalAmount);
		// A presell order is stored as paid and successful, with a paid pay order that names its
		// POS. No payment expiry, sync or park sales update is created, and the result carries no
		// pay order number or sum.
		orderInfo.setAccountType(OrderAccountTypeEnum.WINDOW.getKey());
		orderInfo.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());
		orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey());
		orderInfo.setPayStatus(PayStatusEnum.PAID.getKey());
		orderInfo.setSaleType(SaleTypeEnum.PRESELL.getKey());
		// The order's ticket kind comes from the last model in the loop.
		orderInfo.setTicketKind(tktTicketModel.getTicketKind());
		orderInfo = orderInfoBiz.save(orderInfo);

		ParkInfo parkInfo = productInfoFacade.getPrimaryById(ticket.getParkId(), ProductEnum.Primary.PARK.getValue());
		// The pay order is saved with paid status already set through the chained setter.
		payOrderBiz.save(pwOrderFactory.getPayOrder(orderParamsDTO, orderInfo, totalPrice).setPayStatus(PayStatusEnum.PAID.getKey()));
		int i = 0;
		for (OrderDetail orderDetail : orderDetails) {
			orderDetail.setOrderNo(orderInfo.getOrderNo());
			orderDetail.setOrderId(orderInfo.getId());
			orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
			orderDetail.setCreateBy((userInfoBiz.get(orderParamsDTO.getSellerId())).getAccName());
			orderDetail.setModifyBy((userInfoBiz.get(orderParamsDTO.getSellerId())).getAccName());
			// Marked as presell, whereas saveOrderSupply marks its details as not presell.
			orderDetail.setIsPresell(SysParamEnum.BASE_STATUS_TRUE.getKey());// 订单明细状态，预售订单
			// 保存订单明细
			orderDetailBiz.insert(orderDetail);
			pwOrderFactory.doSaveOrderTicket(orderDetail);
			// orderCheckRegCert never changes from false here, so realNameDTOS is always null and
			// no visitor lists are attached to presell tickets.
			String orderCheckRegCert = SysParamEnum.BASE_STATUS_FALSE.getKey();
			List<RealNameDTO> realNameDTOS = new ArrayList<>();
			if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(orderCheckRegCert)) {
				realNameDTOS = visitorList.get(i);
			} else {
				realNameDTOS = null;
			}
			// Models are only built and collected here, then saved together after the loop instead
			// of one detail at a time.
			List<OrderDetailModel> detailModels = orderHandler.packOrderTicketModel(realNameDTOS, orderDetail.getStartDate(),
					StringUtils.equals(orderCheckRegCert, SysParamEnum.BASE_STATUS_TRUE.getKey()), orderDetail);
			allDetailModels.addAll(detailModels);

			barCodeList.addAll(doSaveOrderExtends(modelAndMans, orderParamsDTO, orderDetail, orderInfo, orderCheckRegCert, firstInvoice));
			firstInvoice = pwOrderFactory.getInvoice(orderParamsDTO.getFirstInvoice());
			i++;
			orderHandler.saveOrderOpt("\u8ba2\u5355\u521d\u59cb\u5316", orderInfo, orderDetail.getOrderDetailNo(), "\u8ba2\u5355\u521d\u59cb\u5316:" + orderInfo.getOrderNo(), null);
		}

		// Saves the ticket models of every detail at once, after all details have been inserted.
		orderDetailModelBiz.batchOrderDetailModels(allDetailModels);

		// 库存下账
		ticketHandler.offStoStockCount(orderInfo, barCodeList.size());

		TktPayOrderDTO payOrderDTO = new TktPayOrderDTO();
		// 构造返回结果
		orderInfoList.add(orderInfo);
		payOrderDTO.setOrderInfos(orderInfoList);

		return payOrderDTO;
	}

	/**
	 * Saves the barcodes and trade details for one detail by scanning every entry whose rate id
	 * equals the detail's, and returns the saved barcodes. Every entry that shares that rate id
	 * contributes to this detail. Before each barcode is built, the issued invoice is written into
	 * orderParamsDTO, which the factory builders receive. After the call the DTO holds the last
	 * invoice issued, which the caller uses to number the next detail.
	 */
	private List<TktTradeBarcode> doSaveOrderExtends(
			List<PreOrderModelAndManDTO> modelAndMans,
			OrderParamsDTO orderParamsDTO, OrderDetail orderDetail,
			OrderInfo orderInfo, String orderCheckRegCert, String firstInvoice) {
		List<TktTradeBarcode> barCodeList = new ArrayList<>();
		String invoice = "";
		// matchedCount counts the matching entries, so only the first barcode of the detail takes
		// firstInvoice.
		int matchedCount = 0;
		for (PreOrderModelAndManDTO modelAndManDTO : modelAndMans) {
			if (modelAndManDTO.getRateId().equals(orderDetail.getRateId())) {
				if (ModelTypeEnum.ONE.getKey()
						.equals(modelAndManDTO.getPrintType())) {// 一单一证
					// One barcode per ticket: an amount of 3 gives three barcodes with ticket
					// count 1 each and one trade detail that prints 3.
					for (int j = 0; j < modelAndManDTO.getAmount(); j++) {
						LinManDTO linManDTO = new LinManDTO();
						if (modelAndManDTO.getLinkMans() != null
								&& modelAndManDTO.getLinkMans().size() > 0) {
							// With real names each ticket takes the link man at its own index,
							// which needs at least amount link men; otherwise every ticket shares
							// the first one, and with no link men an empty LinManDTO is used.
							if (orderCheckRegCert
									.equals(SysParamEnum.BASE_STATUS_TRUE
											.getKey())) {
								linManDTO = modelAndManDTO.getLinkMans()
										.get(j);
							} else {
								linManDTO = modelAndManDTO.getLinkMans().get(0);
							}
						}
						// The first ticket of the detail takes firstInvoice, and each later ticket
						// takes the next number from getInvoice.
						if (matchedCount == 0 && j == 0) {
							invoice = firstInvoice;
						} else {
							invoice = pwOrderFactory.getInvoice(invoice);
						}
						orderParamsDTO.setFirstInvoice(invoice);
						TktTradeBarcode tktTradeBarcode = pwOrderFactory
								.getCommonTktTradeBarcode(orderInfo,
										orderDetail, orderParamsDTO, linManDTO);
						tktTradeBarcode.setTicketCount(1L);
						tktTradeBarcode = tktTradeBarcodeBiz
								.save(tktTradeBarcode);
						barCodeList.add(tktTradeBarcode);
					}
					// A single trade detail covers all tickets of this entry.
					TktTradeDtl tktTradeDtl = pwOrderFactory
							.getCommonTktTradeDtl(orderInfo, orderDetail,
									orderParamsDTO);
					tktTradeDtl.setPrintTicketCount(modelAndManDTO.getAmount());
					tktTradeDtlBiz.save(tktTradeDtl);
				} else { // 一单多证
					// One barcode for all tickets: an amount of 5 gives one barcode with ticket
					// count 5 and a trade detail that prints 1, so this entry adds 1 to the
					// caller's barcode count.
					if (matchedCount == 0) {
						invoice = firstInvoice;
					} else {
						invoice = pwOrderFactory.getInvoice(invoice);
					}
					orderParamsDTO.setFirstInvoice(invoice);
					LinManDTO linManDTO = new LinManDTO();
					if (modelAndManDTO.getLinkMans() != null
							&& modelAndManDTO.getLinkMans().size() > 0) {
						linManDTO = modelAndManDTO.getLinkMans().get(0);
					}
					TktTradeBarcode tktTradeBarcode = pwOrderFactory
							.getCommonTktTradeBarcode(orderInfo, orderDetail,
									orderParamsDTO, linManDTO);
					tktTradeBarcode.setTicketCount(modelAndManDTO.getAmount());
					tktTradeBarcode = tktTradeBarcodeBiz
							.save(tktTradeBarcode);
					barCodeList.add(tktTradeBarcode);

					TktTradeDtl tktTradeDtl = pwOrderFactory
							.getCommonTktTradeDtl(orderInfo, orderDetail,
									orderParamsDTO);
					tktTradeDtl.setPrintTicketCount(1L);
					tktTradeDtlBiz.save(tktTradeDtl);
				}
				// Because matches are counted, a second entry with the same rate id continues
				// numbering from the last invoice instead of reusing firstInvoice.
				matchedCount++;
			}
		}
		// When no entry matches, nothing is saved, the list is empty and the DTO's invoice stays
		// unchanged.
		return barCodeList;
	}

	/**
	 * Fills order fields from the loop results and the seller, and returns the same object so that
	 * callers can reassign it.
	 */
	private OrderInfo secInitOrderInfo(OrderInfo orderInfo,
			ParkTicket ticket, StringBuffer info,
			OrderParamsDTO orderParamsDTO, BigDecimal totalAmount) {
		// The trailing comma is cut from the collected names, so park P with the text "A,B,"
		// becomes "P(A,B)"; the park name comes from the last entry's ticket.
		orderInfo.setOrderInfo(
				ticket.getParkName() + "("
						+ info.substring(0, info.length() - 1) + ")")
				.setAmount(totalAmount.longValue());
		// Only four known pay types set a display label; any other pay type leaves payTypeView as
		// the factory left it.
		if (PayTypeEnum.CASH.getKey().equals(orderParamsDTO.getPayType())) {
			orderInfo.setPayTypeView(PayTypeEnum.CASH.getValue());
		} else if (PayTypeEnum.BARCOE_ALI_PAY.getKey().equals(
				orderParamsDTO.getPayType())) {
			orderInfo.setPayTypeView(PayTypeEnum.BARCOE_ALI_PAY.getValue());
		} else if (PayTypeEnum.BARCODE_WEI_XIN.getKey().equals(
				orderParamsDTO.getPayType())) {
			orderInfo.setPayTypeView(PayTypeEnum.BARCODE_WEI_XIN.getValue());
		} else if (PayTypeEnum.PAY_PAL.getKey().equals(orderParamsDTO.getPayType())) {
			orderInfo.setPayTypeView(PayTypeEnum.PAY_PAL.getValue());
		}
		// The creation time stamped here is the base for the payment expiry that saveOrderSupply
		// sets later.
		orderInfo.setCreateTime(new Date());
		orderInfo.setCreateBy((userInfoBiz.get(orderParamsDTO.getSellerId()))
				.getAccName());
		orderInfo.setModifyBy((userInfoBiz.get(orderParamsDTO.getSellerId()))
				.getAccName());
		return orderInfo;
	}
}
