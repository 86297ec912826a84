/*
 * Creates and refunds business-to-consumer dining orders, using the rate-code, product, stock,
 * price, order-factory and persistence collaborators inherited from EateryOrderHandler. saveOrder
 * works in two phases: a loop checks each requested item (dates, product and distributor status,
 * sales channel, quantity), deducts stock, prices it and builds an unsaved OrderDetail; only then
 * is the OrderInfo saved, so each detail can take the saved order's number and id. refundOrder
 * accepts only orders whose sync platform is the no-sync key and that need no audit. It hands
 * those to doRefundEatery, which returns stock by passing negated quantities to the same stock
 * methods saveOrder used.
 */
package com.belvenix.order.handler.b2c;

import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.EateryOrderHandler;
import com.belvenix.product.repast.entity.EateryInfo;
import com.belvenix.product.repast.entity.EateryRepast;
import com.belvenix.product.repast.entity.WebEateryRepast;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.ObjectUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class B2CEateryOrderHandler extends EateryOrderHandler {

    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO,PayOrderDO payOrderDO){
        /** 订单总额 */
        BigDecimal totalPrice = BigDecimal.ZERO;
        /** 结算价格 */
        BigDecimal settleSum = BigDecimal.ZERO;
        /** 餐饮产品  */
        EateryRepast eateryRepast=null;
        /** 票名称 */
        StringBuffer info = new StringBuffer();
        /*********************************商品订单明细***************************************/
        /** 订单明细 */
        List<OrderDetail> orderDetails = new ArrayList<>();


        // Every item is validated and its stock deducted before any order row exists; a
        // BusinessException from any item ends the method before the order is saved.
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            Date startDate,endDate;
            // Both dates share one try, so a parse failure in either surfaces as the same business
            // error rather than a raw parser exception.
            try {
                startDate = DateUtil.parse(dto.getTravelStartDate());
                endDate = DateUtil.parse(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }
            /** 商品rateCode */
            Ratecode rateCode = ratecodeBiz.getByRateCode(dto.getRateCode());
            /** 餐饮产品 */
            eateryRepast =  (EateryRepast) productInfoFacade.getSecondByCode(rateCode.getModelCode(), ProductEnum.Second.REPAST.getValue());
            if (eateryRepast.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())){
                throw new BusinessException("此门票已下架!");
            }
            //获取维度信息
            WebEateryRepast webEateryRepast = (WebEateryRepast) productInfoFacade.getWebProductByCode(rateCode.getModelCode(),rateCode.getRateCode(),preOrderManDTO.getDistributorCode(),ProductEnum.Primary.EATERY.getValue());
            if(webEateryRepast.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())){
                throw new BusinessException("产品已经下架");
            }
            // The channel check is a substring match: the way type's value must appear anywhere in
            // the lower-cased sales-channel string.
            if (!webEateryRepast.getSalesCanal().toLowerCase().contains(WayTypeEnum.getValue(preOrderManDTO.getWayType()))) {
                throw new BusinessException("当前渠道无法购买。");
            }
            // Each alias gets a trailing comma, which the order title later strips; aliases A and
            // B give "A,B".
            info.append(webEateryRepast.getAliasName() + ",");
            /** 校验商品数量 */
            if (dto.getAmount() <= 0) {
                throw new BusinessException("无效的购买数量");
            }
            /** 修改产品库存数 & 日库存关联库存数*/
            productDailyStockBiz.updateRatecodeStock(dto.getAmount(), rateCode.getRateCode(), startDate, endDate, null);
            productDailyStockBiz.updateProductStock(dto.getAmount(), rateCode.getModelCode(), startDate, endDate, null);

            /** 获取日库存价格 */
            List<ProductPrice> prices = productPriceBiz.listProductPrice(rateCode.getProductPriceCode(), startDate, endDate);
            // Only the first price in the range is used as the unit price; a first price of 30
            // with amount 2 adds 60 to totalPrice and sets orderSum to 60.
            BigDecimal stockPrice = prices.get(0).getPrice();
            totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(dto.getAmount())));
            // Settlement uses the product's settle price rather than the daily price, and a
            // missing settle price adds zero instead of failing.
            settleSum = settleSum.add(eateryRepast.getPriceSettle() == null ? BigDecimal.ZERO : eateryRepast.getPriceSettle().multiply(new BigDecimal(dto.getAmount())));


            /** 生成订单明细 */
            OrderDetail orderDetail = orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(),
                    rateCode);
            //主子关系
            orderDetail.setPrice(stockPrice)
                    .setModelId(eateryRepast.getId())
                    .setModelDependId(eateryRepast.getEateryId())
                    .setOrderInfo(eateryRepast.getModelName() + "(" + webEateryRepast.getAliasName() + ")")
                    .setOrderSum(stockPrice.multiply(new BigDecimal(dto.getAmount())))
                    .setModelType(ProductEnum.Second.TICKET.getValue());
            orderDetail.setModelCode(eateryRepast.getModelCode());
            /** 设置企业优选代码 */
            String spreadCode = leaguerHelper.getSpreadCode(sysParamBiz.getParamValue(SysParamEnum.QYYX_CORP_CODE.getKey()));
            if (!StrUtil.isEmpty(spreadCode)) {
                orderDetail.setPromoteCode(spreadCode);
            }
            orderDetails.add(orderDetail);
        }

        /*****************************************公共参数获取****************************************/
        OrderInfo orderInfo = orderFactory.getCommonOrderInfo(preOrderProductDTO,preOrderManDTO,payOrderDO,totalPrice,settleSum);
        // The title combines the last item's model name with every alias in brackets, for example
        // "Name(A,B)".
        orderInfo.setOrderInfo(eateryRepast.getModelName() + "(" + info.substring(0, info.length() - 1) + ")")
                .setTeamType(OrderTeamTypeEnum.COMMON.getKey());
        if (preOrderProductDTO.getConfirmStatus() != null) {
            orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
        }

        // Fetched here, before the save, because its sync platform decides after the save whether
        // a sync record is written.
        EateryInfo eateryInfo = (EateryInfo)productInfoFacade.getPrimaryById(eateryRepast.getEateryId(),ProductEnum.Primary.EATERY.getValue());
        /** 保存订单 */
        orderInfo = orderInfoBiz.save(orderInfo);
        // i numbers sub-orders from 0 in list order and is passed with the order number to
        // CodeUtil.createSubOrderNo.
        int i = 0;
        for (OrderDetail orderDetail : orderDetails) {
            // Order number and id exist only once orderInfoBiz.save has run, which is why details
            // are inserted here and not in the first loop.
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            // The detail is inserted before the repast and ticket rows derived from it are saved.
            orderDetailBiz.insert(orderDetail);
            /** 插入用餐明细 */
            saveOrderRepast(orderDetail);
            /** 插入普通票明细 */
            saveOrderTicketModel(null,orderDetail.getStartDate(),false,orderDetail);
            i++;
            /** 保存订单操作日志 */
            saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
        }
        /** 保存订单超时时间 */
        saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(sysParamBiz.getParamValue("ticketPayOverDue"))));
        /** 对接了第三方平台时插入订单同步记录 */
        if(ObjectUtil.isNotNull(eateryInfo.getSyncPlatform()) && !eateryInfo.getSyncPlatform().isEmpty() && !StringUtils.equals(eateryInfo.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey())){
            // The payment timeout saved just above is the creation time plus the ticketPayOverDue
            // parameter in minutes. A sync record is written only when the eatery's platform is
            // non-null, non-empty and, ignoring case, not the no-sync key.
            insertOrderSync(orderInfo,eateryInfo.getSyncPlatform(),orderInfo.getOrderType());
        }
        // The DTO's total amount is credited entirely to the last item's product.
        eateryRepastBiz.updateSales(eateryRepast.getId(), preOrderProductDTO.getTotalAmount());

        return orderInfo;
    }

    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        // Stays false when an audit is required, so such refunds return false and change nothing
        // here.
        Boolean isRefund = false;
        /**目前只支持不同步的退单**/
        if(refundOrderSecondDto.getSyncPlatForm().equals(SyncPlatformEnum.NO_SYNC.getKey())){
            /**不需要审核 正常退款**/
            if(refundOrderSecondDto.getIsAudit()==false){
                isRefund = doRefundEatery(refundOrderSecondDto.getOrderRefundDetails(), refundOrderSecondDto.getOrderRefund(),refundOrderSecondDto.getOrderInfo());
            }

            return isRefund;
        }else{
            // Any other platform is rejected, with its display name in the message.
            throw new BusinessException(String.format("对接了%s平台的暂时不支持退单",SyncPlatformEnum.getValue(refundOrderSecondDto.getSyncPlatForm())));
        }
    }

    /**
     * 正常类型退款 拆单剩余未用的数量
     *
     * @param orderRefundDetails
     * @param orderRefund
     */
    public Boolean doRefundEatery(List<OrderRefundDetail> orderRefundDetails, OrderRefund orderRefund, OrderInfo orderInfo) {
        // For each refund line, the detail is looked up by its number, its counts are adjusted by
        // the refund quantity through changeAmountByRefund, and it is then written back.
        for (OrderRefundDetail orderRefundDetail : orderRefundDetails) {
            /** 修改退票后的订单详情的使用数量 */
            OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());
            orderRefundBiz.changeAmountByRefund(orderDetail, orderRefundDetail.getRefundNum());
            orderDetailBiz.update(orderDetail);

            /** 归还产品库存数 & 日库存关联库存数 */
            productDailyStockBiz.updateRatecodeStock(0 - orderRefundDetail.getRefundNum(), orderDetail.getRateCode(), orderDetail.getStartDate(),
                    orderDetail.getEndDate(), null);
            // Negating the quantity reverses saveOrder's deductions over the detail's own dates;
            // refunding 2 passes -2 to both stock methods.
            productDailyStockBiz.updateProductStock(0 - orderRefundDetail.getRefundNum(), orderDetail.getModelCode(), orderDetail.getStartDate(),
                    orderDetail.getEndDate(), null);
        }
        // Runs once after all lines: the refund is marked ticket-refunded with money still
        // pending.
        orderRefundBiz.updateOrderRefund(orderRefund, RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(), RefundStatusEnum.REFUND_MONEY_WAIT.getKey(),
                orderRefundDetails);
        /** 执行成功相关操作 */
        orderRefundBiz.doSomethingAfterRefunded(orderInfo);
        /** 删除订单同步数据 */
        orderRefundBiz.delOrderSync(orderInfo.getOrderNo());
        // The log entry records the main order number, the refund number and the refund's total
        // quantity.
        orderOptLogBiz.saveOrderOptLogNew("退单成功,待退款。", orderInfo,
                null, String.format("主单号:%s,退单号：%s,退单数量:%d", orderInfo.getOrderNo(), orderRefund.getRefundNo(), orderRefund.getRefundNum()),
                orderInfo.getBuyerId(), true);
        // No path in this method returns false.
        return true;
    }



}
