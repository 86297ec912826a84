/*
 * Builds and saves a supplier-backend order for car products from a pre-order request. saveOrder
 * goes through each requested line and, for each one, resolves its rate code and car, deducts
 * daily rate-code stock, prices the line from the first returned sale price, and adds to the sale
 * and settlement totals. The order details are kept in memory until the loop ends. The order
 * header is created only after the loop, because each detail needs the header's generated order
 * number and id. The details are then inserted with their car business and usage records and an
 * operation log, a payment record with a 30-minute deadline is saved, and a sync row is queued
 * when the car company names a sync platform.
 */
package com.belvenix.order.handler.b2b;

import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.CarOrderHandler;
import com.belvenix.product.car.entity.CarCompany;
import com.belvenix.product.car.entity.CarInfo;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.ObjectUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 供应商后台普通车订单处理类
 */
@Component
public class B2BCarOrderHandler extends CarOrderHandler {

    private static final Logger log = LoggerFactory.getLogger(B2BCarOrderHandler.class);


    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {

        // The totals start at zero and grow by one term per line. For example, lines with amounts
        // 2 and 1 at prices 100 and 80 give totalPrice 2×100 + 1×80 = 280.
        BigDecimal totalPrice = BigDecimal.ZERO;
        OnlineUser onlineUser = userContext.getOnlineUser();
        BigDecimal settleSum = BigDecimal.ZERO;
        CarInfo carInfo = null;
        // Collects "modelName," for each line. The header label at 109 removes the trailing comma
        // with substring(0, length - 1), so "A,B," becomes "A,B".
        StringBuffer info = new StringBuffer();
        List<OrderDetail> orderDetails = new ArrayList<>();
        List<CarInfo> carInfos = new ArrayList<>();

        // Stock for earlier lines has already been deducted by the time a later line throws,
        // whether on a date parse error, a disabled car or a non-positive amount.
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            Date startDate = null;
            Date endDate = null;
            try {
                startDate = DateUtil.parse(dto.getTravelStartDate());
                endDate = DateUtil.parse(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }

            Ratecode rateCode = ratecodeBiz.getByRateCode(dto.getRateCode());
            // carInfo is overwritten on every pass. After the loop it holds the last line's car,
            // whose company name and company id label the header and select the CarCompany used
            // for the sync check.
            carInfo = (CarInfo) productInfoFacade.getSecondByCode(rateCode.getModelCode(), ProductEnum.Second.CAR.getValue());
            if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(carInfo.getEnabled())) {
                throw new BusinessException("此车辆已下架!");
            }
            info.append(carInfo.getModelName() + ",");
            // Zero and negative amounts are rejected.
            if (dto.getAmount() <= 0) {
                throw new BusinessException("无效的购买数量");
            }
            // 更新日库存
            productDailyStockBiz.updateRatecodeStock(dto.getAmount(), rateCode.getRateCode(), startDate, endDate, null);

            // 查询销售价
            List<ProductPrice> prices = productPriceBiz.listProductPrice(rateCode.getProductPriceCode(), startDate, endDate);
            // 多个价格,取第一个
            BigDecimal stockPrice = prices.get(0).getPrice();

            // 计算销售总价
            totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(dto.getAmount())));
            // The settlement side uses the car's own priceSettle, read as zero when null, times
            // the amount. It does not depend on dates. For example, priceSettle 60 with amount 2
            // adds 120.
            settleSum = settleSum.add((carInfo.getPriceSettle() == null ? BigDecimal.ZERO : carInfo.getPriceSettle()).multiply(new BigDecimal(dto.getAmount())));

            /**
             * 处理订单明细信息
             */
            OrderDetail detail = orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(), rateCode);
            // The line sum stockPrice × amount is the same figure that was added to totalPrice, so
            // the detail sums add up to the header total.
            detail
                    .setPrice(stockPrice)
                    .setModelId(carInfo.getId())
                    .setModelDependId(carInfo.getCompanyId())
                    .setOrderInfo(carInfo.getModelName() + "(" + carInfo.getCompanyName() + ")")
                    .setOrderSum(stockPrice.multiply(new BigDecimal(dto.getAmount())))
                    .setModelType(ProductEnum.Second.CAR.getValue());
            detail.setModelCode(carInfo.getModelCode());
            orderDetails.add(detail);
            carInfos.add(carInfo);
        }

        /**
         * 处理订单信息
         */
        OrderInfo orderInfo = orderFactory.getCommonOrderInfoB(preOrderProductDTO, preOrderManDTO, payOrderDO, totalPrice, settleSum, onlineUser);
        // The header label has the form "Company(ModelA,ModelB)", using the last car's company for
        // every line.
        orderInfo.setOrderNo(orderFactory.generateOrderNo())
                .setOrderInfo(carInfo.getCompanyName() + "(" + info.substring(0, info.length() - 1) + ")").setTeamType(OrderTeamTypeEnum.COMMON.getKey());
        // The request's confirm status replaces the factory default only when it is supplied.
        if (preOrderProductDTO.getConfirmStatus() != null) {
            orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
        }

        // The company is fetched before the header is saved, and is used only for the sync
        // decision at the end.
        CarCompany carCompany = (CarCompany) productInfoFacade.getPrimaryById(carInfo.getCompanyId(), ProductEnum.Primary.COMPANY.getValue());
        orderInfo = orderInfoBiz.save(orderInfo);

        /**
         * 保存订单明细信息
         */
        int i = 0;
        // i is both the sub-order index and the index into carInfos, which is filled in the same
        // order as orderDetails. It is incremented only after saveOrderCarModel, so the first
        // detail pairs with carInfos.get(0) and sub-number index 0.
        for (OrderDetail orderDetail : orderDetails) {
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            orderDetailBiz.insert(orderDetail);

            //保存车辆业务信息
            saveOrderCar(orderDetail);
            // 保存车辆使用信息
            saveOrderCarModel(carInfos.get(i), orderDetail);
            i++;
            // 保存操作日志
            saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
        }

        /**
         * 保存订单支付记录
         */
        saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, 30));

        //插入同步表
        if (ObjectUtil.isNotNull(carCompany.getSyncPlatform())
                && !"".equals(carCompany.getSyncPlatform())
                && !StringUtils.equals(carCompany.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey())) {
            // The sync row is queued only when the company's syncPlatform is non-null, not empty,
            // and, once upper-cased, not equal to the NO_SYNC key.
            insertOrderSync(orderInfo, carCompany.getSyncPlatform(), orderInfo.getOrderType());
        }

        return orderInfo;
    }

    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        return null;
    }
}
