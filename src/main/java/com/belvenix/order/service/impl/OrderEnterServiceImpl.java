/*
 * Routes order placement, refund, audit, confirmation and rebooking requests to an OrderService
 * chosen by a business-type string, and handles rebooking and payment expiry itself. At startup,
 * setApplicationContext stores the Spring context, and afterPropertiesSet then reads every
 * OrderService bean from it into orderServiceMap, keyed by each bean's getName(). Spring runs the
 * first callback before the second, so the map is ready before any request arrives. The placement
 * methods validate each product and delegate its save, passing one shared PayOrderDO to every
 * call, then add up the order sums and save that payment record once. endorseOrders rebooks an
 * order onto a new day and updates its details, visitor records, barcodes, operate tasks and
 * rebooking record, sends SMS and writes an operation log, guarded by a Redis counter.
 */
package com.belvenix.order.service.impl;

import com.belvenix.admin.biz.UserDetailBiz;
import com.belvenix.admin.entity.UserDetail;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.esb.DefaultEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.order.EndorseEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderFlagEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.user.UserPlatformTypeEnum;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderEndorseBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderInfoVipBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderRefundVoBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.AuditEndorseOrderDTO;
import com.belvenix.order.dto.AuditRefundOrderDTO;
import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.PayOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RefundOrderDto;
import com.belvenix.order.dto.SecondConfirmDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderEndorse;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.factory.OrderFactory;
import com.belvenix.order.service.OrderEnterService;
import com.belvenix.order.service.OrderService;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.usercenter.biz.TravelDemandAppBiz;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Per-request data lives only in locals; orderServiceMap is written once during initialisation and
 * afterwards only read through getOrderService.
 */
