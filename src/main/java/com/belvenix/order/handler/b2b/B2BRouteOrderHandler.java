/*
 * Creates a B2B route order in one transaction that rolls back on any exception. The first loop
 * looks up each item's rate code and route plan and collects its real-name visitors. It then
 * reduces rate-code stock and, for day-based plans, plan stock, prices the item from the first
 * price row and builds an unsaved OrderDetail. The main order is saved with a newly generated
 * number, and each detail is numbered, inserted and given route records. The method then sets a
 * thirty-minute payment timeout, queues a sync when the route names a platform, and adds the total
 * amount to the route's sales. The route name, the route records and the route lookup all use the
 * last item's plan.
 */
package com.belvenix.order.handler.b2b;

import com.alibaba.druid.util.StringUtils;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.RouteOrderHandler;
import com.belvenix.product.route.biz.RoutePlanBiz;
import com.belvenix.product.route.entity.RouteInfo;
import com.belvenix.product.route.entity.RoutePlan;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.ObjectUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 线路-B2B创建订单
 */
@Component
public class B2BRouteOrderHandler extends RouteOrderHandler {

    @Autowired
    private RoutePlanBiz routePlanBiz;

    /**
     * 创建订单
     *
     * @param preOrderProductDTO 预下单产品映射
     * @param preOrderManDTO     预下单帮助类
     * @return 创建订单
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO,
        PayOrderDO payOrderDO ) {
        BigDecimal totalPrice = BigDecimal.ZERO;
        BigDecimal settleSum = BigDecimal.ZERO;
        RoutePlan plan=null;
        StringBuffer info=new StringBuffer();
        List<OrderDetail> orderDetails=new ArrayList<>();
        /**
         *构造 订单信息
         */
        List<List<RealNameDTO>> visitorList = new ArrayList<>();
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            Date startDate, endDate;
            try {
                // DateUtil.parse works out the format from the text, so both date-only and
                // date-time strings are accepted; any parse failure becomes a business error.
                startDate = DateUtil.parse(dto.getTravelStartDate());
                endDate = DateUtil.parse(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }
            Ratecode rateCode = ratecodeBiz.getByRateCode(dto.getRateCode());
            // Visitors are keyed by rate code. Whatever the map returns is added to visitorList
            // unchanged.
            if (preOrderManDTO.getRealNameMap() != null) {
                List<RealNameDTO> realNameDTOS = preOrderManDTO.getRealNameMap().get(rateCode.getRateCode());
                visitorList.add(realNameDTOS);
            }
           plan = productInfoFacade.getSecondByCode(rateCode.getModelCode(),
                ProductEnum.Second.PLAIN.getValue());
            // A disabled plan is refused before any stock changes for this item.
            if (StringUtils.equals(plan.getEnabled(), SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("票型未上架！");
            }
            info.append(plan.getModelName()+",");
            // Zero and negative amounts are refused. Because the method rolls back on
            // any exception, a later failure also undoes the stock updates made for earlier items.
            if (dto.getAmount() <= 0) {
                throw new BusinessException("无效的购买数量");
            }
            //更新 baseRatecode库存
            productDailyStockBiz.updateRatecodeStock(dto.getAmount(), rateCode.getRateCode(), startDate, endDate, null);
            //更新 productDailyStock库存
            if (StringUtils.equals(plan.getStockModel(), "day")) {
                // Plan stock is drawn only when the plan's stock model is "day"; rate-code stock
                // is drawn for every item.
                productDailyStockBiz.updateProductStock(dto.getAmount(), plan.getModelCode(), startDate, endDate, null);
            }
            List<ProductPrice> prices = productPriceBiz.listProductPrice(rateCode.getProductPriceCode(), startDate, endDate);
            // The item is priced from the first row of the range alone; an empty list makes get(0)
            // throw, which rolls back the whole order.
            BigDecimal stockPrice = prices.get(0).getPrice();

            totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(dto.getAmount())));

            // Settlement accumulates across items as the plan's settle price times the amount, and
            // a missing settle price counts as zero: 80 times 3 adds 240.
            settleSum = settleSum.add(
                plan.getPriceSettle() == null ? BigDecimal.ZERO : plan.getPriceSettle().multiply(new BigDecimal(dto.getAmount())));
            // 创建租赁订单模型(依各个对象而定)
            OrderDetail detail = orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(), rateCode);
            detail.setPrice(stockPrice)
                    .setModelId(plan.getId())
                    .setModelDependId(plan.getRouteId())
                    .setOrderInfo(plan.getModelName() + "(" + plan.getRouteName() + ")")
                    .setOrderSum(stockPrice.multiply(new BigDecimal(dto.getAmount())))
                    .setModelType(ProductEnum.Second.PLAIN.getValue());
            detail.setModelCode(plan.getModelCode());
            orderDetails.add(detail);

        }
        //创建主订单
        OrderInfo orderInfo = orderFactory
            .getCommonOrderInfo(preOrderProductDTO,preOrderManDTO,payOrderDO, totalPrice, settleSum);
        // The order number is generated here and replaces any number on the factory result; the
        // summary is the route name followed by the plan names, with the trailing comma removed.
        orderInfo.setOrderNo(orderFactory.generateOrderNo()).setOrderInfo(plan.getRouteName()+"("+info.substring(0,info.length()-1)+")")
                .setTeamType(OrderTeamTypeEnum.COMMON.getKey());
        orderInfo.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());//订单为未出票
         if(preOrderProductDTO.getConfirmStatus()!=null){
             orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
         }

        orderInfo = orderInfoBiz.save(orderInfo);
        int i=0;
        for (OrderDetail orderDetail:orderDetails) {
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            // The position i keeps each sub-order number distinct within the order.
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            orderDetailBiz.insert(orderDetail);
            //保存租赁订单模型
             saveOrderRoute(orderDetail);
             saveOrderRouteModel(null, orderDetail.getStartDate(), plan, orderDetail);
             i++;
            //订单操作日志
              saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());

        }


        // Unpaid orders time out a fixed thirty minutes after the order's creation time.
        saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, 30));

        RouteInfo routeInfo= productInfoFacade
            .getPrimaryById(plan.getRouteId(),ProductEnum.Primary.ROUTE.getValue());

        // Sync is skipped when the platform is null, empty or, upper-cased, the no-sync key.
        if(ObjectUtil.isNotNull(routeInfo.getSyncPlatform())&&!routeInfo.getSyncPlatform().isEmpty()&&
                            !StringUtils.equals(routeInfo.getSyncPlatform().toUpperCase(),SyncPlatformEnum.NO_SYNC.getKey())){
                    insertOrderSync(orderInfo,routeInfo.getSyncPlatform(),orderInfo.getOrderType());
           }
           //销量更新
        routeInfoBiz.updateSalesNum(plan.getRouteId(),preOrderProductDTO.getTotalAmount());

        return orderInfo;
    }

    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        return null;
    }
}
