/*
 * Serves the ESB order interface: it creates, modifies, confirms or rejects modifications,
 * refunds, rolls back refunds, checks tickets and answers queries, each from a parameter map whose
 * BIZ_CONTENT entry is parsed as JSON. The write methods share one pattern: load the current rows,
 * build sync snapshots of them keyed by the request id, validate, return early if countByRequestId
 * finds that request id already stored, then write the changes and save the snapshots. Saving the
 * order-info snapshot is what later makes a retried request id count as seen. modifyOrder also
 * records a lock log, and modifyOrderConfirm passes its outcome to doUnLock, which either releases
 * the lock or restores the order from the snapshots stored under the request id.
 */
package com.belvenix.order.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.esb.DefaultEnum;
import com.belvenix.common.enums.esb.EsbCertTypeEnum;
import com.belvenix.common.enums.esb.EsbOptEnum;
import com.belvenix.common.enums.esb.RequestEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderFlagEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SaleTypeEnum;
import com.belvenix.common.enums.order.TradeTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.JsonUtil;
import com.belvenix.common.util.StrUtil;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.entity.Entity;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderDetailTeamBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderRefundBiz;
import com.belvenix.order.biz.OrderRefundDetailBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.biz.esb.EsbOrderDetailSyncOptBiz;
import com.belvenix.order.biz.esb.EsbOrderDetailTeamSyncOptBiz;
import com.belvenix.order.biz.esb.EsbOrderInfoSyncOptBiz;
import com.belvenix.order.biz.esb.EsbOrderLockLogBiz;
import com.belvenix.order.biz.esb.EsbTouristSyncOptBiz;
import com.belvenix.order.biz.esb.EsbTradeBarcodeSyncoptBiz;
import com.belvenix.order.dto.LinManDTO;
import com.belvenix.order.dto.PayOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.dto.RefundOrderDetailDto;
import com.belvenix.order.dto.RefundOrderDto;
import com.belvenix.order.dto.esb.EsbCertDto;
import com.belvenix.order.dto.esb.EsbCheckOrderReq;
import com.belvenix.order.dto.esb.EsbModifyOrderConfirmDto;
import com.belvenix.order.dto.esb.EsbOrderDetailDto;
import com.belvenix.order.dto.esb.EsbOrderInfoDto;
import com.belvenix.order.dto.esb.EsbOrderOnlineCheckReq;
import com.belvenix.order.dto.esb.EsbOrderQueryReq;
import com.belvenix.order.dto.esb.EsbOrderReq;
import com.belvenix.order.dto.esb.EsbQueryCheckOrderReq;
import com.belvenix.order.dto.esb.EsbQueryCheckReportReq;
import com.belvenix.order.dto.esb.EsbRetreatDetailDto;
import com.belvenix.order.dto.esb.EsbRetreatExceptionReq;
import com.belvenix.order.dto.esb.EsbRetreatOrderReq;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderDetailTeam;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.esb.EsbOrderDetailSyncOpt;
import com.belvenix.order.entity.esb.EsbOrderDetailTeamSyncOpt;
import com.belvenix.order.entity.esb.EsbOrderInfoSyncOpt;
import com.belvenix.order.entity.esb.EsbOrderLockLog;
import com.belvenix.order.entity.esb.EsbTouristSyncOpt;
import com.belvenix.order.entity.esb.EsbTradeBarcodeSyncopt;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.model.EsbResponse;
import com.belvenix.order.service.EsbOrderService;
import com.belvenix.order.service.OrderEnterService;
import com.belvenix.order.vo.esb.EsbQueryCheckOrderVo;
import com.belvenix.order.vo.esb.EsbQueryCheckReportVo;
import com.belvenix.order.vo.esb.QueryOrderDetailVo;
import com.belvenix.order.vo.esb.QueryOrderInfoVo;
import com.belvenix.order.vo.esb.QueryOrderVo;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktCheckedDtlBiz;
import com.belvenix.pwb.biz.TktTicketCheckRuleBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.entity.TktTicketCheckRule;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.ObjectUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose collaborators are all field-injected; no per-request state is kept in
 * fields, so each method works only on its own locals and on what the biz objects store.
 */