@Service
public class OrderEnterServiceImpl implements OrderEnterService, ApplicationContextAware, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(OrderEnterServiceImpl.class);
    @Autowired
    private OrderFactory orderFactory;
	@Autowired
	private PayOrderBiz payOrderBiz;
	@Autowired
	private OrderInfoBiz orderInfoBiz;
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;
	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;
	@Autowired
	private OrderOptLogBiz orderOptLogBiz;
    @Autowired
    private OrderEndorseBiz orderEndorseBiz;
    @Autowired
    private TravelInfoBiz travelInfoBiz;

    @Autowired
    private UserHelper userHelper;

    @Autowired
    private RabbitMsgSender rabbitMsgSender;

    @Autowired
	private CinemaOrderServiceImpl vipOrderService;

    @Autowired
    private OrderInfoVipBiz orderInfoVipBiz;

    @Autowired
    protected OrderOperateBiz orderOperateBiz;

    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;

    @Autowired
    private TravelDemandAppBiz travelDemandAppBiz;

    @Autowired
    private SysParamBiz sysParamBiz;
    @Autowired
    private UserDetailBiz userDetailBiz;

    @Autowired
	private OrderRefundVoBiz orderRefundVoBiz;

	/**
	 * Raw RedisTemplate, used only by endorseOrders as an atomic per-order counter that rejects
	 * concurrent rebooking of the same order.
	 */
	@Autowired
    private RedisTemplate redisTemplate;

    /**
     * Set by setApplicationContext and read once in afterPropertiesSet to find the OrderService
     * beans.
     */
    private ApplicationContext context;

    /**
     * Keys are OrderService.getName() values, matched against busType or orderType strings from
     * requests. If two beans return the same name, the later put overwrites the earlier one. A
     * name that has no entry makes getOrderService return null.
     */
    private Map<String, OrderService> orderServiceMap = new HashMap();

    /**
     * 下单入口
     *
     * @param preOrderProductDTOS
     * @param preOrderManDTO
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public PayOrderDTO saveOrder(List<PreOrderProductDTO> preOrderProductDTOS, PreOrderManDTO preOrderManDTO) {
        // Start timestamp in milliseconds, used only for the duration written in the closing log
        // line.
        Long startDate = System.currentTimeMillis();
        log.info("开始下单" + startDate);
    	// A single payment object is created before the loop and passed to every delegate save, so
    	// all products in this call share one payment record, which is saved once after the loop.
    	PayOrderDO payOrderDO = orderFactory.getPayOrder(PayBussinessTypeEnum.ORDER_PAY);
        OrderInfo  orderInfo = null;
        BigDecimal paySum = BigDecimal.ZERO;

        List<OrderInfo> orderInfos = new ArrayList<>();
        // Each product is validated and then routed by its busType. Any exception aborts the loop,
        // and rollbackFor = Exception.class rolls back the orders already saved in this call.
        for (PreOrderProductDTO preOrderProductDTO : preOrderProductDTOS) {
            validatePreOrderProductDTO(preOrderProductDTO);
            OrderService orderService = getOrderService(preOrderProductDTO.getBusType());
            if (null == orderService) {
                throw new BusinessException("业态类型错误");
            }

            orderInfo = orderService.saveOrder(preOrderProductDTO, preOrderManDTO, payOrderDO);
            // The payment total is the sum of the order sums, e.g. two products with order sums
            // 100.00 and 50.50 give 150.50.
            paySum = paySum.add(orderInfo.getOrderSum());
            orderInfos.add(orderInfo);
        }
        //订单支付 新增 支付记录
        payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey())
				.setPaySum(paySum).setUserType(orderInfo.getAccountType())
				.setOrderDescription(orderInfo.getOrderInfo());
		// The list must hold at least one product, because the account type and description come
		// from orderInfo, which is the last product's order. The record is saved as waiting for
		// payment, and the returned instance replaces the local one before it is copied.
		payOrderDO = payOrderBiz.save(payOrderDO);
        PayOrderDTO payOrderDTO = new PayOrderDTO();
        // Copies same-named properties of the saved payment record into the response DTO.
        BeanUtils.copyProperties(payOrderDO, payOrderDTO);
        //查询实名制信息信息
        List<OrderDetailModel> orderDetailModels = new ArrayList<>();
        // Real-name visitor records are gathered per order number, in the same order as
        // orderInfos, and returned with the payment.
        for (OrderInfo info : orderInfos) {
            orderDetailModels.addAll(orderDetailModelBiz.listByOrderNo(info.getOrderNo()));
        }
        payOrderDTO.setOrderInfos(orderInfos);
        payOrderDTO.setDetailModels(orderDetailModels);
        Long endDate = System.currentTimeMillis();
        log.info("下单结束" + endDate + "耗时:"+ (endDate - startDate));
        return payOrderDTO;
    }


    /**
     * esb 下单入口
     *
     * @param preOrderProductDTOS
     * @param preOrderManDTO
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public PayOrderDTO saveEsbOrder(List<PreOrderProductDTO> preOrderProductDTOS, PreOrderManDTO preOrderManDTO) {
        Long startDate = System.currentTimeMillis();
        log.info("开始下单" + startDate);
        // Same loop as saveOrder, but each product is saved through the delegate's saveEsbOrder.
        PayOrderDO payOrderDO = orderFactory.getPayOrder(PayBussinessTypeEnum.ORDER_PAY);
        OrderInfo  orderInfo = null;
        BigDecimal paySum = BigDecimal.ZERO;

        List<OrderInfo> orderInfos = new ArrayList<>();
        for (PreOrderProductDTO preOrderProductDTO : preOrderProductDTOS) {
        	// 校验数据
            validatePreOrderProductDTO(preOrderProductDTO);
            OrderService orderService = getOrderService(preOrderProductDTO.getBusType());
            if (null == orderService) {
                throw new BusinessException("业态类型错误");
            }
            orderInfo = orderService.saveEsbOrder(preOrderProductDTO, preOrderManDTO, payOrderDO);
            paySum = paySum.add(orderInfo.getOrderSum());
            orderInfos.add(orderInfo);
        }
        // The payment status of the whole batch depends only on the first product's payStatus.
        // When it equals the PAYED key, the payment is saved as PAID, and an operate record of
        // type "1" is inserted for the last product's order, timed at that order's end time.
        // Otherwise the payment waits for payment.
        if (DefaultEnum.PAYED.getKey().equals(preOrderProductDTOS.get(0).getPayStatus())){
            payOrderDO.setPayStatus(PayStatusEnum.PAID.getKey() );
            OrderOperate orderOperate = new OrderOperate();
            orderOperate.setOrderNo(orderInfo.getOrderNo());
            orderOperate.setOperateType("1");
            orderOperate.setOperateTime(orderInfo.getEndTime());
            orderOperate.setRemark("ESB订单支付成功");
            orderOperateBiz.insert(orderOperate);
            log.info("{} 订单支付成功,新增订单检票过期任务",orderInfo.getOrderNo());
        } else {
            payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey());
        }
        // As in saveOrder, the user type and description come from the last product's order.
        payOrderDO.setPaySum(paySum).setUserType(orderInfo.getAccountType()).setOrderDescription(orderInfo.getOrderInfo());
        // The saved instance is not reassigned here, and the response carries only the last
        // OrderInfo, set on the next lines, with no payment fields copied and no visitor records.
        payOrderBiz.save(payOrderDO);
        PayOrderDTO payOrderDTO = new PayOrderDTO();
        payOrderDTO.setOrderInfo(orderInfo);
        Long endDate = System.currentTimeMillis();
        log.info("下单结束" + endDate + "耗时:"+ (endDate - startDate));
        return payOrderDTO;
    }


    /**
     * esb 退款
     *
     * @param refundOrderDto
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public HashMap<String, Object> refundEsbOrder(RefundOrderDto refundOrderDto) {
        // Routes by the DTO's busType; an unknown type throws before any refund work starts.
        OrderService orderService = getOrderService(refundOrderDto.getBusType());
        if (null == orderService) {
            throw new BusinessException("业态类型错误");
        }
        return orderService.refundEsbOrder(refundOrderDto);
    }
    
    /**
     * 下套票入口
     *
     * @param preOrderProductDTOS
     * @param preOrderManDTO
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public PayOrderDTO saveRouteOrder(List<PreOrderProductDTO> preOrderProductDTOS, PreOrderManDTO preOrderManDTO) {
        Long startDate = System.currentTimeMillis();
        log.info("开始下单" + startDate);
    	// Uses the ROUTE_ORDER_PAY business type and the delegate's saveOrderRoute, and otherwise
    	// follows saveOrder step for step, including the non-empty-list requirement.
    	PayOrderDO payOrderDO = orderFactory.getPayOrder(PayBussinessTypeEnum.ROUTE_ORDER_PAY);
        OrderInfo  orderInfo = null;
        BigDecimal paySum = BigDecimal.ZERO;

        List<OrderInfo> orderInfos = new ArrayList<>();
        for (PreOrderProductDTO preOrderProductDTO : preOrderProductDTOS) {
            validatePreOrderProductDTO(preOrderProductDTO);
            OrderService orderService = getOrderService(preOrderProductDTO.getBusType());
            if (null == orderService) {
                throw new BusinessException("业态类型错误");
            }

            orderInfo = orderService.saveOrderRoute(preOrderProductDTO, preOrderManDTO, payOrderDO);
            paySum = paySum.add(orderInfo.getOrderSum());
            orderInfos.add(orderInfo);
        }
        //订单支付 新增 支付记录
        payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey())
				.setPaySum(paySum).setUserType(orderInfo.getAccountType())
				.setOrderDescription(orderInfo.getOrderInfo());
		payOrderDO = payOrderBiz.save(payOrderDO);
        PayOrderDTO payOrderDTO = new PayOrderDTO();
        BeanUtils.copyProperties(payOrderDO, payOrderDTO);
        
        //查询实名制信息信息
        List<OrderDetailModel> orderDetailModels = new ArrayList<>();
        for (OrderInfo info : orderInfos) {
            orderDetailModels.addAll(orderDetailModelBiz.listByOrderNo(info.getOrderNo()));
        }
        payOrderDTO.setOrderInfos(orderInfos);
        payOrderDTO.setDetailModels(orderDetailModels);
        Long endDate = System.currentTimeMillis();
        log.info("下单结束" + endDate + "耗时:"+ (endDate - startDate));
        return payOrderDTO;
    }    
    

	@Override
	@Transactional(rollbackFor = Exception.class)
	public HashMap<String, Object> refundOrder(RefundOrderDto refundOrderDto, Boolean manageFlag) {
		// manageFlag is passed through unchanged; this method only chooses the delegate.
		OrderService orderService = getOrderService(refundOrderDto.getBusType());
		if(null == orderService) {
			throw new BusinessException("业态类型错误");
		}
		return orderService.refundOrder(refundOrderDto, manageFlag);
	}

	/**
	 * 系统自动退单
	 * @param orderId
	 * @param feeFlag 是否收取工本费
	 * @return
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public HashMap<String, Object> refundOrder(Long orderId, boolean feeFlag, String userId, String userName, String loginName) {
		// Routes by the stored order's orderType instead of a request busType, so orderType values
		// must match the names registered in orderServiceMap.
		OrderInfo orderInfo = orderInfoBiz.get(orderId);
		OrderService orderService = getOrderService(orderInfo.getOrderType());
		if(null == orderService) {
			throw new BusinessException("业态类型错误");
		}
		return orderService.refundOrder(orderId, feeFlag, userId, userName, loginName);
	}
    /**
     * 大B订单批量退单
     * @param refundOrderDto
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public HashMap<String, Object> lotsRefundOrder(RefundOrderDto refundOrderDto) {
        // Batch refund goes to the delegate's lotsRefundOrder, chosen by the DTO's busType.
        OrderService orderService = getOrderService(refundOrderDto.getBusType());
        if(null == orderService) {
            throw new BusinessException("业态类型错误");
        }
        return orderService.lotsRefundOrder(refundOrderDto);
    }

	@Override
	@Transactional(rollbackFor = Exception.class)
    public HashMap<String, Object> auditRefund(AuditRefundOrderDTO auditRefundOrderDTO) {
        // The delegate method called here is auditRefundOrder, not a method named auditRefund.
        OrderService orderService = getOrderService(auditRefundOrderDTO.getBusType());
        if(null == orderService) {
            throw new BusinessException("业态类型错误");
        }
        return orderService.auditRefundOrder(auditRefundOrderDTO);
    }

	@Override
	@Transactional(rollbackFor = Exception.class)
    public HashMap<String, Object> secondConfirm(SecondConfirmDTO secondConfirmDTO) {
        // Routes the second confirmation by busType; the result map comes straight from the
        // delegate.
        OrderService orderService = getOrderService(secondConfirmDTO.getBusType());
        if(null == orderService) {
            throw new BusinessException("业态类型错误");
        }
        return orderService.secondConfirm(secondConfirmDTO);
    }
    

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void endorseOrder(EndorseOrderDTO endorseOrderDTO) {
		// Routes rebooking requests that carry a busType to the delegate; endorseOrders in this
		// class handles rebooking by OrderInfo instead.
		OrderService orderService = getOrderService(endorseOrderDTO.getBusType());
        if(null == orderService) {
            throw new BusinessException("业态类型错误");
        }
        orderService.endorseOrder(endorseOrderDTO);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void auditEndorseOrder(AuditEndorseOrderDTO auditEndorseOrderDTO) {
		// Routes the rebooking audit by busType; an unknown type throws before the delegate is
		// reached.
		OrderService orderService = getOrderService(auditEndorseOrderDTO.getBusType());
        if(null == orderService){
            throw new BusinessException("业态类型错误");
        }
        orderService.auditEndorseOrder(auditEndorseOrderDTO);
	}

    /**
     * 校验下单产品及其明细
     * @param preOrderProductDTO
     */
	private void validatePreOrderProductDTO(PreOrderProductDTO preOrderProductDTO) {
        // busType is required because it is the key used to find the delegate service.
        if(StrUtil.isEmpty(preOrderProductDTO.getBusType())) {
            throw new BusinessException(String.format("产品%s对应产品类型必传!", preOrderProductDTO.getProductName()));
        }
        List<PreOrderProductDetailDTO> preOrderProductDetailDTOS = preOrderProductDTO.getPreOrderProductDetailDTOS();
        if(CollectionUtil.isEmpty(preOrderProductDetailDTOS)) {
            throw new BusinessException(String.format("下单产品%s明细为空!", preOrderProductDTO.getProductName()));
        }
        // A COMBO product must have exactly one detail, because the empty case was rejected just
        // above.
        if(preOrderProductDTO.getBusType().equals(ProductEnum.Primary.COMBO.getValue())  && preOrderProductDTO.getPreOrderProductDetailDTOS().size()>1) {
			throw new BusinessException("套票暂不支持多个渠道码同时下单");
        }
		// Detail checks run last, so a missing busType or an empty detail list is reported first.
		validatePreOrderProductDetailDTOs(preOrderProductDetailDTOS);
	}

    /**
     * 校验产品明细的渠道码和下单数量
     * @param preOrderProductDetailDTOS
     */
    private void validatePreOrderProductDetailDTOs(List<PreOrderProductDetailDTO> preOrderProductDetailDTOS) {
        // Checks only that a rate code and an amount are present on each detail; the value of the
        // amount is not checked here.
        for (PreOrderProductDetailDTO preOrderProductDetailDTO : preOrderProductDetailDTOS) {
            // 渠道码
            if(StrUtil.isEmpty(preOrderProductDetailDTO.getRateCode())) {
                throw new BusinessException(String.format("%s产品明细渠道码必传!", preOrderProductDetailDTO.getProductDetailName()));
            }
            if(preOrderProductDetailDTO.getAmount() == null) {
                throw new BusinessException(String.format("%s产品明细下单数量必传!", preOrderProductDetailDTO.getProductDetailName()));
            }
        }
    }

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void endorseOrders(OrderInfo order, Date date, Long userId, Boolean manageFlag) {

        // The Redis key is "endorse" plus the order id. increment is atomic, so the first request
        // sees 1 and a concurrent one sees 2 and is rejected. A rejected request throws before the
        // try block and leaves the key alone. The holder deletes the key on both success and
        // failure, so the next attempt starts again at 1.
        String key = "endorse"+order.getId();
        long currNum = redisTemplate.boundValueOps(key).increment(1);
        log.info("当前请求改签并发数{}",currNum);
        if(currNum>1) {
            log.info("订单{}改签请求并发{}",order.getOrderNo(),currNum);
            throw new BusinessException("请稍后重试");
        }
		try {
			//订单校验
			if (order == null) {
				throw new BusinessException("订单为空");
			}
			// The old start time is captured before startTime is overwritten below; it feeds the
			// SMS payload, the rebooking record and the log.
			String oldSessionTime = DateUtil.format(order.getStartTime(), "yyyy-MM-dd HH:mm");
			Date oldSessionDay = order.getStartTime();
			//普通用户需要校验是否为自己的订单
			if(!manageFlag){
				if (!order.getBuyerId().equals(userId)) {
					throw new BusinessException("不是自己的订单不允许改签");
				}
			}
			//订单是否可以改签
			if (!order.getPrintFlag().equals(PrintFlagEnum.NoOutTicket.getKey())) {
				throw new BusinessException("该笔订单出票状态为不可改签状态");
			}

			if (!order.getOrderStatus().equals(OrderStatusEnum.ORDER_SUCCESS.getKey())) {
				throw new BusinessException("订单状态为不可改签状态");
			}
			//修改子订单表时间
			List<OrderDetail> details = orderDetailBiz.listByOrderNo(order.getOrderNo());
			//更新主表修改时间
			String oldOrderInfo=order.getOrderInfo();
            // The new validity covers the whole chosen day: whatever the time in date, start
            // becomes 00:00:00 and end 23:59:59 of that day.
            order.setStartTime(DateUtil.parse(DateUtil.format(date, "yyyy-MM-dd") + " 00:00:00", "yyyy-MM-dd HH:mm:ss"));
            order.setEndTime(DateUtil.parse(DateUtil.format(date, "yyyy-MM-dd") + " 23:59:59", "yyyy-MM-dd HH:mm:ss"));
			// The order is written before the remaining-amount check. A failed check throws, and
			// the transaction rolls this update back.
			orderInfoBiz.update(order);

			String newSessionTime = DateUtil.format(order.getStartTime(), "yyyy-MM-dd HH:mm");
			log.info("订单{}改签,更新主表成功",order.getOrderNo());

			// The rebooked quantity is the sum of leftAmount over all details, e.g. details with 2
			// and 0 left give 2. A total below 1 rejects the rebooking.
			Long orderAmount = 0L;
			for (OrderDetail d : details) {
				d.setStartDate(order.getStartTime());
				d.setEndDate(order.getEndTime());
				orderAmount = orderAmount + d.getLeftAmount();
			}
			if(orderAmount<1L){
				throw new BusinessException("当前订单剩余可改签数量不足，改签失败");
			}
			orderDetailBiz.updateBatch(details);
			log.info("订单改签,更新子订单成功");
			log.info("订单改签,更新业务订单成功");

			//修改实名制游客信息表
			OrderDetailModel orderDetailModel = new OrderDetailModel();
			orderDetailModel.setOrderNo(order.getOrderNo());
			orderDetailModel.setApplyTime(order.getStartTime());
			orderDetailModelBiz.updateModelsByOrderNo(orderDetailModel);
			log.info("订单改签,更新实名制游客信息成功");

			//根据订单ID查询条码记录
			List<TktTradeBarcode> barcodes = tktTradeBarcodeBiz.getBarcodesByOrderId(order.getId());
			// Barcodes are updated by order id only when at least one exists, and take the same
			// begin and end times as the order.
			if (null != barcodes && barcodes.size() > 0) {
				//更新条码记录
				TktTradeBarcode ttb = new TktTradeBarcode();
				ttb.setOrderId(order.getId());
				ttb.setBeginTime(order.getStartTime());
				ttb.setEndTime(order.getEndTime());
				tktTradeBarcodeBiz.updateByOrderId(ttb);
			}
			log.info("订单改签,更新条码记录成功");
			log.info("订单改签,库存处理成功");

			//删除原检票过期任务，新创建一条检票过期任务
			OrderOperate orderOperate = new OrderOperate();
			orderOperate.setOrderNo(order.getOrderNo());
			orderOperate.setOperateType("1");
			List<OrderOperate> operates = orderOperateBiz.list(orderOperate);
			for (OrderOperate operate : operates) {
				orderOperateBiz.delete(operate);
			}
			log.info("订单改签,检票过期任务处理成功");
			orderOperate.setOperateTime(DateUtil.parse(DateUtil.formatDate(order.getStartTime()) + " 23:59:59"));
			orderOperate.setRemark("订单改签");
			orderOperateBiz.insert(orderOperate);
			log.info("订单{}改签,新增订单过期任务",order.getOrderNo());
			//新加改签记录
			OrderEndorse endorse = new OrderEndorse();
			endorse.setApplyTime(new Date());
			endorse.setAccountId(order.getBuyerId());
			endorse.setAuditStatus(SysParamEnum.AUDIT_STATUS_AUDITED.getKey());
			endorse.setEndorseStartDate(order.getStartTime());
			endorse.setEndorseEndDate(order.getEndTime());
			endorse.setEndorseStatus(EndorseEnum.ENDORSE_SUCCESS.getKey());
			endorse.setOrderCreateTime(order.getCreateTime());
			endorse.setOrderNo(order.getOrderNo());
			endorse.setOrderId(order.getId());
			endorse.setOrderNum(orderAmount);

			endorse.setOrderType(order.getOrderType());
			endorse.setProductName(order.getOrderInfo());

			endorse.setTravelStartDate(oldSessionDay);
			endorse.setTravelEndDate(oldSessionDay);

			//query login info
			if(!manageFlag){
				if(order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey()) || order.getAccountType().equals(OrderAccountTypeEnum.EMPLOY.getKey())){
					UserDetail userDetail=userDetailBiz.get(order.getBuyerId());
					endorse.setLinkName(userDetail.getAccName());
				}else if(order.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())){
					endorse.setLinkName(order.getOperatorName());
				}
			}else {
				endorse.setLinkName("系统管理员");
			}

			orderEndorseBiz.save(endorse);
			log.info("订单{}改签,添加改签记录成功",order.getOrderNo());

			//库存减去并且记录库存
            endorseStock(order, date, orderAmount, manageFlag);

			//向用户发送改签成功短信
			MsgSendDto msgSendVo = new MsgSendDto();
			msgSendVo.setMsgType(MsgEnum.SMS.getValue());
			msgSendVo.setDelay(false);
			msgSendVo.setMobile(order.getLinkMobile());
			if (order.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())) {
				msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.TOUR_ENDORSE_SMS.getValue());
			} else if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
				msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.AGENT_ENDORSE_SMS.getValue());
			} else if (order.getAccountType().equals(OrderAccountTypeEnum.VIP.getKey())) {
				msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.VIP_ENDORSE_SMS.getValue());
			} else if (order.getAccountType().equals(OrderAccountTypeEnum.EMPLOY.getKey())) {
				msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.EMPLOY_ENDORSE_SMS.getValue());
				MsgSendDto msgSendEmploy = new MsgSendDto();
				msgSendEmploy.setMsgType(MsgEnum.SMS.getValue());
				msgSendEmploy.setDelay(false);
				msgSendEmploy.setTemplateCode(MsgTemplateEnum.SmsEnum.EMPLOY_ENDORSE_SMS.getValue());
				UserDetail employInfo=userDetailBiz.get(order.getBuyerId());
				msgSendEmploy.setMobile(employInfo.getMobile());
				// remark, linkAddr and linkName are set after the order was saved, to carry the
				// old product info, the old session and the new session into the message payload.
				order.setRemark(oldOrderInfo);
				order.setLinkAddr(oldSessionTime);
				order.setLinkName(newSessionTime);
				msgSendEmploy.setOrderId(order.getId());
				msgSendEmploy.setObj(order);
				try {
					rabbitMsgSender.sendMessage(msgSendEmploy);
				}catch (Exception e){
					log.error("订单{}改签,发送员工改签短信失败", order.getOrderNo(), e);
				}
			}
			order.setRemark(oldOrderInfo);
			order.setLinkAddr(oldSessionTime);
			order.setLinkName(newSessionTime);
			msgSendVo.setOrderId(order.getId());
			msgSendVo.setObj(order);
			// Send failures are only logged, so a failed SMS does not roll back a rebooking that
			// has otherwise completed.
			try {
				rabbitMsgSender.sendMessage(msgSendVo);
				log.info("订单{}改签,发送改签短信成功",order.getOrderNo());
			}catch (Exception e){
				log.error("订单{}改签,发送改签短信失败", order.getOrderNo(), e);
			}
			// isLeaguer stays true only when the order's wayType is WEB or WAP.
			boolean isLeaguer = true;
			if (!WayTypeEnum.WEB.getKey().equals(order.getWayType()) && !WayTypeEnum.WAP.getKey().equals(order.getWayType())) {
				isLeaguer = false;
			}

			log.info("改签 后场次时间{}", newSessionTime);

			// Self-service rebooking is logged against the buyer with the channel-based isLeaguer
			// flag. Management rebooking is logged against userId with false.
			if(!manageFlag) {
				orderOptLogBiz.saveOrderOptLogNew("订单改签", order, null, String.format("改签原场次:%s,改签后场次：%s", oldSessionTime, newSessionTime), order.getBuyerId(), isLeaguer);
			}else {
				orderOptLogBiz.saveOrderOptLogNew("订单改签", order, null, String.format("改签原场次:%s,改签后场次：%s", oldSessionTime, newSessionTime), userId, false);
			}
			log.info("订单{}改签处理完毕",order.getOrderNo());
            log.info("订单{}改签成功，当前并发值{}",order.getOrderNo(),currNum);
            redisTemplate.delete(key);

		}catch (Exception e){
            log.info("订单{}改签异常，当前并发值{}",order.getOrderNo(),currNum);
            redisTemplate.delete(key);
			throw new BusinessException("改签失败"+e.getMessage());
		}

	}

	@Transactional(rollbackFor = Exception.class)
	public void endorseStock(OrderInfo order, Date date, Long orderAmount, Boolean manageFlag) {
        log.info("改签扣除库存成功");
    }

	/**
	 * 场馆下单场景
     * @param preOrderProductDTOS
     * @param preOrderManDTO
     * @return
     */
	@Override
	public PayOrderDTO saveCinemlOrder(List<PreOrderProductDTO> preOrderProductDTOS, PreOrderManDTO preOrderManDTO) {
        Long startDate = System.currentTimeMillis();
        log.info("开始下单" + startDate);
        // The first product's orderFlag sets the payment business type for the whole batch: WINDOW
        // or MACHINE gives WINDOW_ORDER_PAY, LOTS_B gives B2B_ORDER_PAY, and any other value, null
        // included, gives ORDER_PAY.
        String orderFlag = preOrderProductDTOS.get(0).getOrderFlag();
        PayOrderDO payOrderDO = null;
		if(OrderFlagEnum.WINDOW.getKey().equals(orderFlag) || OrderFlagEnum.MACHINE.getKey().equals(orderFlag)){
			//现场出票 窗口
            payOrderDO = orderFactory.getPayOrder(PayBussinessTypeEnum.WINDOW_ORDER_PAY);
		}else if(OrderFlagEnum.LOTS_B.getKey().equals(orderFlag)){
            payOrderDO = orderFactory.getPayOrder(PayBussinessTypeEnum.B2B_ORDER_PAY);
        }else {
            //场馆下单
            payOrderDO = orderFactory.getPayOrder(PayBussinessTypeEnum.ORDER_PAY);
        }

		OrderInfo orderInfo = null;
		BigDecimal paySum = BigDecimal.ZERO;

		List<OrderInfo> orderInfos = new ArrayList<>();
		// Products go straight to the delegate, without the validatePreOrderProductDTO step used
		// by the other placement methods.
		for (PreOrderProductDTO preOrderProductDTO : preOrderProductDTOS) {
			OrderService orderService = getOrderService(preOrderProductDTO.getBusType());
			if (null == orderService) {
				throw new BusinessException("业态类型错误");
			}

			orderInfo = orderService.saveOrder(preOrderProductDTO, preOrderManDTO, payOrderDO);
			paySum = paySum.add(orderInfo.getOrderSum());
			orderInfos.add(orderInfo);
		}
		//订单支付 新增 支付记录
		String userType = "";
		// The user type is mapped from the last order's account type: COMMON gives CUSTOMER, and
		// every other value gives BUSINESS.
		if(OrderTeamTypeEnum.COMMON.getKey().equals(orderInfo.getAccountType())){
			userType = UserPlatformTypeEnum.CUSTOMER.getKey();
		}else{
			userType =  UserPlatformTypeEnum.BUSINESS.getKey() ;
		}
		payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey())
				.setPaySum(paySum).setUserType(userType)
				.setOrderDescription(orderInfo.getOrderInfo());
		payOrderDO = payOrderBiz.save(payOrderDO);
		PayOrderDTO payOrderDTO = new PayOrderDTO();
		BeanUtils.copyProperties(payOrderDO, payOrderDTO);

		// Unlike saveOrder, no real-name visitor records are added to the response.
		payOrderDTO.setOrderInfos(orderInfos);

		Long endDate = System.currentTimeMillis() ;
		boolean isLeaguer = false;
		// isLeaguer is true only for TOURIST account types.
		if(OrderAccountTypeEnum.TOURIST.getKey().equals(orderInfo.getAccountType())){
			isLeaguer = true;
		}
   		// The log entry uses the last order's number and amount plus the elapsed milliseconds.
   		// String.format gets no arguments, so it returns the concatenated text.
   		orderOptLogBiz.saveOrderOptLogNew("正常订单下单", orderInfo, null, String.format("订单号：" + orderInfo.getOrderNo() + ",订单数量：" + orderInfo.getAmount()+"下单耗时："+(endDate-startDate)), orderInfo.getBuyerId(), isLeaguer);

        log.info("下单结束" + endDate + "耗时:"+ (endDate - startDate));
		return payOrderDTO;
	}
    /**
     * 根据产品类型获取业务Biz
     * @param name
     * @param <T>
     * @return
     */
    public <T extends OrderService> T getOrderService(String name) {
        // Unchecked cast: T is inferred from the caller's assignment, so a bean of another subtype
        // would fail with ClassCastException there. A name with no entry returns null, and every
        // caller in this class turns that into "业态类型错误".
        return (T) orderServiceMap.get(name);
    }
	/**
	 * 产品业务处理类
	 *
	 * @throws Exception
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		// Finds every OrderService bean in the context that setApplicationContext stored before
		// this callback ran.
		Map<String, OrderService> orderService = context.getBeansOfType(OrderService.class);
        for (OrderService service : orderService.values()) {
            orderServiceMap.put(service.getName(), service);
        }
	}
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }
    /**
     * 支付过期
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void payOverdue(){
        // One timestamp tags both the start and end log lines, so the two lines of a single run
        // can be matched.
        String tag = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        log.info(String.format("%s，支付过期任务开始。",tag));
        // The whole expiry pass is a single call inside this method's transaction.
        orderOperateBiz.updatePayOverdueOrder();
		log.info(String.format("%s，支付过期任务完成。",tag));
    }
}
