/*
 * Creates and refunds business-to-consumer guide-product orders, using collaborators inherited
 * from GoodsGuideOrderHandler. saveOrder first loops over the requested items: it checks dates,
 * enabled flag, sales channel and quantity, deducts rate-code and product stock, prices each item
 * from its first daily price and builds an unsaved OrderDetail. It then builds the OrderInfo,
 * applies an optional coupon, saves the order and inserts each detail with the saved order's
 * number and id. refundOrder checks no sync platform; it calls doRefundGoodsGuide only when no
 * audit is required.
 */
package com.belvenix.order.handler.b2c;

import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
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
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.GoodsGuideOrderHandler;
import com.belvenix.product.goodsguide.biz.GoodsGuideBiz;
import com.belvenix.product.goodsguide.entity.GoodsGuide;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class B2CGoodsGuideOrderHandler extends GoodsGuideOrderHandler {
    /**
     * Used only to add the order's total amount to the guide's sales after saving.
     */
    @Autowired
    private GoodsGuideBiz goodsGuideBiz;
    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO,PayOrderDO payOrderDO) {
        /** 订单总额 */
        BigDecimal totalPrice = BigDecimal.ZERO;
        /** 结算价格 */
        BigDecimal settleSum = BigDecimal.ZERO;
        /** 导览产品  */
        GoodsGuide goodsGuide=null;
        /** 单据名称 */
        StringBuffer info = new StringBuffer();
        /*********************************商品订单明细***************************************/
        /** 订单明细 */
        List<OrderDetail> orderDetails = new ArrayList<>();
        // Each item is validated and its stock deducted before the order is saved; a
        // BusinessException from any item ends the method before any order row is written.
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            Date startDate,endDate;
            try {
                startDate = DateUtil.parse(dto.getTravelStartDate());
                endDate = DateUtil.parse(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }
            /** 商品rateCode */
            Ratecode rateCode = ratecodeBiz.getByRateCode(dto.getRateCode());
            /** 导览产品 */
            goodsGuide =  (GoodsGuide) productInfoFacade.getPrimaryByCode(rateCode.getModelCode(), ProductEnum.Primary.GUIDE.getValue());
            // A guide is read as a primary product, so its enabled flag, sales channels and alias
            // come from the product itself rather than a distributor view.
            if (goodsGuide.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())){
                throw new BusinessException("此门票已下架!");
            }

            // Substring match: the way type's value must appear anywhere in the lower-cased
            // channel string.
            if (!goodsGuide.getSalesCanal().toLowerCase().contains(WayTypeEnum.getValue(preOrderManDTO.getWayType()))) {
                throw new BusinessException("当前渠道无法购买。");
            }
            // Aliases are joined with trailing commas; the title drops the last one, so A and B
            // give "A,B".
            info.append(goodsGuide.getAliasName() + ",");
            /** 校验商品数量 */
            if (dto.getAmount() <= 0) {
                throw new BusinessException("无效的购买数量");
            }
            /** 修改产品库存数 & 日库存关联库存数*/
            productDailyStockBiz.updateRatecodeStock(dto.getAmount(), rateCode.getRateCode(), startDate, endDate, null);
            // Deducted at both rate-code level and guide model-code level for the same range.
            productDailyStockBiz.updateProductStock(dto.getAmount(), goodsGuide.getModelCode(), startDate, endDate, null);
            /** 获取日库存价格 */
            List<ProductPrice> prices = productPriceBiz.listProductPrice(rateCode.getProductPriceCode(), startDate, endDate);
            // The first price in the range is the unit price; 25 with amount 3 adds 75 to
            // totalPrice and orderSum.
            BigDecimal stockPrice = prices.get(0).getPrice();
            totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(dto.getAmount())));
            // The settlement total uses the guide's own price, or zero if it has none.
            settleSum = settleSum.add(goodsGuide.getPrice() == null ? BigDecimal.ZERO : goodsGuide.getPrice().multiply(new BigDecimal(dto.getAmount())));
            /** 生成订单明细 */
            OrderDetail orderDetail = orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(),
                    rateCode);
            //主子关系
            orderDetail.setPrice(stockPrice)
                    .setModelId(goodsGuide.getId())
                    .setModelDependId(null)
                    .setOrderInfo(goodsGuide.getModelName())
                    .setOrderSum(stockPrice.multiply(new BigDecimal(dto.getAmount())));
            // Model type is the primary guide type, and the dependent model id was left null
            // above.
            orderDetail.setModelCode(goodsGuide.getModelCode())
                    .setModelType(ProductEnum.Primary.GUIDE.getValue());
            /** 设置企业优选代码 */
            String spreadCode = leaguerHelper.getSpreadCode(sysParamBiz.getParamValue(SysParamEnum.QYYX_CORP_CODE.getKey()));
            if (!StrUtil.isEmpty(spreadCode)) {
                orderDetail.setPromoteCode(spreadCode);
            }
            orderDetails.add(orderDetail);
        }

        /*****************************************公共参数获取****************************************/
        OrderInfo orderInfo = orderFactory.getCommonOrderInfo(preOrderProductDTO,preOrderManDTO,payOrderDO,totalPrice,settleSum);
        // Uses the last item's guide name, since goodsGuide holds the last product read in the
        // loop.
        orderInfo.setOrderInfo(goodsGuide.getModelName() + "(" + info.substring(0, info.length() - 1) + ")")
                .setTeamType(OrderTeamTypeEnum.COMMON.getKey());
        if (preOrderProductDTO.getConfirmStatus() != null) {
            orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
        }
        /** 使用商城优惠券*/
        if (StringUtils.isNotBlank(preOrderProductDTO.getCouponCode()) && StringUtils.isNotBlank(preOrderProductDTO.getCouponCheckCode()))
        {
            // Applied only when both coupon code and check code are non-blank; it runs before the
            // save, using the unsaved order's number and sum.
            couponDetailBiz.useCoupon(orderInfo.getOrderNo(), ProductEnum.Primary.GUIDE.getValue(), goodsGuide.getModelCode(), orderInfo.getOrderSum(), preOrderProductDTO.getCouponCode(), preOrderProductDTO.getCouponCheckCode());
        }

        /** 保存订单 */
        orderInfo = orderInfoBiz.save(orderInfo);
        // i numbers sub-orders from 0 in list order and is combined with the order number by
        // createSubOrderNo.
        int i = 0;
        for (OrderDetail orderDetail : orderDetails) {
            // Number and id come from the saved order, which is why details are inserted only
            // after orderInfoBiz.save.
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            orderDetailBiz.insert(orderDetail);
            /** 插入导览明细 */
            saveOrderGoodsGuideModel(orderDetail);
            i++;
            /** 保存订单操作日志 */
            saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
        }

        /** 保存订单超时时间 */
        saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(sysParamBiz.getParamValue("ticketPayOverDue"))));
        // The order's whole total amount is credited to the last item's guide.
        goodsGuideBiz.updateSales(goodsGuide.getId(), preOrderProductDTO.getTotalAmount());

        return orderInfo;
    }

    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        // Stays false when an audit is required, so such refunds return false and change nothing
        // here.
        Boolean isRefund = false;
            /**不需要审核 正常退款**/
            if(refundOrderSecondDto.getIsAudit()==false){
                isRefund = doRefundGoodsGuide(refundOrderSecondDto.getOrderRefundDetails(), refundOrderSecondDto.getOrderRefund(),refundOrderSecondDto.getOrderInfo());
            }
            return isRefund;


    }
}
