/*
 * Places and refunds B2C route orders, and keeps route daily stock in step with both. saveOrder
 * checks each requested product detail against its rate code and route plan, takes stock for the
 * travel date range, prices it and builds an order detail. It then saves one order header, stores
 * each detail with its route record, log and barcode, raises the route's sales count and publishes
 * the order number when a promote code is present. refundOrder runs doRefundRoute to shrink detail
 * amounts, put stock back and mark the refund, then adds sync records for the ZYB platform. Both
 * methods roll back on any Exception, so a failure after a stock change undoes that change.
 */
package com.belvenix.order.handler.b2c;

import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.gate.api.OrderToZYBService;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.OrderSync;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.RouteOrderHandler;
import com.belvenix.product.dailystock.biz.RouteDailyStockBiz;
import com.belvenix.product.route.biz.RouteInfoBiz;
import com.belvenix.product.route.biz.RoutePlanBiz;
import com.belvenix.product.route.entity.RouteInfo;
import com.belvenix.product.route.entity.RoutePlan;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.redis.RedisHelper;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * B2C线路订单处理
 */
@Component
public class B2CRouteOrderHandler extends RouteOrderHandler {
    private static final Logger log = LoggerFactory.getLogger(B2CRouteOrderHandler.class);

    @Autowired
    private RouteInfoBiz routeInfoBiz;

    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;

    @Autowired
    private RoutePlanBiz routePlanBiz;

    @Autowired
    private RouteDailyStockBiz routeDailyStockBiz;

    @Autowired
    private OrderToZYBService orderToZYBService;

    @Autowired
    private RedisHelper redisHelper;


