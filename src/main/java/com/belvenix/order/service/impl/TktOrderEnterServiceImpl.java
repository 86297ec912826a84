package com.belvenix.order.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundDetailStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.RefundTypeEnum;
import com.belvenix.common.enums.pay.BalanceTransTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.user.UserPlatformTypeEnum;
import com.belvenix.common.model.ApiResponse;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.biz.LecturerOrderBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderRefundBiz;
import com.belvenix.order.biz.OrderRefundDetailBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.RefundOrderDetailDto;
import com.belvenix.order.dto.RefundOrderDto;
import com.belvenix.order.dto.TktRefundOrderDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.pay.api.PayService;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.FlowOrderTask;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.service.TktFlowService;
import com.belvenix.sys.param.biz.SysParamBiz;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TktOrderEnterServiceImpl implements TktOrderEnterService, ApplicationContextAware, InitializingBean {

	private static final Logger log = LoggerFactory.getLogger(TktOrderEnterServiceImpl.class);

	@Autowired
	private PayOrderBiz payOrderBiz;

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
	private OrderDetailModelBiz orderDetailModelBiz;

	@Autowired
	private OrderOptLogBiz orderOptLogBiz;

	@Autowired
	private OrderRefundDetailBiz orderRefundDetailBiz;

	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;

	@Autowired
	private UserInfoBiz userInfoBiz;

	@Autowired
	private TktPosBiz tktPosBiz;

	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;

	@Autowired
	private TktStoBillDtlBiz tktStoBillDtlBiz;

	@Autowired
	private LecturerOrderBiz lecturerOrderBiz;
	
	@Autowired
	private PayService payService;

	/**
	 * 票务系统窗口退票
	 */
	@Override
	@Transactional
	public HashMap<String, Object> tktRefundOrder(TktRefundOrderDto tktRefundOrderDto) {
		UserInfo userInfo = userInfoBiz.get(Long.parseLong(tktRefundOrderDto.getOperatorId()));

		TktPos tktPos = tktPosBiz.getPosByMac(tktRefundOrderDto.getMac());

		//手续费
		BigDecimal refundFee = BigDecimal.ZERO;

		RefundOrderDto refundOrderDto = new RefundOrderDto();

		//退货订单号
		refundOrderDto.setOrderId(tktRefundOrderDto.getOrderId());
		//退货详情
		refundOrderDto.setRefundDetails(tktRefundOrderDto.getRefundDetails());

		BigDecimal refundSum = BigDecimal.ZERO;

		Long allRefundAmount = 0L;

		HashMap<String, Object> result = new HashMap<String, Object>(16);

		//1、从退货中获取订单，根据订单来源判断不允许退单
		OrderInfo orderInfo = orderInfoBiz.get(refundOrderDto.getOrderId());
		AssertUtil.notNull(orderInfo, String.format("id:%s的订单不存在", refundOrderDto.getOrderId()));
		if (!WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType()) &&
				!WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType()) && !WayTypeEnum.QR.getKey().equals(orderInfo.getWayType())) {
			throw new BusinessException("该订单不是窗口订单,不能发起窗口退款！");
		}

		//非已支付的订单不能退款
		if (!StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())) {
			throw new BusinessException("该订单未支付,不能发起退款");
		}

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

		List<String> lecturerOrderIds = tktRefundOrderDto.getLecturerOrderIds();

		//验证 是否是已完结却退演出订单  或者  穿插订单
		if (StringUtils.equals(orderInfo.getOrderStatus(), OrderStatusEnum.ORDER_FINSHED.getKey())
				&& (lecturerOrderIds == null || lecturerOrderIds.size() <= 0)
				&& !tktRefundOrderDto.getIfAdmin()) {
			throw new BusinessException("该订单已完结,不能发起退款");
		}

		List<OrderRefund> orderRefunds = orderRefundBiz.getByOrderNo(orderInfo.getOrderNo());

		//2、判断是否有正在处理的退单,如果有则不能退单
		for (OrderRefund orderRefund : orderRefunds) {
			if (orderRefund.getStatus().equals(RefundStatusEnum.REFUND_WAIT.getKey())) {
				throw new BusinessException("该订单有未结束的退单流程,请结束后再重试");
			}
		}
		OrderDetail detail = null;

		List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();

		Long totalLeftAmont = 0L;

		for (RefundOrderDetailDto refundOrderDetailDto : refundOrderDto.getRefundDetails()) {
			//当退款数为0时，不处理
			if (refundOrderDetailDto.getRefundAmount() <= 0){
				continue;
			}

			detail = orderDetailBiz.get(refundOrderDetailDto.getOrderDetailId());

			orderDetails.add(detail);

			AssertUtil.notNull(detail, String.format("id:%s的子订单不存在", refundOrderDetailDto.getOrderDetailId()));

			//非超级管理员退订单
			if (!tktRefundOrderDto.getIfAdmin()) {

				//2、判断子订单明细是否存在退款数量不足的情况
				if (detail.getAmount() - detail.getRefundAmount() < refundOrderDetailDto.getRefundAmount()) {
					throw new BusinessException(String.format("id:%s的子订单可退数量不足", refundOrderDetailDto.getOrderDetailId()));
				}
			}

			//退款总金额
			BigDecimal detailRefundSum = detail.getPrice().multiply(new BigDecimal(refundOrderDetailDto.getRefundAmount()));
			refundSum = refundSum.add(detailRefundSum);

			allRefundAmount = allRefundAmount + refundOrderDetailDto.getRefundAmount();

			detail.setRefundAmount(detail.getRefundAmount() + refundOrderDetailDto.getRefundAmount());

			detail.setLeftAmount((detail.getLeftAmount() - refundOrderDetailDto.getRefundAmount() >= 0) ?
					detail.getLeftAmount() - refundOrderDetailDto.getRefundAmount() : 0L);

			orderDetailBiz.update(detail);

			//3、totalLeftAmont 剩余数量
			totalLeftAmont = totalLeftAmont + detail.getLeftAmount();


			//将实名信息状态 refunded 修改为true
			if (StringUtils.isNotBlank(refundOrderDetailDto.getOrderDetaimModelId())) {

				String[] linkId = refundOrderDetailDto.getOrderDetaimModelId().split(",");
				for (String id : linkId) {
					OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.parseLong(id));
					orderDetailModel.setRefunded(EnumBool.TRUE.value);
					orderDetailModelBiz.update(orderDetailModel);
				}
			}

			//4、保存 TktOrderLog 表
			log.info("===============保存订单变更记录");
			TktOrderLog tktOrderLog = new TktOrderLog();

			tktOrderLog.setServiceCode(orderInfo.getServiceCode());

			tktOrderLog.setBalanceFlag(EnumBool.FALSE.value);

			tktOrderLog.setOrderId(orderInfo.getId());

			tktOrderLog.setTradeType(SysParamEnum.TRADE_TYPE2_2.getKey());

			tktOrderLog.setAmount(-refundOrderDetailDto.getRefundAmount());

			tktOrderLog.setPrintAmount(-refundOrderDetailDto.getRefundAmount());

			tktOrderLog.setTicketModelPrice(detail.getPrice());

			BigDecimal decimal = detailRefundSum.multiply(new BigDecimal(-1));

			tktOrderLog.setPaySum(decimal);

			TktTicketModel tktModel = tktTicketModelBiz.get(detail.getRateId());

			tktOrderLog.setTicketId(tktModel.getId());

			tktOrderLog.setRateCode(tktModel.getRateCode());

			tktOrderLog.setRateName(tktModel.getRateName());

			tktOrderLog.setTransNo(orderInfo.getOrderNo());

			tktOrderLog.setPayGateway(orderInfo.getPayType());

			tktOrderLog.setSellerId(Long.parseLong(tktRefundOrderDto.getOperatorId()));

			tktOrderLog.setSeller(tktRefundOrderDto.getOperatorName());

			tktOrderLog.setPosCode(tktPos.getPosCode());


			tktOrderLog.setCreateBy(userInfo.getAccName());
			tktOrderLog.setCreateTime(new Date());
			tktOrderLog.setModifyBy(userInfo.getAccName());
			tktOrderLog.setModifyTime(new Date());
			tktOrderLog.setDeleted(EnumBool.FALSE.value);

			saveTktOrderLog(tktOrderLog);

		}

		//判断是否退了穿插演出的款  若有穿插演出订单  则验证该演出订单的退款信息
		refundSum = lecturerOrderBiz.verifyRefundLecturer(tktRefundOrderDto, refundSum);

		//检验输入的金额是否正确
		if(refundSum.compareTo(tktRefundOrderDto.getRefundSum()) != 0){

			throw new BusinessException("输入退款金额：" + tktRefundOrderDto.getRefundSum() + "实际退款金额:" + refundSum + "不符！");
			
		}

		//退款金额
        refundSum = orderRefundBiz.getRefundMoney(orderInfo, refundSum, refundFee, allRefundAmount);


		//手动输入的退款金额不能大于订单可退金额
        if(tktRefundOrderDto.getRefundSumHandle() != null){
        	if(refundSum.compareTo(tktRefundOrderDto.getRefundSum()) < 0){
        		throw new BusinessException("手动输入的金额不能大于订单可退金额");
			}else{
				//取输入的退款金额
				refundSum = tktRefundOrderDto.getRefundSum();
			}
		}

        //6、生成OrderRefund记录
		OrderRefund orderRefund = null;

		OrderRefund refund = new OrderRefund();
		
		/**
		 * 通过订单信息查询支付订单表信息，获取payType,使用payType做最后接口判断
		 */
		PayOrderDO payOrderDO = payOrderBiz.getByOrderNo(orderInfo.getPayOrderNo());

		log.info("===============增加退单记录OrderRefund");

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
		refund.setRefundFee(tktRefundOrderDto.getRefundFee());  //手续费
		refund.setRefundPrice(new BigDecimal(0));  //单价置为0
		refund.setRefundRate(0L);   //折扣率置为0
		refund.setRefundSum(tktRefundOrderDto.getRefundSumHandle());  //退款金额
		refund.setReason(tktRefundOrderDto.getReason());   //退款理由
		refund.setRefundNum(tktRefundOrderDto.getBarCodes() == null ? 0L : Long.parseLong(tktRefundOrderDto.getBarCodes().size() + ""));
		refund.setRefundNo(CodeUtil.createRefundNo(orderInfo.getId()));
		refund.setInfo(orderInfo.getOrderInfo());
		refund.setCreateBy(userInfo.getAccName());
		refund.setCreateTime(new Date());
		refund.setModifyBy(userInfo.getAccName());
		refund.setModifyTime(new Date());

		refund.setCorpCode(orderInfo.getCorpCode());
		refund.setGateway(payOrderDO.getPayType());   //支付方式
		refund.setAuditTime(new Date());  //审核时间

		refund.setAuditLoginId(Long.valueOf(tktRefundOrderDto.getOperatorId()));
		refund.setAuditLoginName(tktRefundOrderDto.getOperatorName());

		refund.setRefundLoginId(Long.valueOf(tktRefundOrderDto.getOperatorId()));
		refund.setRefundLoginName(tktRefundOrderDto.getOperatorName());
		refund.setRefundTime(new Date());

		if(null != tktRefundOrderDto.getTransNo()) {
			refund.setTransNo(tktRefundOrderDto.getTransNo());
		}

		refund.setChargebackType(RefundTypeEnum.REFUND_TYPE_0.getKey());
		refund.setTicketKind(orderInfo.getTicketKind());

		refund.setPayType(orderInfo.getPayTypeView());

		//保存退单数据
		orderRefund = orderRefundBiz.save(refund);

		//7、保存到OrderRefundDetail表
		log.info("===============添加orderRefundDetail表");
		if (refundOrderDto.getRefundDetails() != null && refundOrderDto.getRefundDetails().size() > 0) {
			for (RefundOrderDetailDto refundOrderDetailDto : refundOrderDto.getRefundDetails()) {
				detail = orderDetailBiz.get(refundOrderDetailDto.getOrderDetailId());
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
				if(StringUtils.isNotBlank(refundOrderDetailDto.getOrderDetaimModelId())){
                    String[] linkId = refundOrderDetailDto.getOrderDetaimModelId().split(",");
                    for (String id : linkId) {
                        OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.parseLong(id));
                        orderDetailModel.setRefunded(EnumBool.TRUE.value);
                        linkMans += orderDetailModel + ",";
                        orderDetailModelBiz.update(orderDetailModel);
                    }

                    if(StringUtils.isNotBlank(linkMans)){
                        linkMans = linkMans.substring(0, linkMans.length() -1);
                    }
                }

				orderRefundDetail.setLinkMans(linkMans);
				orderRefundDetail.setInfo("窗口退票");
				orderRefundDetail.setReason(tktRefundOrderDto.getReason());
				orderRefundDetailBiz.save(orderRefundDetail);
			}
		}

		//8、更新条码退票状态
		log.info("===============更新条码退票状态");
		if (tktRefundOrderDto.getBarCodes() != null && tktRefundOrderDto.getBarCodes().size() > 0){

			if (!tktRefundOrderDto.getIfAdmin()){

				int intUpdate = tktTradeBarcodeBiz.saveUpdateBarCodes(tktRefundOrderDto.getBarCodes());

				log.info("更新游客信息数量{},订单退单数量{}", intUpdate, tktRefundOrderDto.getBarCodes().size());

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
		if (totalLeftAmont > 0L) {
			orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
			orderInfoBiz.update(orderInfo);
		} else {
			orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
			long refundNums = 0L;
			orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());

			for (OrderDetail orderDetail : orderDetails) {
				refundNums = refundNums + orderDetail.getRefundAmount();
				totalLeftAmont = totalLeftAmont + orderDetail.getLeftAmount();
			}
			// 修改订单状态
			if (totalLeftAmont <= 0L) {
				orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
			}

			//如果 orderInfo  refundAmount结果是 退款总数和总数相等 （全退）
			if (refundNums == orderInfo.getAmount()) {
				orderInfo.setPrintFlag(PrintFlagEnum.NotPrint.getKey());
				orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey());
			}
			orderInfoBiz.update(orderInfo);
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
		orderOptLogBiz.saveOrderOptLogNew("提交退单", orderInfo, null,
				String.format("主单号:%s,退单号：%s,退单数量:%d", refund.getOrderNo(), refund.getRefundNo(), refund.getRefundNum()), orderInfo.getBuyerId(), true);

		//12、返还库存
		log.info("===============返还库存");
		orderOperateBiz.returnOrderStock(orderInfo, tktRefundOrderDto.getBarCodes(), tktRefundOrderDto.getLecturerOrderIds());

		//13、退发票

		log.info("===============退发票");

		String param = sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
		log.info("===============发票param:{}", param);

		Long stoSourceId = null;

		if (param.equals(SysParamEnum.STO_COURCE_POS.getKey())) {
			stoSourceId = tktPos.getId();
		} else if (param.equals(SysParamEnum.STO_COURCE_SELLER.getKey())) {
			stoSourceId = orderInfo.getBuyerId();
		} else if (param.equals(SysParamEnum.STO_COURCE_PARK.getKey())) {
			stoSourceId = tktPos.getParkId();
		} else {
			log.info("===============发票操作失败，未找到发票归属");
			throw new BusinessException("发票操作失败，未找到发票归属");
		}

		if (tktRefundOrderDto.getBarCodes() != null && tktRefundOrderDto.getBarCodes().size() > 0) {
			TktStoBillDtl billDtl = new TktStoBillDtl();
			billDtl.setHandleMan(stoSourceId);
			billDtl.setTicketStatus(1L);
			billDtl.setSellDate(orderInfo.getCreateTime());

			List<TktStoBillDtl> billDtls = tktStoBillDtlBiz.queryUseBill(billDtl);

			if (null != billDtls && billDtls.size() > 0) {

				billDtls = billDtls.subList(0, Math.min(billDtls.size(), tktRefundOrderDto.getBarCodes().size()));
				log.info("===============将获取到的发票更新为未使用:{}", billDtls);
				tktStoBillDtlBiz.updateBillDtlsToNoUse(billDtls);
			}
		}

		log.info("开始进行退款,支付订单号:{},订单支付类型:{}", orderInfo.getPayOrderNo(), orderInfo.getPayType());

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

		ApiResponse apiResponse = gosn.fromJson(res, new TypeToken<ApiResponse>(){}.getType());

		if(apiResponse.getSuccess()){

			orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey());
			orderRefund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_SUCCESS.getKey());

			orderRefund.setRefundTime(new Date());

			orderRefundBiz.update(orderRefund);
			log.info(apiResponse.getMessage());
			result.put("success", true);

			result.put("message", "成功！");

		}else{

			throw new BusinessException(apiResponse.getMessage());

		}

		return result;

	}

}