@Service
public class EsbOrderServiceImpl implements
		EsbOrderService {
	private static final Logger log = LoggerFactory.getLogger(EsbOrderServiceImpl.class);

	@Autowired
	private OrderInfoBiz orderInfoBiz;
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;
	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;
	/**
	 * Besides building and saving order-info snapshots, this biz backs the idempotency check:
	 * countByRequestId counts its rows for a request id.
	 */
	@Autowired
	private EsbOrderInfoSyncOptBiz esbOrderInfoSyncOptBiz;
	@Autowired
	private EsbOrderDetailSyncOptBiz esbOrderDetailSyncOptBiz;
	@Autowired
	private EsbTouristSyncOptBiz esbTouristSyncOptBiz;
	@Autowired
	private EsbTradeBarcodeSyncoptBiz esbTradeBarcodeSyncoptBiz;
	/**
	 * Lock logs are built by modifyOrder and released or updated in doUnLock, which
	 * modifyOrderConfirm calls.
	 */
	@Autowired
	private EsbOrderLockLogBiz esbOrderLockLogBiz;
	@Autowired
	private OrderEnterService orderEnterService;
	@Autowired
	private OrderRefundBiz orderRefundBiz;
	@Autowired
	private OrderRefundDetailBiz orderRefundDetailBiz;
	@Autowired
	private OrderOptLogBiz orderOptLogBiz;
	@Autowired
	private OrderDetailTeamBiz orderDetailTeamBiz;
	@Autowired
	private EsbOrderDetailTeamSyncOptBiz esbOrderDetailTeamSyncOptBiz;
	/**
	 * Used only in modifyOrder, to build the check-park rows for barcodes created on the real-name
	 * path.
	 */
	@Autowired
	protected PwOrderFactory pwOrderFactory;
	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;
	@Autowired
	private TktCheckParkBiz tktCheckParkBiz;
	@Autowired
	private TktIdentityTypeBiz tktIdentityTypeBiz;
	@Autowired
	private TktCheckedDtlBiz tktCheckedDtlBiz;
	/**
	 * Gives the per-park check count that scales need/left check numbers when a ticket model has
	 * its check-rule flag set.
	 */
	@Autowired
	private TktTicketCheckRuleBiz tktCheckRuleBiz;

	/**
	 * Creates an order from an ESB request inside one transaction that rolls back on any
	 * exception, so a failing assertion after saveEsbOrder also undoes the saved order. A request
	 * id already stored, or an order code that already exists, is answered with success and no
	 * second order.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public EsbResponse saveOrder(Map<String, String> paramMap) {
		// The request id keys every snapshot written here and is the value the idempotency check
		// counts.
		String requestId = paramMap.get(RequestEnum.REQUEST_ID.value);

		String bizContent = paramMap.get(RequestEnum.BIZ_CONTENT.value);
		EsbOrderReq orderReq = JSONObject.parseObject(bizContent, EsbOrderReq.class);

		// One timestamp from orderInfoBiz is shared by all snapshots of this request, so they
		// carry the same time.
		Date now = orderInfoBiz.getServerDateTime();
		EsbOrderInfoDto orderInfoDto = orderReq.getOrderInfo();
		List<EsbOrderDetailDto> orderDetailDtoList = orderReq.getOrderDetails();
		// The operation name from the parameter map is logged both as its label and as the raw
		// value.
		log.info("【{}({})】:{} 下单保存开始...", EsbOptEnum.getLabel(paramMap.get(RequestEnum.NAME.value)),
				paramMap.get(RequestEnum.NAME.value), orderInfoDto.getOrderCode());

		// 04.2 验证入参信息
		validCreateOrder(orderInfoDto, orderDetailDtoList);

		// 04.3 自己校验幂等
		if (countByRequestId(requestId) > 0) {
			// Checked before anything is written: a repeated delivery returns the same success
			// answer without touching the store.
			return EsbResponse.successId(requestId);
		}

		// 04.4 判断orderNo是否已经存在，存在则返回成功
		if (orderInfoBiz.getByOrderNo(orderInfoDto.getOrderCode()) != null) {
			// An order code already present also counts as success; no snapshot is written for
			// this request id in that case.
			return EsbResponse.successId(requestId);
		}

		// 05 计算订单数据
		List<PreOrderProductDTO> preOrderProductDTOS = new ArrayList<>();//订单请求
		PreOrderProductDTO preOrderProductDTO = new PreOrderProductDTO();//单产品请求
		// The order is flagged as ESB, and both bus type and order type take the park value.
		preOrderProductDTO.setOrderFlag(OrderFlagEnum.ESB.getKey());
		preOrderProductDTO.setBusType(ProductEnum.Primary.PARK.getValue()); // 业务标识
		preOrderProductDTO.setOrderType(ProductEnum.Primary.PARK.getValue()); // 业务类型
		preOrderProductDTO.setBuyCorpCode(orderInfoDto.getBuyCorpCode());
		preOrderProductDTO.setBuyCorpName(orderInfoDto.getBuyCorpName()); // 供应商
		preOrderProductDTO.setOrderCode(orderInfoDto.getOrderCode()); // 主单号
		preOrderProductDTO.setThirdCode(orderInfoDto.getThirdCode());
		preOrderProductDTO.setCheckNo(orderInfoDto.getCheckNo()); // 检票号
		preOrderProductDTO.setAssistCheckNo(orderInfoDto.getAssistCheckNo()); // 辅助号
		preOrderProductDTO.setPayStatus(orderInfoDto.getPayStatus()); // 支付状态
		preOrderProductDTO.setThirdPayMethod(orderInfoDto.getThirdPayMethod()); // 第三方支付方式
		preOrderProductDTO.setIsPresell(SaleTypeEnum.TICKET.getKey()); // 即付即用
		preOrderProductDTO.setIsFree(SysParamEnum.IsFree_1.getKey());
		preOrderProductDTO.setAreaCode(orderInfoDto.getAreaCode()); //地区编码
		preOrderProductDTO.setAreaName(orderInfoDto.getAreaName()); //地区名称
		preOrderProductDTO.setOrderSource(orderInfoDto.getOrderSource());

		//团队标志
		if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(orderInfoDto.getGroupFlag())){
			// validCreateOrder has already replaced a missing group flag with the false key, so a
			// request without it gives a COMMON order.
			preOrderProductDTO.setTeamType(OrderTeamTypeEnum.TEAM.getKey());
		} else {
			preOrderProductDTO.setTeamType(OrderTeamTypeEnum.COMMON.getKey());
		}

		List<PreOrderProductDetailDTO> preOrderProductDetailDTOS = new ArrayList<>();//单产品明细请求
		Map<String, List<RealNameDTO>> map = new HashMap<>();//实名制明细
		Long amount = 0L;//总数量
		BigDecimal paySum = BigDecimal.ZERO;//总金额
		StringBuilder remark = new StringBuilder();//备注

		// Each request detail becomes one product detail; product code and rate code are both
		// taken from the goods code.
		for (EsbOrderDetailDto orderDetailDto : orderDetailDtoList) {
			PreOrderProductDetailDTO preOrderProductDetailDTO = new PreOrderProductDetailDTO();
			preOrderProductDetailDTO.setBuyCorpCode(orderDetailDto.getBuyCorpCode());
			preOrderProductDetailDTO.setBuyCorpName(orderDetailDto.getBuyCorpName());
			preOrderProductDetailDTO.setSubOrderCode(orderDetailDto.getSubOrderCode());//主单号+明细单号
			preOrderProductDetailDTO.setSubThirdCode(orderDetailDto.getSubThirdCode());//外部主单号+外部明细单号
			preOrderProductDetailDTO.setSellCorpCode(orderDetailDto.getSellCorpCode()); //供应商
			preOrderProductDetailDTO.setProductCode(orderDetailDto.getGoodsCode());
			preOrderProductDetailDTO.setRateCode(orderDetailDto.getGoodsCode());
			preOrderProductDetailDTO.setAmount(orderDetailDto.getQuantity());
			preOrderProductDetailDTO.setSellPrice(orderDetailDto.getSellPrice());
			preOrderProductDetailDTO.setTotalPrice(orderDetailDto.getTotalPrice());
			preOrderProductDetailDTO.setClosePrice(orderDetailDto.getClosePrice());
			preOrderProductDetailDTO.setCloseTotalPrice(orderDetailDto.getCloseTotalPrice()); // 结算总价
			// Begin and end dates arrive as millisecond values; the start keeps its time of day
			// while the end is cut to its day and set to 23:59:59, so the last travel day stays
			// valid to its end.
			preOrderProductDetailDTO.setTravelStartDate(DateUtil.format(new Date(orderDetailDto.getBeginDate()), "yyyy-MM-dd HH:mm:ss"));
			preOrderProductDetailDTO.setTravelEndDate(DateUtil.format(new Date(orderDetailDto.getEndDate()), "yyyy-MM-dd") + " 23:59:59");
			preOrderProductDetailDTO.setIsCertAuth(orderDetailDto.getIsCertAuth());
			preOrderProductDetailDTOS.add(preOrderProductDetailDTO);

			// 获取实名制信息
			if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(orderDetailDto.getIsCertAuth())) {
				List<EsbCertDto> certs = orderDetailDto.getCerts();
				if (CollectionUtil.isNotEmpty(certs)) {
					List<RealNameDTO> realNameDTOS = new ArrayList<>();
					for (EsbCertDto cert : certs) {
						RealNameDTO realNameDTO = new RealNameDTO();
						// Name and number are trimmed, and the id type is always set to ID card,
						// whatever certificate the request describes.
						realNameDTO.setName(cert.getRealName().trim());
						realNameDTO.setIdType(CardTypeEnum.ID_CARD.getKey()); // 目前只能传身份证
						realNameDTO.setIdNo(cert.getCertno().trim()); // 身份证号
						realNameDTOS.add(realNameDTO);
					}
					// Real-name lists are keyed by sub-order code, so details with the same goods
					// code keep their own lists.
					map.put(orderDetailDto.getSubOrderCode(), realNameDTOS);
				}
			}

			// The total counts only tickets not yet returned (returnNum defaults to 0 in
			// validation): quantity 5 with returnNum 2 adds 3. The pay sum, by contrast, adds the
			// full totalPrice.
			amount += (orderDetailDto.getQuantity() - orderDetailDto.getReturnNum()); //总数量
			paySum = paySum.add(orderDetailDto.getTotalPrice()); //总金额
			if (StrUtil.isNotEmpty(orderDetailDto.getRemarkDist())) {
				// Builds entries like "S1:note;S2:note;", one for each detail whose remark is not
				// empty.
				remark.append(orderDetailDto.getSubOrderCode()).append(":").append(orderDetailDto.getRemarkDist()).append(";");
			}
		}

		preOrderProductDTO.setTotalAmount(amount);
		preOrderProductDTO.setPaySum(paySum);
		preOrderProductDTO.setRemark(remark.toString());
		preOrderProductDTO.setPreOrderProductDetailDTOS(preOrderProductDetailDTOS);
		preOrderProductDTOS.add(preOrderProductDTO);

		// 组装联系人信息
		PreOrderManDTO preOrderManDTO = new PreOrderManDTO();
		// Contact data is fixed to the ZYB way type and the OTA account type for every ESB order.
		preOrderManDTO.setWayType(WayTypeEnum.ZYB.getKey()); // esb下单默认为自由行
		preOrderManDTO.setAccountType(OrderAccountTypeEnum.OTA.getKey());
		LinManDTO linManDTO = new LinManDTO();
		linManDTO.setLinkMan(orderInfoDto.getLinkName());
		linManDTO.setIdNo(orderInfoDto.getCertno());
		// Only three ESB certificate types are mapped; any other value leaves the contact's card
		// type unset.
		if (EsbCertTypeEnum.ID.getKey().equals(orderInfoDto.getCertType())) {
			linManDTO.setCardType(CardTypeEnum.ID_CARD.getKey());
		} else if(EsbCertTypeEnum.PASSPORT.getKey().equals(orderInfoDto.getCertType())) {
			linManDTO.setCardType(CardTypeEnum.PAS_CARD.getKey());
		} else if(EsbCertTypeEnum.PASS.getKey().equals(orderInfoDto.getCertType())) {
			linManDTO.setCardType(CardTypeEnum.GAT_CARD.getKey());
		}
		linManDTO.setTelephone(orderInfoDto.getTel());
		preOrderManDTO.setLinManDTO(linManDTO);
		// The real-name map built in the loop is keyed by sub-order code.
		preOrderManDTO.setRealNameMap(map);

		// 06 下单
		PayOrderDTO payOrderDTO = orderEnterService.saveEsbOrder(preOrderProductDTOS, preOrderManDTO);

		// 07 生成同步快照数据
		OrderInfo orderInfo = payOrderDTO.getOrderInfo();
		// Details and models are read back from the store after saving, so the snapshots describe
		// what was persisted.
		List<OrderDetail> orderDetailList = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
		List<OrderDetailModel> billDetailModelList = orderDetailModelBiz.listByOrderNo(orderInfo.getOrderNo());

		EsbOrderInfoSyncOpt esbOrderInfoSyncOpt = esbOrderInfoSyncOptBiz.generateSnapshot(requestId, orderInfo, now);
		List<EsbOrderDetailSyncOpt> esbOrderDetailSyncOptList = esbOrderDetailSyncOptBiz
				.generateBatchSnapshot(requestId, orderDetailList, now);
		List<EsbTouristSyncOpt> esbOrderDetailModelSyncOptList = esbTouristSyncOptBiz.generateBatchSnapshot(requestId,
				billDetailModelList, now);

		List<OrderDetailTeam> orderDetailTeamList = orderDetailTeamBiz.listByOrderNo(orderInfo.getOrderNo());
		List<EsbOrderDetailTeamSyncOpt> esbOrderDetailTeamSyncOptList = esbOrderDetailTeamSyncOptBiz
				.generateBatchSnapshot(requestId, orderDetailTeamList, now);
		// 需要同步二维码数据
		List<TktTradeBarcode> tktTradeBarcodeList = tktTradeBarcodeBiz.listByOrderDetail(orderInfo.getId(), orderDetailList);
		List<EsbTradeBarcodeSyncopt> esbTradeBarcodeSyncoptList = esbTradeBarcodeSyncoptBiz.generateBatchSnapshot(requestId, tktTradeBarcodeList, now);

		// 08 保存
		AssertUtil.notNull(esbOrderInfoSyncOpt, "【下单】订单快照信息不能为空");
		AssertUtil.isTrue(CollectionUtil.isNotEmpty(orderDetailList), "【下单】订单明细不能为空");
		AssertUtil.isTrue(CollectionUtil.isNotEmpty(esbOrderDetailSyncOptList), "【下单】订单明细快照不能为空");
		// A real-name snapshot is required only when the saved order has model rows.
		if (CollectionUtil.isNotEmpty(billDetailModelList)) {
			AssertUtil.isTrue(CollectionUtil.isNotEmpty(esbOrderDetailModelSyncOptList), "【下单】实名制快照信息不能为空");
		}
		// From this save on, countByRequestId finds this request id, so a retry returns at the
		// idempotency check.
		esbOrderInfoSyncOptBiz.save(esbOrderInfoSyncOpt);
		esbOrderDetailSyncOptBiz.saveAll(esbOrderDetailSyncOptList);
		esbTouristSyncOptBiz.saveAll(esbOrderDetailModelSyncOptList);

		esbOrderDetailTeamSyncOptBiz.saveAll(esbOrderDetailTeamSyncOptList);

		// 二维码快照保存
		esbTradeBarcodeSyncoptBiz.saveAll(esbTradeBarcodeSyncoptList);

		return EsbResponse.successId(requestId);
	}


	/**
	 * Applies an ESB modification: it snapshots the current order, details, team rows, models and
	 * barcodes under the request id, applies the new values, records a lock log and rebuilds
	 * barcodes and check data for each detail. doUnLock later uses those snapshots when the
	 * modification is rejected.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public EsbResponse modifyOrder(Map<String, String> paramMap) {
		String requestId = paramMap.get(RequestEnum.REQUEST_ID.value);

		String bizContent = paramMap.get(RequestEnum.BIZ_CONTENT.value);
		EsbOrderReq orderReq = JSON.parseObject(bizContent, EsbOrderReq.class);

		Date now = orderInfoBiz.getServerDateTime();
		EsbOrderInfoDto esbOrderInfoDto = orderReq.getOrderInfo();
		List<EsbOrderDetailDto> orderDetailDtoList = orderReq.getOrderDetails();
		log.info("【{}({})】:{} 修改订单开始...", EsbOptEnum.getLabel(paramMap.get(RequestEnum.NAME.value)),
				paramMap.get(RequestEnum.NAME.value), esbOrderInfoDto.getOrderCode());


		// 组装主单待修改信息
		OrderInfo orderInfo = orderInfoBiz.validOrderInfo(esbOrderInfoDto.getOrderCode());
		//生成快照
		EsbOrderInfoSyncOpt esbOrderInfoSyncOpt = esbOrderInfoSyncOptBiz.generateSnapshot(requestId, orderInfo, now);
		// The order-info snapshot is generated before modifyOrderInfo is called; doUnLock restores
		// from snapshots stored under this request id, so this order of the two calls is kept.
		orderInfoBiz.modifyOrderInfo(orderInfo, esbOrderInfoDto, now);

		// 组装订单明细待修改信息
		List<OrderDetail> orderDetailList = orderDetailBiz.listByOrderDetail(orderInfo.getOrderNo(),
				orderDetailDtoList);
		// Details are snapshotted from the lookup above, then the variable is replaced by the list
		// modifyDetail returns, which the rest of the method uses.
		List<EsbOrderDetailSyncOpt> esbOrderDetailSyncOptList = esbOrderDetailSyncOptBiz
				.generateBatchSnapshot(requestId, orderDetailList, now);

		// modifyDetail also receives the operation name from the parameter map.
		orderDetailList = orderDetailBiz.modifyDetail(paramMap.get(RequestEnum.NAME.value),orderInfo, esbOrderInfoDto, orderDetailDtoList, now);

		// 生成锁定日志
		EsbOrderLockLog lockLog = esbOrderLockLogBiz.generateLockLog(requestId, orderInfo.getOrderNo(), orderDetailList,
				now);

		// 组装团队明显待修改信息
		List<OrderDetailTeam> orderDetailTeamList = orderDetailTeamBiz.listByOrderNo(orderInfo.getOrderNo());
		// Team rows are snapshotted first and then replaced by the modified rows from
		// modifyOrderDetailTeam.
		List<EsbOrderDetailTeamSyncOpt> esbOrderDetailTeamSyncOptList = esbOrderDetailTeamSyncOptBiz
				.generateBatchSnapshot(requestId, orderDetailTeamList, now);
		orderDetailTeamList = orderDetailTeamBiz.modifyOrderDetailTeam(orderDetailDtoList, now);

		// 组装实名制待修改信息
		List<OrderDetailModel> oldOrderDetailModelList = orderDetailModelBiz.listByOrderDetail(orderDetailList);
		// Stays null when the details had no model rows; the save at the end is guarded for that
		// case.
		List<EsbTouristSyncOpt> esbOrderDetailModelSyncOptList=null;
		if(CollectionUtil.isNotEmpty(oldOrderDetailModelList)){
			esbOrderDetailModelSyncOptList = esbTouristSyncOptBiz.generateBatchSnapshot(requestId,
					oldOrderDetailModelList, now);
		}
		// 需要同步二维码数据
		List<TktTradeBarcode> tktTradeBarcodeList = tktTradeBarcodeBiz.listByOrderDetail(orderInfo.getId(), orderDetailList);
		// Stays null when no barcodes exist; its save is guarded the same way.
		List<EsbTradeBarcodeSyncopt> esbTradeBarcodeSyncoptList=null;
		if(CollectionUtil.isNotEmpty(tktTradeBarcodeList)){
			esbTradeBarcodeSyncoptList = esbTradeBarcodeSyncoptBiz.generateBatchSnapshot(requestId, tktTradeBarcodeList, now);
		}

		// These lists collect new model rows, new barcodes, barcodes to delete, new check-park
		// rows, identity rows, barcode updates and check-park updates; nothing is written until
		// after the idempotency check.
		List<OrderDetailModel> orderDetailModelList = new ArrayList<>();
		List<TktTradeBarcode> saveBarcode = new ArrayList<>();
		List<TktTradeBarcode> delBarcode = new ArrayList<>();
		List<TktCheckPark> tktCheckParks = new ArrayList<>();
		List<TktIdentityType> tktIdentityTypes = new ArrayList<>();
		List<TktTradeBarcode> updateBarcode = new ArrayList<>();
		List<TktCheckPark> updateTktCheckParks = new ArrayList<>();
		for(EsbOrderDetailDto esbOrderDetailDto : orderDetailDtoList){
			// The detail as modified above (new dates and counts), in the same order as the request.
			OrderDetail orderDetail = orderDetailList.get(orderDetailDtoList.indexOf(esbOrderDetailDto));

			// Any checked real-name row on a detail aborts the whole modification, and the
			// transaction rolls back.
			AssertUtil.isTrue(orderDetailModelBiz.countCheckedByOrderDetailNo(orderDetail.getOrderDetailNo())==0,
					"【修改订单】实名制信息已核销，不允许修改");

			//组装条码信息
			TktTicketModel ticket = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
			// A non-null cert list, even an empty one, takes the real-name path, which replaces
			// models and barcodes; a null list takes the path that updates the existing barcodes
			// in place.
			if(ObjectUtil.isNotNull(esbOrderDetailDto.getCerts())) {
				for(EsbCertDto c : esbOrderDetailDto.getCerts()){
					AssertUtil.notEmpty(c.getCertno(),"【修改订单】实名制证件号码不能为空");
					AssertUtil.notEmpty(c.getRealName(),"【修改订单】实名制姓名不能为空");

					// Each cert gets a fresh model row: unchecked, unconfirmed, NO_CANCEL, with
					// the detail's price and start date and ESB as creator.
					OrderDetailModel model = new OrderDetailModel();
					model.setOrderNo(orderDetail.getOrderNo());
					model.setOrderDetailId(orderDetail.getId());
					model.setOrderDetailNo(esbOrderDetailDto.getSubOrderCode());
					model.setModelType(ProductEnum.Second.TICKET.getValue());
					model.setModelName(orderDetail.getOrderInfo());
					model.setModelCode(orderDetail.getModelCode());
					model.setPrice(orderDetail.getPrice());
					model.setApplyTime(orderDetail.getStartDate());
					model.setLinkMan(c.getRealName());
					model.setMainIdcardType(CardTypeEnum.ID_CARD.getKey());//默认使用身份证
					model.setMainIdcard(c.getCertno());
					model.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
					model.setConfirmFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
					model.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());
					model.setCreateBy(DefaultEnum.ESB.getKey());
					model.setModifyBy(DefaultEnum.ESB.getKey());
					model.setCreateTime(now);
					model.setModifyTime(now);
					orderDetailModelList.add(model);
					//生成同步二维码
					log.info("【ESB订单修改】(实名制) 订单明细：{} 组装条码信息",orderDetail.getOrderDetailNo());
					// One barcode per person; insertBarcode fills ticketNoCount with the detail
					// amount, so it is set back to 1 here, together with the user count.
					TktTradeBarcode tktTradeBarcode = insertBarcode(ticket, orderInfo, orderDetail, model.getLinkMan(), model.getMainIdcardType(), model.getMainIdcard());
					tktTradeBarcode.setUserCount(1L);
					tktTradeBarcode.setTicketNoCount(1L);
					saveBarcode.add(tktTradeBarcode);

					//组装检票景点辅助表
					log.info("【ESB订单修改】(实名制) 订单明细：{} 组装检票景点辅助表",orderDetail.getOrderDetailNo());
					// The factory builds the check-park rows of the new barcode; the third
					// argument is passed as null.
					tktCheckParks.addAll(pwOrderFactory.packTktCheckPark(tktTradeBarcode,orderInfo,null));

					//组装身份特征表
					log.info("【ESB订单修改】(实名制) 订单明细：{} 组装身份特征表",orderDetail.getOrderDetailNo());
					// The identity row ties the cert number to the new barcode, takes its service
					// code, and gets the barcode's order id as its card id.
					TktIdentityType tktIdentityType = new TktIdentityType();
					tktIdentityType.setCardNum(model.getMainIdcard());
					tktIdentityType.setBarCode(tktTradeBarcode.getBarcode());
					tktIdentityType.setTempType(OrderTeamTypeEnum.COMMON.getKey());
					tktIdentityType.setServiceCode(tktTradeBarcode.getServiceCode());
					tktIdentityType.setIccardId(tktTradeBarcode.getOrderId());
					tktIdentityType.setAvailableFalg(1L);
					tktIdentityType.setCreateBy(tktTradeBarcode.getCreateBy());
					tktIdentityType.setCreateTime(new Date());
					tktIdentityType.setModifyBy(tktTradeBarcode.getCreateBy());
					tktIdentityType.setModifyTime(new Date());
					tktIdentityType.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
					tktIdentityTypes.add(tktIdentityType);
				}

				// All existing barcodes of the detail are queued for deletion; the delete loop
				// further down runs only when the details had model rows before.
				delBarcode.addAll(tktTradeBarcodeBiz.getByOrderDetailId(orderDetail.getId()));
			} else {
				// On the non-real-name path, any used barcode row on the detail aborts the
				// modification.
				AssertUtil.isTrue(tktTradeBarcodeBiz.countUsedRow(orderInfo.getId(),orderDetail.getId()) == 0, "订单"+orderInfo.getOrderNo()+" 明细"+orderDetail.getOrderDetailNo()+"已存在使用记录，不允许修改订单");

				log.info("【ESB订单修改】(非实名制) 订单明细：{} 修改条码信息",orderDetail.getOrderDetailNo());
				List<TktTradeBarcode> barcodes = tktTradeBarcodeBiz.getByOrderDetailId(orderDetail.getId());
				if(CollectionUtil.isNotEmpty(barcodes)){
					for(TktTradeBarcode barcode : barcodes){
						//处理检票数量
						if(SysParamEnum.BASE_STATUS_FALSE.getKey().equals(barcode.getPrintFlag())){
							// Tickets already returned stay returned: the barcode holds what is left.
							barcode.setTicketNoCount(orderDetail.getLeftAmount());
							barcode.setBeginTime(orderDetail.getStartDate());
							barcode.setEndTime(orderDetail.getEndDate());
							updateBarcode.add(barcode);

							//同时修改检票数量
							log.info("【ESB订单修改】(非实名制) 订单明细：{} 修改检票景点辅助表",orderDetail.getOrderDetailNo());
							// The park list is comma-separated, and each entry is parsed as a Long
							// park id when its check-park row is fetched.
							String[] parkcodes= barcode.getParkCodeList().split(",");
							TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(barcode.getRateCode());

							// For each park the check count starts at 1 and is replaced by the
							// rule's count when the ticket model's rule flag is true and a rule
							// exists; left amount 3 with a rule count of 2 gives need and left
							// check numbers of 6.
							for (int i = 0; i < parkcodes.length; i++) {
								Long checkCount = 1L;
								if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(ticketModel.getCheckRuleFlag())) {
									TktTicketCheckRule tktCheckRule = tktCheckRuleBiz.getRuleByTicket(ticketModel.getId(), parkcodes[i]);
									if (null != tktCheckRule) {
										checkCount = tktCheckRule.getCheckCount();
									}
								}
								TktCheckPark checkPark = tktCheckParkBiz.getByBarIdAndParkId(barcode.getBarcode(), Long.valueOf(parkcodes[i]));
								// A barcode with nothing left gets 0 needed and 0 left checks
								// instead of a product.
								if(barcode.getTicketNoCount() <= 0L){
									checkPark.setNeedCheckNum(0L);
									checkPark.setLeftCheckNum(0L);
								} else {
									checkPark.setNeedCheckNum(barcode.getTicketNoCount() * checkCount);
									checkPark.setLeftCheckNum(barcode.getTicketNoCount() * checkCount);
								}
								// These check-park rows are collected here and written after
								// validSaveParam and the requestId check further down.
								updateTktCheckParks.add(checkPark);
							}


						}
					}
				}
			}
		}

		// 保存待修改信息
		// 01 验证
		validSaveParam(orderInfo, orderDetailList);

		// 02 自己校验幂等
		if (countByRequestId(requestId) > 0) {
			return EsbResponse.successId(requestId);
		}

		// 03保存
		orderDetailList.forEach(t -> orderDetailBiz.updateSelectiveById(t));

		for (OrderDetailTeam detailTeam : orderDetailTeamList) {
			orderDetailTeamBiz.updateSelectiveById(detailTeam);
		}

		// Order amount and sum are recomputed from the details, and the final pay sum is set equal
		// to the order sum.
		orderInfo.setAmount(orderDetailBiz.sumTicketCountByOrderNo(orderInfo.getOrderNo()));// 订单总数量
		orderInfo.setOrderSum(orderDetailBiz.sumPaySum(orderInfo.getOrderNo()));// 实付总金额
		orderInfo.setFinalPaySum(orderInfo.getOrderSum());// 最终支付金额
		orderInfoBiz.updateSelectiveById(orderInfo);

		// Models are replaced only when the details had models before: every request detail's
		// models are deleted by sub-order code, then the new rows are inserted.
		if(CollectionUtil.isNotEmpty(oldOrderDetailModelList)){
			orderDetailDtoList.forEach(t -> orderDetailModelBiz.deleteByDetailNo(t.getSubOrderCode()));
			orderDetailModelBiz.saveAll(orderDetailModelList);

			// Each old barcode is removed together with its check-park rows and its identity row,
			// before the new barcodes are saved.
			for(TktTradeBarcode tktTradeBarcode : delBarcode){
				tktTradeBarcodeBiz.deleteById(tktTradeBarcode.getId());
				List<TktCheckPark> tktCheckParkList = tktCheckParkBiz.getTktCheckParkInfo(tktTradeBarcode.getBarcode());
				tktCheckParkList.forEach(t-> tktCheckParkBiz.deleteById(t.getId()));
				TktIdentityType identityType = tktIdentityTypeBiz.getByCheckNo(tktTradeBarcode.getBarcode(),null);
				tktIdentityTypeBiz.deleteById(identityType.getId());
			}

			// New barcodes are saved, then their check-park rows and identity rows.
			tktTradeBarcodeBiz.saveBarCodes(saveBarcode);


			tktCheckParkBiz.batchSave(tktCheckParks);
			tktIdentityTypeBiz.saves(tktIdentityTypes);
		}


		// In-place barcode and check-park updates from the non-real-name path are applied whether
		// or not the real-name block ran.
		for(TktTradeBarcode tktTradeBarcode : updateBarcode){
			tktTradeBarcodeBiz.updateSelectiveById(tktTradeBarcode);
		}

		for(TktCheckPark updateTktCheckPark : updateTktCheckParks){
			tktCheckParkBiz.updateSelectiveById(updateTktCheckPark);
		}


		// 04 保存锁定快照
		esbOrderLockLogBiz.save(lockLog);
		// Saving the order-info snapshot here marks the request id as seen for later retries.
		esbOrderInfoSyncOptBiz.save(esbOrderInfoSyncOpt);
		esbOrderDetailSyncOptBiz.saveAll(esbOrderDetailSyncOptList);
		esbOrderDetailTeamSyncOptBiz.saveAll(esbOrderDetailTeamSyncOptList);
		if (CollectionUtil.isNotEmpty(esbOrderDetailModelSyncOptList)) {
			esbTouristSyncOptBiz.saveAll(esbOrderDetailModelSyncOptList);
		}

		// 保存二维码快照
		if (CollectionUtil.isNotEmpty(esbTradeBarcodeSyncoptList)) {
			esbTradeBarcodeSyncoptBiz.saveAll(esbTradeBarcodeSyncoptList);
		}

		// 10 保存日志
		this.orderOptLogBiz.saveOrderOptLogNew("【ESB订单修改】修改成功。", orderInfo, null, String.format("ESB订单修改，主单号:%s", orderInfo.getOrderNo()), orderInfo.getBuyerId(), true);

		return EsbResponse.successId(requestId);
	}

	/**
	 * Confirms or rejects a previous modification: every listed sub-order must belong to the
	 * order, then doUnLock releases the lock, restoring from snapshots on rejection.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public EsbResponse modifyOrderConfirm(Map<String, String> paramMap) {
		String requestId = paramMap.get(RequestEnum.REQUEST_ID.value);

		String methodName = paramMap.get(RequestEnum.NAME.value);
		String bizContent = paramMap.get(RequestEnum.BIZ_CONTENT.value);
		EsbModifyOrderConfirmDto dto = JSON.parseObject(bizContent,
				EsbModifyOrderConfirmDto.class);

		// 02 验证
		AssertUtil.notEmpty(dto.getOrderCode(), "【修改确认】订单号不能为空");
		// The flag must be non-null because it is unboxed when passed to doUnLock's boolean
		// parameter.
		AssertUtil.notNull(dto.getSuccess(), "【修改确认】状态不能为空");
		AssertUtil.isTrue(CollectionUtil.isNotEmpty(dto.getOrderDetails()), "【修改确认】订单明细不能为空");
		// A missing order is caught by the assertion in getOrderDetail on the first detail.
		OrderInfo orderInfo = orderInfoBiz.getByOrderNo(dto.getOrderCode());

		List<String> detailNoList = new ArrayList<>();
		for (EsbOrderDetailDto d : dto.getOrderDetails()) {
			// getOrderDetail throws when the sub-order is missing or belongs to another order, so
			// the list holds only checked detail numbers.
			OrderDetail orderDetail = getOrderDetail(orderInfo, d.getSubOrderCode());
			detailNoList.add(orderDetail.getOrderDetailNo());
		}

		doUnLock(dto.getSuccess(), requestId, methodName, orderInfo.getOrderNo(), detailNoList);

		// 10 保存日志
		this.orderOptLogBiz.saveOrderOptLogNew("【ESB订单修改确认】确认成功。", orderInfo, null,
				String.format("ESB订单修改确认，主单号:%s", orderInfo.getOrderNo()), orderInfo.getBuyerId(), true);

		return EsbResponse.successId(requestId);
	}


	/**
	 * Refunds tickets on an order: it collects the affected details, models, barcodes and team
	 * rows, snapshots them under the request id, then passes a refund DTO to orderEnterService.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public EsbResponse retreatOrder(Map<String, String> paramMap) {
		String requestId = paramMap.get(RequestEnum.REQUEST_ID.value);

		String methodName = paramMap.get(RequestEnum.NAME.value);
		String bizContent = paramMap.get(RequestEnum.BIZ_CONTENT.value);
		// The operation enum chooses how the order is loaded and whether the refund is treated as
		// an exception refund.
		EsbOptEnum optEnum = EsbOptEnum.getByValue(methodName);
		EsbRetreatOrderReq orderReq = JSON.parseObject(bizContent, EsbRetreatOrderReq.class);

		// 01 验证
		AssertUtil.notNull(orderReq.getOrderRetreat(), "【退单】退单信息不能为空");
		AssertUtil.notEmpty(orderReq.getOrderRetreat().getOrderCode(), "【退单】订单号不能为空");
		AssertUtil.notEmpty(orderReq.getOrderRetreat().getOrderRetreatCode(), "【退单】退单单号不能为空");
		AssertUtil.isTrue(CollectionUtil.isNotEmpty(orderReq.getOrderRetreatDetails()), "【退单】退单信息不能为空");

		Date now = orderInfoBiz.getServerDateTime();
		String orderCode = orderReq.getOrderRetreat().getOrderCode();
		// 02 验证数据
		Boolean exceptionRetreat = false;//退单状态
		OrderInfo orderInfo = null;
		// The two exception operations load the order directly and refuse a locked one; every
		// other operation loads it through validOrderInfo.
		switch (optEnum) {
			case EXCEPTION_RETREAT:
			case CHECKED_EXCEPTION_RETREAT:
				exceptionRetreat = true;
				orderInfo = orderInfoBiz.getByOrderNo(orderCode);
				AssertUtil.notNull(orderInfo, "主订单信息不能为空");

				if (OrderStatusEnum.ORDER_LOCK.getKey().equals(orderInfo.getOrderStatus())) {
					throw new BusinessException("【退单】订单已锁定，无法操作");
				}

				break;
			default:
				orderInfo = orderInfoBiz.validOrderInfo(orderCode);
				break;
		}

		// 03 生成同步快照
		EsbOrderInfoSyncOpt esbOrderInfoSyncOpt = esbOrderInfoSyncOptBiz.generateSnapshot(requestId, orderInfo, now);
		List<OrderDetail> orderDetailList = new ArrayList<>();
		List<EsbOrderDetailSyncOpt> esbOrderDetailSyncOptList = null;
		List<OrderDetailModel> orderDetailModelList = new ArrayList<>();
		List<EsbTouristSyncOpt> esbTouristSyncOptList = null;
		List<TktTradeBarcode> tktTradeBarcodeList = new ArrayList<>();
		List<EsbTradeBarcodeSyncopt> esbTradeBarcodeSyncoptList = new ArrayList<>();
		List<OrderDetailTeam> orderDetailTeamList = new ArrayList<>();
		List<EsbOrderDetailTeamSyncOpt> esbOrderDetailTeamSyncOptList = null;
		// 查询需要退的明细
		List<RefundOrderDetailDto> refundOrderDetailDtos = new ArrayList<>();

		for (EsbRetreatDetailDto d : orderReq.getOrderRetreatDetails()) {
			AssertUtil.notEmpty(d.getSubOrderCode(), "【退单】明细订单号不能为空");
			AssertUtil.notNull(d.getReturnNum(), "【退单】退单明细数据不能为空");
			// A null return number fails the assertion above before this positive check unboxes
			// it.
			AssertUtil.isTrue(d.getReturnNum() > 0, "【退单】退单数量必须大于零");
			OrderDetail detail = getOrderDetail(orderInfo, d.getSubOrderCode());
			orderDetailList.add(detail); // 待修改的退单明细

			// 实名制明显待修改信息
			List<Long> orderDetailModelId = new ArrayList<>();
			if (CollectionUtil.isNotEmpty(d.getCerts())) {
				AssertUtil.notNull(d.getCerts(), "【实名制退单】实名制信息信息不能为空");
				// With certs, one cert is needed per returned ticket: returnNum 2 requires exactly
				// two certs.
				AssertUtil.isTrue(d.getReturnNum() == d.getCerts().size(), "【实名制退单】实名制信息与退单数据不一致");
				for(EsbCertDto c : d.getCerts()){
					// Each cert is resolved to its model row by detail number and cert number; the
					// row id goes into the refund DTO and the row into the snapshot list.
					OrderDetailModel certAuth = orderDetailModelBiz.getByOrderDetailNoMainNo(detail.getOrderDetailNo(),c.getCertno());
					orderDetailModelId.add(certAuth.getId());
					orderDetailModelList.add(certAuth); // 待修改信息
				}
			}

			// 组装条码明显待修改信息
			List<TktTradeBarcode> tradeBarcodeList = tktTradeBarcodeBiz.getByOrderDetailId(detail.getId());
			// All barcodes of the detail are snapshotted, not only those matching the refund
			// count.
			tktTradeBarcodeList.addAll(tradeBarcodeList);// 待修改信息

			// 组装团队信息
			OrderDetailTeam detailTeam = orderDetailTeamBiz.listByOrderDetailNo(detail.getOrderDetailNo());
			orderDetailTeamList.add(detailTeam);

			// 添加退单信息
			RefundOrderDetailDto dto = new RefundOrderDetailDto();
			dto.setOrderDetailId(detail.getId());
			dto.setRefundAmount(d.getReturnNum());
			dto.setOrderRetreatTime(d.getOrderRetreatTime());
			// Model ids are joined with commas, for example "11,12"; a detail without certs gets
			// an empty string.
			dto.setOrderDetaimModelId(Joiner.on(",").join(orderDetailModelId));
			refundOrderDetailDtos.add(dto);
		}

		// 组装同步快照信息
		esbOrderDetailSyncOptList = esbOrderDetailSyncOptBiz.generateBatchSnapshot(requestId, orderDetailList, now);
		esbTouristSyncOptList = esbTouristSyncOptBiz.generateBatchSnapshot(requestId, orderDetailModelList, now);
		// 保存二维码快照
		if(CollectionUtil.isNotEmpty(tktTradeBarcodeList)){
			// Left empty when the details have no barcodes, so the save below receives an empty
			// list.
			esbTradeBarcodeSyncoptList = esbTradeBarcodeSyncoptBiz.generateBatchSnapshot(requestId, tktTradeBarcodeList, now);
		}

		esbOrderDetailTeamSyncOptList = esbOrderDetailTeamSyncOptBiz.generateBatchSnapshot(requestId,
				orderDetailTeamList, now);

		// 04 验证入参
		validSaveParam(orderInfo, orderDetailList);

		// 自己校验幂等
		if (countByRequestId(requestId) > 0) {
			return EsbResponse.successId(requestId);
		}

		// 05 保存
		// 订单快照
		esbOrderInfoSyncOptBiz.save(esbOrderInfoSyncOpt);
		esbOrderDetailSyncOptBiz.saveAll(esbOrderDetailSyncOptList);
		esbTouristSyncOptBiz.saveAll(esbTouristSyncOptList);
		esbTradeBarcodeSyncoptBiz.saveAll(esbTradeBarcodeSyncoptList);
		esbOrderDetailTeamSyncOptBiz.saveAll(esbOrderDetailTeamSyncOptList);

		// 06 执行退单
		RefundOrderDto refundOrderDto = new RefundOrderDto();
		refundOrderDto.setBusType(orderInfo.getOrderType());
		refundOrderDto.setOrderFlag(OrderFlagEnum.ESB.getKey());
		refundOrderDto.setOrderId(orderInfo.getId());
		// The external retreat code is passed to the refund as its transaction number.
		refundOrderDto.setTransNo(orderReq.getOrderRetreat().getOrderRetreatCode());
		refundOrderDto.setRefundDetails(refundOrderDetailDtos);
		refundOrderDto.setExceptionRetreat(exceptionRetreat);

		// The refund result is only logged; the caller receives success with the request id
		// whenever no exception was thrown.
		Map<String, Object> result = orderEnterService.refundEsbOrder(refundOrderDto);

		log.info(String.format("ESB退单请求结束,返回结果:%s", JsonUtil.switchBean2Json(result)));

		return EsbResponse.successId(requestId);
	}

	/**
	 * Reverses a successful refund: it restores detail counts, barcode flags, team refund sums and
	 * model states, recomputes the order's status fields, and deletes the refund record.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public EsbResponse retreatOrderRollback(Map<String, String> paramMap) {
		String requestId = paramMap.get(RequestEnum.REQUEST_ID.value);

		String methodName = paramMap.get(RequestEnum.NAME.value);
		String bizContent = paramMap.get(RequestEnum.BIZ_CONTENT.value);
		EsbOptEnum optEnum = EsbOptEnum.getByValue(methodName);
		EsbRetreatExceptionReq req = JSON.parseObject(bizContent, EsbRetreatExceptionReq.class);

		// 01 验证
		AssertUtil.notNull(req.getOrderRetreat(), "【退单回滚】订单信息不能为空");
		AssertUtil.notEmpty(req.getOrderRetreat().getOrderCode(), "【退单回滚】订单号不能为空");
		AssertUtil.notEmpty(req.getOrderRetreat().getOrderRetreatCode(), "【退单回滚】退单单号不能为空");
		AssertUtil.isTrue(CollectionUtil.isNotEmpty(req.getOrderRetreatDetails()), "【退单回滚】明细不能为空");

		// 02 验证退单明细是否存在
		OrderRefund orderRefund = orderRefundBiz.getByRefundExternalNo(req.getOrderRetreat().getOrderRetreatCode());
		AssertUtil.notNull(orderRefund, "退单号不存在");

		if (!RefundStatusEnum.REFUND_MONEY_SUCCESS.getKey().equals(orderRefund.getRefundStatus())) {
			throw new BusinessException("订单" + req.getOrderRetreat().getOrderCode() + " 退单号"
					+ req.getOrderRetreat().getOrderRetreatCode() + "没有退单成功记录，不允许回滚");
		}

		// 03 验证订单状态，如果订单已锁定，则不允许退单回滚
		OrderInfo orderInfo = null;

		// For the two rollback operations the order may come back null here; the assertion below
		// catches that, and a locked order is refused. Other operations load it through
		// validOrderInfo.
		switch (optEnum) {
			case RETREAT_ROLLBACK:
			case CHECKED_EXCEPTION_RETREAT_ROLLBACK:
				orderInfo = orderInfoBiz.getByOrderNo(req.getOrderRetreat().getOrderCode());

				if (orderInfo != null && OrderStatusEnum.ORDER_LOCK.getKey().equals(orderInfo.getOrderStatus())) {
					throw new BusinessException("【退单】订单已锁定，无法操作");
				}

				break;
			default:
				orderInfo = orderInfoBiz.validOrderInfo(req.getOrderRetreat().getOrderCode());
				break;
		}

		// The refund must belong to this order, compared by order number.
		AssertUtil.isTrue(orderInfo != null && StrUtil.equals(orderRefund.getOrderNo(), orderInfo.getOrderNo()),
				"退单号与订单不匹配");

		// 04 生成同步快照
		Date now = orderInfoBiz.getServerDateTime();
		EsbOrderInfoSyncOpt esbOrderInfoSyncOpt = esbOrderInfoSyncOptBiz.generateSnapshot(requestId, orderInfo, now);

		// 组装明细同步快照数据
		List<OrderDetail> webBillDetailList = new ArrayList<>();
		List<EsbOrderDetailSyncOpt> webBillDetailSyncOptList = new ArrayList<>();
		List<OrderDetailModel> orderDetailModelList = new ArrayList<>();
		List<EsbTouristSyncOpt> esbOrderDetailModelSyncOptList = new ArrayList<>();
		List<TktTradeBarcode> tktTradeBarcodeList = new ArrayList<>();
		List<EsbTradeBarcodeSyncopt> esbTradeBarcodeSyncoptList = new ArrayList<>();
		List<OrderDetailTeam> orderDetailTeamList = new ArrayList<>();
		List<EsbOrderDetailTeamSyncOpt> esbOrderDetailTeamSyncOptList = new ArrayList<>();

		// 明显数据处理
		for (EsbRetreatDetailDto d : req.getOrderRetreatDetails()) {
			AssertUtil.isTrue(d.getReturnNum() > 0, "【退单回滚】数量必须大于0");
			OrderDetail orderDetail = getOrderDetail(orderInfo, d.getSubOrderCode());
			// 组装条码数据
			List<TktTradeBarcode> tradeBarcodes = tktTradeBarcodeBiz.getByOrderDetailId(orderDetail.getId());
			// Barcode snapshots are taken before their flags are reset in the loop below.
			List<EsbTradeBarcodeSyncopt> esbTradeBarcodeSyncopts = esbTradeBarcodeSyncoptBiz.generateBatchSnapshot(requestId, tradeBarcodes, now);
			esbTradeBarcodeSyncoptList.addAll(esbTradeBarcodeSyncopts);

			for (TktTradeBarcode tradeBarcode : tradeBarcodes) {
				// Every barcode of the detail is re-enabled and marked not refunded, whatever the
				// rolled-back count.
				tradeBarcode.setRefundFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
				tradeBarcode.setRefundTime(null);
				tradeBarcode.setEnabledFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
				tktTradeBarcodeList.add(tradeBarcode);
			}

			// 组装订单数据
			EsbOrderDetailSyncOpt webBillDetailSyncOpt = esbOrderDetailSyncOptBiz.generateSnapshot(requestId,
					orderDetail, now);
			webBillDetailSyncOptList.add(webBillDetailSyncOpt);

			// 修改订单明细
			orderDetail.setRefundAmount(orderDetail.getRefundAmount() - d.getReturnNum()); // 退单数量要减掉
			// Counts move back by the rolled-back number: refund 3 and left 2 with returnNum 2
			// become refund 1 and left 4.
			orderDetail.setLeftAmount(orderDetail.getLeftAmount() + d.getReturnNum());
			orderDetail.setModifyTime(now);
			// 待修改数据
			webBillDetailList.add(orderDetail);

			// 组装团队数据
			OrderDetailTeam detailTeam = orderDetailTeamBiz.listByOrderDetailNo(orderDetail.getOrderDetailNo());
			EsbOrderDetailTeamSyncOpt esbOrderDetailTeamSyncOpt = esbOrderDetailTeamSyncOptBiz
					.generateSnapshot(requestId, detailTeam, now);
			esbOrderDetailTeamSyncOptList.add(esbOrderDetailTeamSyncOpt);

			// A null refund sum counts as zero; price 50 with returnNum 2 lowers a refund sum of
			// 100 to 0.
			BigDecimal refundSum = detailTeam.getRefundSum() == null ? BigDecimal.ZERO : detailTeam.getRefundSum();
			detailTeam.setRefundSum(
					refundSum.subtract(detailTeam.getPrice().multiply(new BigDecimal(d.getReturnNum()))));
			orderDetailTeamList.add(detailTeam);
		}

		// 实名制明细同步快照信息
		List<OrderRefundDetail> refundDetailList = orderRefundDetailBiz.listByOrderNo(orderRefund.getOrderNo(),
				orderRefund.getRefundNo());
		for (OrderRefundDetail refundDetail : refundDetailList) {
			if (StrUtil.isNotEmpty(refundDetail.getLinkMans())) {
				String[] ids = refundDetail.getLinkMans().split(",");
				for (String id : ids) {
					OrderDetailModel model = orderDetailModelBiz.get(Long.valueOf(id));

					// Every listed model must still be marked refunded; otherwise the whole
					// rollback throws and the transaction is undone.
					if (!StrUtil.equals(model.getRefunded(), SysParamEnum.BASE_STATUS_TRUE.getKey())) {
						throw new BusinessException("【退单回滚】退单号：" + req.getOrderRetreat().getOrderCode() + " 身份证号："
								+ model.getMainIdcard() + " 非退票状态，不允许退单回滚操作");
					}

					EsbTouristSyncOpt certSyncOpt = esbTouristSyncOptBiz.generateSnapshot(requestId, model, now);
					esbOrderDetailModelSyncOptList.add(certSyncOpt);

					// The model becomes not refunded, unchecked and NO_CANCEL again.
					model.setRefunded(SysParamEnum.BASE_STATUS_FALSE.getKey());
					model.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
					model.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());
					model.setModifyTime(now);
					// 组装待修改数据
					orderDetailModelList.add(model);
				}
			}
		}

		// 保存前验证
		validSaveParam(orderInfo, webBillDetailList);

		// 自己校验幂等
		if (countByRequestId(requestId) > 0) {
			return EsbResponse.successId(requestId);
		}

		// 保存数据
		// 保存票务数据
		orderDetailBiz.updateBatch(webBillDetailList);
		// 实名制数据
		orderDetailModelBiz.updateBatch(orderDetailModelList);
		// 修改条码数据
		tktTradeBarcodeBiz.updateBatch(tktTradeBarcodeList);

		// 修改团队数据
		orderDetailTeamBiz.updateBatch(orderDetailTeamList);

		// The order returns to ORDER_SUCCESS. A remaining refund sum of 0 sets refund status 0 and
		// a positive sum sets status 1; a negative sum leaves the status as it was.
		orderInfo.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());
		Long refundSum = orderDetailBiz.getRefundSum(orderInfo.getOrderNo());
		if (refundSum == 0) {
			orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey());
		} else if (refundSum > 0) {
			orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
		}

		Long leftSum = orderDetailBiz.getSumLeft(orderInfo.getOrderNo());

		// Equal left and ordered amounts mean nothing has been checked: amount 5 with 5 left gives
		// WAIT_CHECK, and 4 left gives CHECKING.
		if (leftSum.longValue() == orderInfo.getAmount().longValue()) {
			orderInfo.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
		} else {
			orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
		}

		orderInfoBiz.updateSelectiveById(orderInfo);

		// 保存订单快照
		esbOrderInfoSyncOptBiz.save(esbOrderInfoSyncOpt);
		esbOrderDetailSyncOptBiz.saveAll(webBillDetailSyncOptList);
		esbTouristSyncOptBiz.saveAll(esbOrderDetailModelSyncOptList);
		esbTradeBarcodeSyncoptBiz.saveAll(esbTradeBarcodeSyncoptList);
		esbOrderDetailTeamSyncOptBiz.saveAll(esbOrderDetailTeamSyncOptList);

		// 删除退单明细和退单信息表
		for (OrderRefundDetail refundDetail : refundDetailList) {
			orderRefundDetailBiz.deleteById(refundDetail.getId());
		}
		orderRefundBiz.deleteById(orderRefund.getId());

		// 订单操作日志
		orderOptLogBiz.saveOrderOptLogNew("【ESB订单退单回滚】退单回滚成功。", orderInfo, null,
				String.format("主单号:%s,退单号：%s,退单回滚数量:%d", orderInfo.getOrderNo(), orderRefund.getRefundNo(),
						orderRefund.getRefundNum()),
				orderInfo.getBuyerId(), true);

		return EsbResponse.successId(requestId);
	}

	/**
	 * Records a check from an online check notice: it validates the notice and the real-name rows,
	 * snapshots order, detail, team and models, then calls checkEsbOrder.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public EsbResponse onlineCheckOrder(Map<String, String> paramMap) {
		String requestId = paramMap.get(RequestEnum.REQUEST_ID.value);
		String bizContent = paramMap.get(RequestEnum.BIZ_CONTENT.value);
		EsbOrderOnlineCheckReq req = JSON.parseObject(bizContent, EsbOrderOnlineCheckReq.class);

		Date now = orderInfoBiz.getServerDateTime();

		// 01 验证
		AssertUtil.notEmpty(req.getOrderCheckNotice().getOrderCode(), "【检票】订单号不能为空");
		AssertUtil.notEmpty(req.getOrderCheckNotice().getSubOrderCode(), "【检票】订单明细号不能为空");
		AssertUtil.notNull(req.getOrderCheckNotice().getCheckNum(), "【检票】检票数量不能为空");
		// The positive-count check runs after the null check above, which keeps it from unboxing a
		// null.
		AssertUtil.isTrue(req.getOrderCheckNotice().getCheckNum() > 0, "【检票】检票数量必须大于0");
		AssertUtil.notNull(req.getOrderCheckNotice().getUseTime(), "【检票】检票时间必须不能为空");
		AssertUtil.notNull(req.getOrderCheckNotice().getType(), "【检票】检票类型不能为空");

		// 02 验证数据
		OrderInfo orderInfo = orderInfoBiz.validOrderInfo(req.getOrderCheckNotice().getOrderCode());

		// 03 验证实名制数据
		EsbOrderInfoSyncOpt esbOrderInfoSyncOpt = esbOrderInfoSyncOptBiz.generateSnapshot(requestId, orderInfo, now);
		OrderDetail orderDetail = getOrderDetail(orderInfo, req.getOrderCheckNotice().getSubOrderCode());

		EsbOrderDetailSyncOpt esbOrderDetailSyncOpt = esbOrderDetailSyncOptBiz.generateSnapshot(requestId, orderDetail,
				now);

		OrderDetailTeam detailTeam = orderDetailTeamBiz.listByOrderDetailNo(orderDetail.getOrderDetailNo());
		EsbOrderDetailTeamSyncOpt esbOrderDetailTeamSyncOpt = esbOrderDetailTeamSyncOptBiz.generateSnapshot(requestId,
				detailTeam, now);

		// 验证实名制信息
		List<OrderDetailModel> orderDetailModelList = new ArrayList<>();
		List<EsbTouristSyncOpt> certSyncOptList = new ArrayList<>();
		/* 已实名制按照实名制进行核销 未实名制联系人姓名存入实名制，按照一人一票判断,（走线上核销）*/
		if (CollectionUtil.isNotEmpty(req.getOrderCheckNotice().getCerts())) {
			AssertUtil.isTrue(CollectionUtil.isNotEmpty(req.getOrderCheckNotice().getCerts()),
					"【检票】实名制订单，身份证信息不能为空");
			req.getOrderCheckNotice().getCerts().forEach(c -> {
				// 校验实名制是否已检票
				OrderDetailModel certAuth = orderDetailModelBiz
						.getByOrderDetailNoMainNo(orderDetail.getOrderDetailNo(), c.getCertno());
				if (StrUtil.equals(certAuth.getChecked(), RealNameCheckedTypeEnum.CHECKED_1.getKey())) {
					throw new BusinessException("【检票】订单" + req.getOrderCheckNotice().getSubOrderCode() + " 身份证"
							+ c.getCertno() + "已检票");
				}
				// 是否已退票，如果已退票，则不允许检票
				if (StrUtil.equals(certAuth.getRefunded(), SysParamEnum.BASE_STATUS_TRUE.getKey())) {
					throw new BusinessException("【检票】订单" + req.getOrderCheckNotice().getSubOrderCode() + " 身份证"
							+ c.getCertno() + "已退票");
				}

				if (StrUtil.equals(certAuth.getChecked(), RealNameCheckedTypeEnum.CHECKED_3.getKey())) {
					throw new BusinessException(
							"【检票】订单" + req.getOrderCheckNotice().getSubOrderCode() + " 身份证" + c.getCertno() + "未知状态");
				}
				orderDetailModelList.add(certAuth);
				certSyncOptList.add(esbTouristSyncOptBiz.generateSnapshot(requestId, certAuth, now));
			});
		}

		// 04 验证
		AssertUtil.notNull(orderInfo, "主订单信息不能为空");
		AssertUtil.notNull(orderDetail, "订单明细不能为空");

		// 05 自己校验幂等
		if (countByRequestId(requestId) > 0) {
			return EsbResponse.successId(requestId);
		}

		// 执行核销
		orderInfoBiz.checkEsbOrder(orderInfo.getOrderNo(), orderDetail.getOrderDetailNo(),
				req.getOrderCheckNotice().getCheckNum(), orderDetailModelList, req.getOrderCheckNotice().getParkCode());

		// 06 保存
		esbOrderInfoSyncOptBiz.save(esbOrderInfoSyncOpt);
		esbOrderDetailSyncOptBiz.save(esbOrderDetailSyncOpt);
		esbOrderDetailTeamSyncOptBiz.save(esbOrderDetailTeamSyncOpt);
		esbTouristSyncOptBiz.saveAll(certSyncOptList);
		return EsbResponse.successId(requestId);
	}

	/**
	 * Read-only query with no transaction or snapshot: it builds the header view and the detail
	 * views for the order code.
	 */
	@Override
	public EsbResponse queryOrder(Map<String, String> paramMap) {
		String requestId = paramMap.get(RequestEnum.REQUEST_ID.value);
		String bizContent = paramMap.get(RequestEnum.BIZ_CONTENT.value);
		EsbOrderQueryReq req = JSON.parseObject(bizContent, EsbOrderQueryReq.class);

		AssertUtil.notNull(req, "请求信息不能为空");
		AssertUtil.notEmpty(req.getOrderCode(), "订单号不能为空");
		QueryOrderInfoVo orderInfoVo = orderInfoBiz.generateQueryOrderInfo(req.getOrderCode());
		List<QueryOrderDetailVo> orderDetailVos = orderDetailBiz.generateQueryVoList(req.getOrderCode());
		// The buyer corp code and name shown in the header come from the first detail view.
		orderInfoVo.setBuyCorpCode(orderDetailVos.get(0).getBuyCorpCode());
		orderInfoVo.setBuyCorpName(orderDetailVos.get(0).getBuyCorpName());

		QueryOrderVo  vo = new QueryOrderVo(orderInfoVo, orderDetailVos);

		return EsbResponse.success(vo, requestId);
	}

	@Override
	public EsbResponse heartBeat(Map<String, String> paramMap) {
		Date now = orderInfoBiz.getServerDateTime();
		// Returns the server time from orderInfoBiz, formatted as yyyy-MM-dd HH:mm:ss, with the
		// request id.
		return EsbResponse.success(DateUtil.formatDateTime(now), paramMap.get(RequestEnum.REQUEST_ID.value));
	}

	/**
	 * 释放锁定
	 * 
	 * @param success
	 *            是否成功
	 * @param requestId
	 * @param methodName
	 * @param orderNo
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void doUnLock(boolean success, String requestId, String methodName, String orderNo,
			List<String> detailNoList) {
		// Lock logs for the request and order are released first. If countSuccess then finds a
		// match, the order is treated as already rolled back: a confirm throws and a reject only
		// saves the lock logs. Otherwise a reject restores from snapshots, and both outcomes end
		// by unlocking the order.
		Date now = orderInfoBiz.getServerDateTime();
		// 释放锁定
		List<EsbOrderLockLog> lockLogList = esbOrderLockLogBiz.unLock(requestId, methodName, orderNo, now);

		// 校验是否有回滚
		if (esbOrderLockLogBiz.countSuccess(requestId, orderNo) > 0) {
			if (success) {
				log.info("【修改确认】 订单已被回滚 requestId:{} 订单:{}", requestId, orderNo);
				throw new BusinessException("订单已被回滚，无法确认成功");
			} else {
				esbOrderLockLogBiz.updateBatch(lockLogList);
			}
			// This early return skips orderInfoBiz.unlock, so the order lock is left as it is.
			return;
		}

		if (!success) {
			OrderInfo orderInfo = orderInfoBiz.getByOrderNo(orderNo);
			// The current state is snapshotted under the same request id before the restore, so
			// the restore itself is recorded.
			EsbOrderInfoSyncOpt esbOrderInfoSyncOpt = esbOrderInfoSyncOptBiz.generateSnapshot(requestId, orderInfo,
					now);

			// 获取快照，更新数据
			orderInfo = esbOrderInfoSyncOptBiz.rollbackByRequestId(requestId);

			AssertUtil.notNull(orderInfo, "主订单信息有误");
			if (OrderStatusEnum.ORDER_LOCK.getKey().equals(orderInfo.getOrderStatus())) {
				throw new BusinessException("订单锁定中，不允许操作");
			} else if (OrderStatusEnum.ORDER_FINSHED.getKey().equals(orderInfo.getOrderStatus())) {
				throw new BusinessException("订单已完结，不允许操作");
			}

			List<OrderDetail> orderDetailList = new ArrayList<>();
			List<OrderDetailModel> orderDetailModelList = new ArrayList<>();
			List<TktTradeBarcode> tradeBarcodeList = new ArrayList<>();
			List<OrderDetailTeam> orderDetailTeamList = new ArrayList<>();

			// For each detail number the current detail, models, barcodes and team row are
			// collected, to be snapshotted before they are overwritten.
			for (String d : detailNoList) {
				AssertUtil.notEmpty(d, "【修改确认】明细单号不能为空");
				orderDetailList.add(orderDetailBiz.getbyOrderDetailNo(d));
				orderDetailModelList.addAll(orderDetailModelBiz.getTeamLinkM(d));
				tradeBarcodeList.addAll(tktTradeBarcodeBiz.listByOrderId(orderInfo.getId(), d));
				orderDetailTeamList.add(orderDetailTeamBiz.listByOrderDetailNo(d));
			}

			List<EsbOrderDetailSyncOpt> esbOrderDetailSyncOptList = esbOrderDetailSyncOptBiz
					.generateBatchSnapshot(requestId, orderDetailList, now);
			List<EsbTouristSyncOpt> esbOrderDetailModelSyncOptList = esbTouristSyncOptBiz
					.generateBatchSnapshot(requestId, orderDetailModelList, now);

			// 二维码相关快照生成保存
			List<EsbTradeBarcodeSyncopt> esbTradeBarcodeSyncoptList = esbTradeBarcodeSyncoptBiz
					.generateBatchSnapshot(requestId, tradeBarcodeList, now);

			// 二维码团队相关快照生成保存
			List<EsbOrderDetailTeamSyncOpt> esbOrderDetailTeamSyncOptList = esbOrderDetailTeamSyncOptBiz
					.generateBatchSnapshot(requestId, orderDetailTeamList, now);

			// 更新数据
			orderDetailList = esbOrderDetailSyncOptBiz.rollbackByRequestId(requestId);
			orderDetailModelList = esbTouristSyncOptBiz.rollbackByRequestId(requestId);

			// 回滚二维码修改数据
			tradeBarcodeList = esbTradeBarcodeSyncoptBiz.rollbackByRequestId(requestId);
			// 回访团体明显修改数据
			orderDetailTeamList = esbOrderDetailTeamSyncOptBiz.rollbackByRequestId(requestId);

			if (ObjectUtil.isNotNull(orderInfo)) {
				orderInfo.setModifyTime(now);
				orderInfoBiz.update(orderInfo);
			}

			orderDetailBiz.updateBatch(orderDetailList);
			orderDetailModelBiz.updateBatch(orderDetailModelList);
			tktTradeBarcodeBiz.updateBatch(tradeBarcodeList);

			orderDetailTeamBiz.updateBatch(orderDetailTeamList);

			esbOrderInfoSyncOptBiz.save(esbOrderInfoSyncOpt);
			esbOrderDetailSyncOptBiz.saveAll(esbOrderDetailSyncOptList);
			esbTouristSyncOptBiz.saveAll(esbOrderDetailModelSyncOptList);

			esbTradeBarcodeSyncoptBiz.saveAll(esbTradeBarcodeSyncoptList);

			esbOrderDetailTeamSyncOptBiz.saveAll(esbOrderDetailTeamSyncOptList);
		}

		// Reached for a confirm, or for a reject after the restore: the order is unlocked and the
		// released lock logs are stored.
		orderInfoBiz.unlock(orderNo);
		esbOrderLockLogBiz.updateBatch(lockLogList);
	}

	/**
	 * Read-only query of one sub-order's counts and real-name rows, with no transaction or
	 * snapshot.
	 */
	@Override
	public EsbResponse queryCheckOrder(Map<String, String> paramMap) {
		String requestId = paramMap.get(RequestEnum.REQUEST_ID.value);
		String bizContent = paramMap.get(RequestEnum.BIZ_CONTENT.value);
		EsbQueryCheckOrderReq req = JSON.parseObject(bizContent, EsbQueryCheckOrderReq.class);
		AssertUtil.notNull(req, "请求信息不能为空");

		String orderCode = req.getQueryCheckOrder().getOrderContents().getOrderCode();
		AssertUtil.notEmpty(orderCode, "订单号不能为空");

		String subOrderCode = req.getQueryCheckOrder().getOrderContents().getSubOrderCode();
		AssertUtil.notEmpty(subOrderCode, "子订单号不能为空");

		// The sub-order is looked up together with the order number, so a sub-order of another
		// order is reported as missing.
		OrderDetail orderDetail = orderDetailBiz.getByOrderNoAndOrderDetailNo(orderCode, subOrderCode);
		AssertUtil.notNull(orderDetail, "子订单不存在");

		EsbQueryCheckOrderVo vo = new EsbQueryCheckOrderVo();
		vo.setOrderCode(orderCode);
		vo.setSubOrderCode(subOrderCode);
		vo.setQuantity(orderDetail.getAmount());
		vo.setAlreadyCheckNum(orderDetail.getCheckAmount());
		vo.setReturnNum(orderDetail.getRefundAmount());
		vo.setCerts(orderDetailModelBiz.generateQueryVo(orderDetail));

		// 判断是否经过实名制
		if (CollectionUtil.isNotEmpty(vo.getCerts())) {
			vo.setIsCertAuth(SysParamEnum.BASE_STATUS_TRUE.getKey());
		} else {
			vo.setIsCertAuth(SysParamEnum.BASE_STATUS_FALSE.getKey());
		}

		return EsbResponse.success(vo, requestId);
	}

	/**
	 * Performs the same check flow as onlineCheckOrder, reading its fields from the check-order
	 * request shape instead of a check notice.
	 */
	@Override
	public EsbResponse checkOrder(Map<String, String> paramMap) {
		String requestId = paramMap.get(RequestEnum.REQUEST_ID.value);
		String bizContent = paramMap.get(RequestEnum.BIZ_CONTENT.value);
		EsbCheckOrderReq req = JSON.parseObject(bizContent, EsbCheckOrderReq.class);

		AssertUtil.notNull(req, "请求信息不能为空");

		// 01 验证
		AssertUtil.notEmpty(req.getCheckOrder().getOrderCode(), "【检票】订单号不能为空");
		AssertUtil.notEmpty(req.getCheckOrder().getSubOrderCode(), "【检票】订单明细号不能为空");
		AssertUtil.notNull(req.getCheckOrder().getCheckNum(), "【检票】检票数量不能为空");
		AssertUtil.isTrue(req.getCheckOrder().getCheckNum() > 0, "【检票】检票数量必须大于0");
		AssertUtil.notNull(req.getCheckOrder().getCheckTicketType(), "【检票】检票类型不能为空");

		// 02 验证数据
		Date now = orderInfoBiz.getServerDateTime();
		OrderInfo orderInfo = orderInfoBiz.validOrderInfo(req.getCheckOrder().getOrderCode());

		// 03 验证实名制数据
		EsbOrderInfoSyncOpt esbOrderInfoSyncOpt = esbOrderInfoSyncOptBiz.generateSnapshot(requestId, orderInfo, now);
		OrderDetail orderDetail = getOrderDetail(orderInfo, req.getCheckOrder().getSubOrderCode());

		EsbOrderDetailSyncOpt esbOrderDetailSyncOpt = esbOrderDetailSyncOptBiz.generateSnapshot(requestId, orderDetail,
				now);

		OrderDetailTeam detailTeam = orderDetailTeamBiz.listByOrderDetailNo(orderDetail.getOrderDetailNo());
		EsbOrderDetailTeamSyncOpt esbOrderDetailTeamSyncOpt = esbOrderDetailTeamSyncOptBiz.generateSnapshot(requestId,
				detailTeam, now);

		List<OrderDetailModel> orderDetailModelList = new ArrayList<>();
		List<EsbTouristSyncOpt> certSyncOptList = new ArrayList<>();
		/* 已实名制按照实名制进行核销 未实名制联系人姓名存入实名制，按照一人一票判断,（走线上核销）*/
		if (CollectionUtil.isNotEmpty(req.getCheckOrder().getCerts())) {
			AssertUtil.isTrue(CollectionUtil.isNotEmpty(req.getCheckOrder().getCerts()),
					"【检票】实名制订单，身份证信息不能为空");
			req.getCheckOrder().getCerts().forEach(c -> {
				// 校验实名制是否已检票
				OrderDetailModel certAuth = orderDetailModelBiz
						.getByOrderDetailNoMainNo(orderDetail.getOrderDetailNo(), c.getCertno());
				if (StrUtil.equals(certAuth.getChecked(), RealNameCheckedTypeEnum.CHECKED_1.getKey())) {
					throw new BusinessException("【检票】订单" + req.getCheckOrder().getSubOrderCode() + " 身份证"
							+ c.getCertno() + "已检票");
				}
				// 是否已退票，如果已退票，则不允许检票
				if (StrUtil.equals(certAuth.getRefunded(), SysParamEnum.BASE_STATUS_TRUE.getKey())) {
					throw new BusinessException("【检票】订单" + req.getCheckOrder().getSubOrderCode() + " 身份证"
							+ c.getCertno() + "已退票");
				}

				if (StrUtil.equals(certAuth.getChecked(), RealNameCheckedTypeEnum.CHECKED_3.getKey())) {
					throw new BusinessException(
							"【检票】订单" + req.getCheckOrder().getSubOrderCode() + " 身份证" + c.getCertno() + "未知状态");
				}
				orderDetailModelList.add(certAuth);
				certSyncOptList.add(esbTouristSyncOptBiz.generateSnapshot(requestId, certAuth, now));
			});
		}

		// 04 验证
		AssertUtil.notNull(orderInfo, "主订单信息不能为空");
		AssertUtil.notNull(orderDetail, "订单明细不能为空");

		// 05 自己校验幂等
		if (countByRequestId(requestId) > 0) {
			return EsbResponse.successId(requestId);
		}

		// 执行核销
		orderInfoBiz.checkEsbOrder(orderInfo.getOrderNo(), orderDetail.getOrderDetailNo(),
				req.getCheckOrder().getCheckNum(), orderDetailModelList, req.getCheckOrder().getParkCode());

		// 06 保存
		esbOrderInfoSyncOptBiz.save(esbOrderInfoSyncOpt);
		esbOrderDetailSyncOptBiz.save(esbOrderDetailSyncOpt);
		esbOrderDetailTeamSyncOptBiz.save(esbOrderDetailTeamSyncOpt);
		esbTouristSyncOptBiz.saveAll(certSyncOptList);

		return EsbResponse.successId(requestId);
	}

	/**
	 * Read-only report of a sub-order's checked count; for orders without real names it also
	 * returns a use time.
	 */
	@Override
	public EsbResponse queryCheckReport(Map<String, String> paramMap) {
		String requestId = paramMap.get(RequestEnum.REQUEST_ID.value);
		String bizContent = paramMap.get(RequestEnum.BIZ_CONTENT.value);
		EsbQueryCheckReportReq req = JSON.parseObject(bizContent, EsbQueryCheckReportReq.class);
		AssertUtil.notNull(req, "请求信息不能为空");

		String orderCode = req.getQueryCheckReport().getOrderContents().getOrderCode();
		AssertUtil.notEmpty(orderCode, "订单号不能为空");

		String subOrderCode = req.getQueryCheckReport().getOrderContents().getSubOrderCode();
		AssertUtil.notEmpty(subOrderCode, "子订单号不能为空");

		OrderDetail orderDetail = orderDetailBiz.getByOrderNoAndOrderDetailNo(orderCode, subOrderCode);
		AssertUtil.notNull(orderDetail, "子订单不存在");

		EsbQueryCheckReportVo vo = new EsbQueryCheckReportVo();
		vo.setOrderCode(orderCode);
		vo.setSubOrderCode(subOrderCode);
		// The check number is the detail's stored check amount.
		vo.setCheckNum(orderDetail.getCheckAmount());
		vo.setCerts(orderDetailModelBiz.generateQueryVo(orderDetail));

		// 判断是否经过实名制
		if (CollectionUtil.isNotEmpty(vo.getCerts())) {
			vo.setIsCertAuth(SysParamEnum.BASE_STATUS_TRUE.getKey());
		} else {
			vo.setIsCertAuth(SysParamEnum.BASE_STATUS_FALSE.getKey());

			// 取检票时间
			List<TktTradeBarcode> tradeBarcodes = tktTradeBarcodeBiz.getByOrderDetailId(orderDetail.getId());

			// Only the first barcode of the detail is used to look up the checked record that
			// supplies the use time.
			TktCheckedDtl checkedDtl = tktCheckedDtlBiz.getByBarcode(tradeBarcodes.get(0).getBarcode());
			vo.setUseTime(checkedDtl.getUseTime());
		}

		return EsbResponse.success(vo, requestId);
	}

	/**
	 * Builds a sale barcode through resBarcode from a string map made of the ticket model, order
	 * and detail fields, then sets the ssm flag to 0 and ESB as creator and modifier.
	 */
	private TktTradeBarcode insertBarcode(TktTicketModel ticket, OrderInfo order, OrderDetail detail,
			String linkName, String certType, String certNo) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceCode", ticket.getCorpCode());
		map.put("ticketId", ticket.getId() + "");
		map.put("rateCode", ticket.getRateCode());
		map.put("rateName", ticket.getRateName());
		map.put("orderId", order.getId() + "");
		map.put("orderDetailId", detail == null ? "" : detail.getId() + "");
		map.put("tradeType", TradeTypeEnum.SELL.getKey());
		map.put("clientType", order.getAccountType());
		map.put("clientCode", "");
		map.put("clientName", OrderAccountTypeEnum.getValue(order.getAccountType()));
		map.put("ticketModelPrice", ticket.getPrice().toString());
		// The ticket count is the detail amount; the real-name caller in modifyOrder overrides it
		// to 1 afterwards.
		map.put("ticketNoCount", detail.getAmount() + "");
		map.put("name", linkName);
		map.put("certNo", certNo);
		map.put("certType", certType);

		map.put("beginTime", DateUtil.formatDateTime(detail.getStartDate()));
		map.put("endTime", DateUtil.formatDateTime(detail.getEndDate()));
		map.put("remark", "");
		map.put("sellerId", order.getOperatorId() + "");
		map.put("seller", order.getOperatorName());
		// The check type comes from the detail's print type.
		map.put("checkType", detail.getPrintType());
		map.put("comboModelCode", "");

		TktTradeBarcode barcode = tktTradeBarcodeBiz.resBarcode(map);
		barcode.setSsmFlag(0L);
		barcode.setCreateBy(DefaultEnum.ESB.getKey());
		barcode.setCreateTime(new Date());
		barcode.setModifyBy(DefaultEnum.ESB.getKey());
		barcode.setModifyTime(new Date());

		return barcode;
	}

	/**
	 * Validates the create request and fills defaults in place, and saveOrder reads the filled
	 * values: third code falls back to the order code, group flag to false, return and check
	 * counts to 0, prices to zero, isCertAuth to false, needCheckNum to the quantity and
	 * onlineCheckNum to 0.
	 */
	private void validCreateOrder(EsbOrderInfoDto orderInfo, List<EsbOrderDetailDto> orderDetailList) {
		AssertUtil.notNull(orderInfo, "订单信息不能为空");
		AssertUtil.isTrue(CollectionUtil.isNotEmpty(orderDetailList), "订单明细不能为空");
		AssertUtil.notEmpty(orderInfo.getOrderCode(), "订单号不能为空");
		orderInfo.setThirdCode(StrUtil.nvl(orderInfo.getThirdCode(), orderInfo.getOrderCode()));
		AssertUtil.notEmpty(orderInfo.getOrderType(), "订单类型不能为空");
		AssertUtil.notEmpty(orderInfo.getPayStatus(), "支付状态不能为空");
		AssertUtil.notEmpty(orderInfo.getLinkName(), "订票人姓名不能为空");
		AssertUtil.notEmpty(orderInfo.getTel(), "订单票人电话不能为空");
		AssertUtil.notEmpty(orderInfo.getPwbSrc(), "订单来源不能为空");
		orderInfo.setGroupFlag(StrUtil.nvl(orderInfo.getGroupFlag(), SysParamEnum.BASE_STATUS_FALSE.getKey()));
		AssertUtil.notEmpty(orderInfo.getBuyCorpName(), "分销商名称不能为空");
		AssertUtil.notEmpty(orderInfo.getBuyCorpCode(), "分销商编号不能为空");
		AssertUtil.notEmpty(orderInfo.getCheckNo(), "检票号不能为空");
		AssertUtil.notEmpty(orderInfo.getAssistCheckNo(), "辅助码不能为空");
		AssertUtil.notEmpty(orderInfo.getOrderSource(), "orderSource不能为空");
		AssertUtil.notNull(orderInfo.getCreateTime(), "订单生成时间不能为空");

		orderDetailList.forEach(d -> {
			AssertUtil.notEmpty(d.getBuyCorpCode(), "【明细】代理商编号不能为空");
			AssertUtil.notEmpty(d.getBuyCorpName(), "【明细】代理商名称不能为空");
			AssertUtil.notEmpty(d.getSellCorpCode(), "【明细】供应商编码不能为空");
			AssertUtil.notEmpty(d.getSubOrderCode(), "【明细】明细单号不能为空");
			AssertUtil.notEmpty(d.getGoodsCode(), "【明细】线下票型编号不能为空");
			AssertUtil.notEmpty(d.getGoodsName(), "【明细】产品名称不能为空");
			AssertUtil.notEmpty(d.getOnlineGoodsCode(), "【明细】线上产品编号不能为空");
			AssertUtil.notEmpty(d.getOrderType(), "【明细】订单类型不能为空");
			d.setReturnNum(StrUtil.nvl(d.getReturnNum(), 0L));
			d.setCheckCount(StrUtil.nvl(d.getCheckCount(), 0L));
			d.setSellPrice(StrUtil.nvl(d.getSellPrice(), BigDecimal.ZERO));
			// Each price is non-negative; sell and total prices may be missing and become zero,
			// while both close prices must be given.
			AssertUtil.isTrue(d.getSellPrice().compareTo(BigDecimal.ZERO) >= 0, "【明细】销售单价不能小于零元");
			d.setTotalPrice(StrUtil.nvl(d.getTotalPrice(), BigDecimal.ZERO));
			AssertUtil.isTrue(d.getTotalPrice().compareTo(BigDecimal.ZERO) >= 0, "【明细】销售总价不能小于零元");
			AssertUtil.notNull(d.getClosePrice(), "【明细】结算单价不能为空");
			AssertUtil.isTrue(d.getClosePrice().compareTo(BigDecimal.ZERO) >= 0, "【明细】结算单价不能小于零元");
			AssertUtil.notNull(d.getCloseTotalPrice(), "【明细】结算总价不能为空");
			AssertUtil.isTrue(d.getCloseTotalPrice().compareTo(BigDecimal.ZERO) >= 0, "【明细】结算单价总价不能小于零元");
			AssertUtil.notNull(d.getQuantity(), "【明细】订单实际总数量不能为空");
			AssertUtil.isTrue(d.getQuantity() >= 0, "【明细】订单实际总数量不能小于零");
			d.setIsCertAuth(StrUtil.nvl(d.getIsCertAuth(), EnumBool.FALSE.value));
			AssertUtil.notNull(d.getTravelDate(), "【明细】游玩时间不能为空");
			AssertUtil.notNull(d.getBeginDate(), "【明细】游玩开始日期不能为空");
			AssertUtil.notNull(d.getEndDate(), "【明细】游玩结束日期不能为空");
			// A missing need-check number defaults to the quantity, so quantity 4 gives 4 checks
			// needed.
			d.setNeedCheckNum(StrUtil.nvl(d.getNeedCheckNum(), d.getQuantity()));
			AssertUtil.isTrue(d.getNeedCheckNum() >= 0, "【明细】可检数量不能小于零");
			d.setOnlineCheckNum(StrUtil.nvl(d.getOnlineCheckNum(), 0L));
			AssertUtil.isTrue(d.getOnlineCheckNum() >= 0, "【明细】线上检票数量不能小于零");

			// A real-name detail needs one cert per ticket: quantity 3 requires exactly three
			// certs, each with a number and a name.
			if (StrUtil.equals(d.getIsCertAuth(), EnumBool.TRUE.value)) {
				AssertUtil.notNull(d.getCerts(), "【实名制】实名制订单实名制信息不能为空");
				AssertUtil.isTrue(d.getQuantity().longValue() == d.getCerts().size(), "【实名制】订单数量与实名制登记数量不符");
				d.getCerts().forEach(c -> {
					AssertUtil.notEmpty(c.getCertno(), "【实名制】证件号码不能为空");
					AssertUtil.notEmpty(c.getRealName(), "【实名制】姓名不能为空");
				});
			}

		});
	}

	/**
	 * The detail is looked up by its number alone and then required to carry the given order's
	 * number.
	 */
	private OrderDetail getOrderDetail(OrderInfo orderInfo, String subOrderCode) {
		AssertUtil.notNull(orderInfo, "主订单信息不能为空");
		OrderDetail detail = orderDetailBiz.getbyOrderDetailNo(subOrderCode);
		AssertUtil.isTrue(detail != null && StrUtil.equals(detail.getOrderNo(), orderInfo.getOrderNo()),
				"订单" + orderInfo.getOrderNo() + " 明细" + subOrderCode + "不存在");
		return detail;
	}

	/**
	 * Counts order-info snapshots carrying the request id. saveOrder, modifyOrder, retreatOrder,
	 * retreatOrderRollback and both check methods each save one when they complete, so a retry of
	 * any of them finds a count above zero; an empty request id fails here.
	 */
	private long countByRequestId(String requestId) {
		AssertUtil.notEmpty(requestId, "请求id不能为空");
		EsbOrderInfoSyncOpt filter = new EsbOrderInfoSyncOpt();
		filter.setRequestId(requestId);
		return esbOrderInfoSyncOptBiz.selectCount(filter);
	}

	/**
	 * Checks only that the order is non-null and that at least one detail is present.
	 */
	private void validSaveParam(OrderInfo orderInfo, List<OrderDetail> orderDetailList) {
		AssertUtil.notNull(orderInfo, "主订单信息不能为空");
		AssertUtil.isTrue(CollUtil.isNotEmpty(orderDetailList), "订单明细不能为空");
	}
}