    /**
     * Runs in one transaction, so a rejection of any later detail also rolls back stock already
     * taken for earlier details.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        // Order totals summed over all details: an amount of 3 at a price of 100 adds 300 to
        // totalPrice, and 3 at a settle price of 80 adds 240 to settleSum.
        BigDecimal totalPrice = BigDecimal.ZERO;
        BigDecimal settleSum = BigDecimal.ZERO;
        Date startDate;
        Date endDate;
        // After the loop this holds the plan of the last detail, which alone supplies the route
        // name, route info and sales count for the whole order.
        RoutePlan plan = null;
        StringBuffer daojuLeaves = new StringBuffer();
        List<OrderDetail> orderDetails = new ArrayList<>();
        new ArrayList<>();
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            try {
                // Any parse failure on either travel date becomes the same business error.
                startDate = DateUtil.parse(dto.getTravelStartDate());
                endDate = DateUtil.parse(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }
            //校验ratecode
            Ratecode rateCode = ratecodeBiz.getByRateCode(dto.getRateCode());
            // The rate code's model code selects the route plan, which decides the route whose
            // stock is changed.
            plan = routePlanBiz.getByModelCode(rateCode.getModelCode());
            // A plan whose enabled flag equals the false status is refused before any stock is
            // touched.
            if (plan.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey()))
                throw new BusinessException("此票型已下架!");
            // Zero is rejected. A negative amount is rejected because negating it at the stock
            // call would add stock instead of taking it.
            if (dto.getAmount() <= 0) {
                throw new BusinessException("无效的购买数量");
            }
            log.info("[研学游下单扣库存]plan.getRouteId():{}  startDate:{}  endDate:{}  dto.getAmount():{}",
                    plan.getRouteId(), startDate, endDate, dto.getAmount());
            // The negated amount takes stock from each day of the route between the start and end
            // dates.
            routeDailyStockBiz.updateRouteDailyStock(plan.getRouteId(), startDate, endDate, -dto.getAmount());
            //验证RateCode价格
            List<ProductPrice> prices = productPriceBiz.listProductPrice(rateCode.getProductPriceCode(), startDate, endDate);
            // With no price in the range the order is refused; the transaction rollback also
            // restores the stock taken just above.
            if (null == prices || prices.size() == 0) //未配置价格时
                throw new BusinessException("当日无库存价格");
            // Only the first price of the range is used, whatever the number of days: a price of
            // 120 and an amount of 2 give an order sum and pay sum of 240.
            BigDecimal stockPrice = prices.get(0).getPrice();
            totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(dto.getAmount())));
            // A plan with no settle price adds zero to the settle total.
            settleSum = settleSum.add(plan.getPriceSettle() == null ? BigDecimal.ZERO : plan.getPriceSettle().multiply(new BigDecimal(dto.getAmount())));

            // The factory builds the shared detail fields, and the route plan's values are set
            // over them.
            OrderDetail detail = orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(), rateCode);
            detail.setPrice(stockPrice)
                    .setModelId(plan.getId())
                    .setModelDependId(plan.getRouteId())
                    .setOrderInfo(plan.getModelName() + "(" + plan.getRouteName() + ")")
                    .setOrderSum(stockPrice.multiply(new BigDecimal(dto.getAmount())))
                    .setPaySum(stockPrice.multiply(new BigDecimal(dto.getAmount())))
                    .setModelType(ProductEnum.Second.PLAIN.getValue());//普通票
            detail.setModelCode(plan.getModelCode());

            // The rate code's service code becomes the detail's corp code.
            detail.setCorpCode(rateCode.getServiceCode());
            //设置出票状态
            detail.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());
            //获取推广码
            String spreadCode = leaguerHelper.getSpreadCode(sysParamBiz.getParamValue(SysParamEnum.QYYX_CORP_CODE.getKey()));

            log.info("获取推广码:{}", spreadCode);
            if (!StrUtil.isEmpty(spreadCode)) {
                detail.setPromoteCode(spreadCode);
            }
            orderDetails.add(detail);
        }
        //生成订单
        OrderInfo orderInfo = orderFactory.getCommonOrderInfo(preOrderProductDTO, preOrderManDTO, payOrderDO, totalPrice, settleSum);
        orderInfo.setOrderInfo(plan.getRouteName())//记录线路名称
                .setTeamType(OrderTeamTypeEnum.COMMON.getKey());
        orderInfo.setPayStatus(PayStatusEnum.WAIT.getKey());
        orderInfo.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());//订单为未出票

        // Reassigned to the saved order so that its id and order number can be copied into each
        // detail below.
        orderInfo = orderInfoBiz.save(orderInfo);

        //保存每个orderDetail的相关信息
        int i = 0;
        RouteInfo routeInfo = productInfoFacade.getPrimaryById(plan.getRouteId(), ProductEnum.Primary.ROUTE.getValue());
        for (OrderDetail orderDetail : orderDetails) {
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            // Sub-order numbers follow list order, starting from index 0.
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            orderDetail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());//待入园
            orderDetailBiz.insert(orderDetail);
            // The detail is inserted first so that the route record can refer to the stored row.
            saveOrderRoute(orderDetail);
            i++;
            saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(),
                    "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
            //生成条码 生成oms条码表信息
            TktTradeBarcode tktTradeBarcode = pwOrderFactory.getRouteTktTradeBarcode(orderInfo, orderDetail, null);
            tktTradeBarcodeBiz.save(tktTradeBarcode);
        }
        // Records a pending operation due 30 minutes after the order's creation time; an order
        // created at 10:00 gives 10:30.
        saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, 30));
        //增加销量
        routeInfoBiz.updateSalesNum(plan.getRouteId(), preOrderProductDTO.getTotalAmount());
        //存在推广码时，发送订单号消息
        String promoteCode = orderDetails.get(0).getPromoteCode();
        if (!"".equals(promoteCode) && null != promoteCode) {
            // One message per order, carrying its order number.
            redisHelper.send("orderNo", orderDetails.get(0).getOrderNo());
        }

        return orderInfo;
    }


    /**
     * Stock restore and sync records commit or roll back together.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        Boolean isRefund = false;
        isRefund = doRefundRoute(refundOrderSecondDto.getOrderRefundDetails(), refundOrderSecondDto.getOrderRefund(), refundOrderSecondDto.getOrderInfo());
        // Sync records are written only when the refund came from the ZYB platform.
        if (refundOrderSecondDto.getSyncPlatForm().equals(SyncPlatformEnum.ZYB.getKey())) {
            for (OrderRefundDetail orderRefundDetail : refundOrderSecondDto.getOrderRefundDetails()) {
                // The order is reloaded by each refund detail's order number.
                OrderInfo orderInfo = orderInfoBiz.getByOrderNo(orderRefundDetail.getOrderNo());
                //同步订单
                OrderSync sync = new OrderSync();
                sync.setOrderId(orderInfo.getId());
                sync.setOrderNo(orderInfo.getOrderNo());
                sync.setOrderDetailNo(orderRefundDetail.getOrderDetailNo());
                sync.setSyncTime(new Date());
                // Each sync row starts with status "0", sync type "2" and a send count of zero.
                sync.setStatus("0");
                sync.setSyncType("2");//退单
                sync.setSendNum(0L);
                sync.setBnsType(ProductEnum.Primary.ROUTE.value());
                sync.setSyncChannel(SyncPlatformEnum.ZYB.getKey());
                orderSyncBiz.insert(sync);
            }
        }
        return isRefund;
    }

    /**
     * Each refund detail is applied to its order detail in turn, and then the refund as a whole is
     * updated once.
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean doRefundRoute(List<OrderRefundDetail> orderRefundDetails, OrderRefund orderRefund, OrderInfo orderInfo) {
        //1.OrderDetail中退款数量增加
        //2.OrderDetail金额变少
        orderRefundDetails.forEach(orderRefundDetail -> {
            OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());
            // The refund count changes the detail's amounts in memory; the next line persists
            // them.
            orderRefundBiz.changeAmountByRefund(orderDetail, orderRefundDetail.getRefundNum());
            orderDetailBiz.update(orderDetail);
            //按modelCode查找线路计划并回补库存
            RoutePlan plan = routePlanBiz.getByModelCode(orderDetail.getModelCode());
            // The range runs from the detail's start date to its end date, so the refunded count is
            // added back to every day's stock that was taken at order time.
            routeDailyStockBiz.updateRouteDailyStock(plan.getRouteId(), orderDetail.getStartDate(), orderDetail.getEndDate(),
                    orderRefundDetail.getRefundNum());
        });
        //更新退单状态
        orderRefundBiz.updateOrderRefund(orderRefund, RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(), RefundStatusEnum.REFUND_MONEY_WAIT.getKey(), orderRefundDetails);
        //3.退单后续处理
        orderRefundBiz.doSomethingAfterRefunded(orderInfo);
        //4.退款日志
        orderOptLogBiz.saveOrderOptLogNew("退单成功,待退款。", orderInfo, null,
                String.format("主单号:%s,退单号：%s,退单数量:%d", orderInfo.getOrderNo(), orderRefund.getRefundNo(), orderRefund.getRefundNum()),
                orderInfo.getBuyerId(), true);
        // Always returns true; any failure comes out as an exception and rolls the transaction
        // back.
        return true;
    }

}
