/*
 * Places and refunds shop merchandise orders. saveOrder checks the delivery parameters, then walks
 * each pre-order detail: it checks that the product is listed and sold on the buyer's channel,
 * draws down stock, prices the detail and builds its OrderDetail. It then saves the order, its
 * details, goods rows and logs, sets a payment deadline and, if the shop has one, registers
 * platform sync. The orderDetails, postages and shopMdses lists are filled in the same order in
 * the first loop, and the save loop reads them by that shared index. refundOrder allows a refund
 * only when no goods have shipped, the order has no sync platform and no audit is needed, and then
 * hands off to doRefundShop, which reverses the stock and amount changes.
 */
package com.belvenix.order.handler.b2c;

import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.SendStatusEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SendTypeEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.OrderExtendsParamDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderGoods;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.ShopOrderHandler;
import com.belvenix.product.shop.entity.ShopInfo;
import com.belvenix.product.shop.entity.ShopMdse;
import com.belvenix.product.shop.entity.WebShopMdse;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.ObjectUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Shop order handler for the B2C channel; the biz services and helpers it calls come from
 * ShopOrderHandler.
 */
@Component
public class B2CShopOrderHandler extends ShopOrderHandler {


    /**
     * paramExtension[0] is the send type. For express the array holds four entries: the city code
     * used for postage, the area code and the street address follow. For self-pickup it holds two,
     * and the second is the pickup location. A send type matching neither key passes both length
     * checks and takes the pickup branch when the address is built.
     */
    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        if (preOrderManDTO.getParamExtension() == null) {
            throw new BusinessException("商品请选择自提或快递");
        }
        if (SendTypeEnum.EXPRESS.getKey().equals(preOrderManDTO.getParamExtension()[0]) && preOrderManDTO.getParamExtension().length != 4) {
            throw new BusinessException("商品快递参数传递错误");
        }
        if (SendTypeEnum.DELIVER.getKey().equals(preOrderManDTO.getParamExtension()[0]) && preOrderManDTO.getParamExtension().length != 2) {
            throw new BusinessException("商品自提参数传递错误");
        }
        Date startDate;
        Date endDate;
        BigDecimal stockPrice;
        // totalPrice sums unit price times amount over all details and then adds postage.
        // settleSum sums the product settle price times amount.
        BigDecimal totalPrice = BigDecimal.ZERO;
        BigDecimal settleSum = BigDecimal.ZERO;
        BigDecimal postage = BigDecimal.ZERO;
        ShopMdse shopMdse = null;
        BigDecimal detailPostage;
        StringBuffer info = new StringBuffer();
        List<OrderDetail> orderDetails = new ArrayList<>();
        // postages gets one entry per detail only in express mode, so it stays empty for pickup.
        List<BigDecimal> postages = new ArrayList<>();
        List<ShopMdse> shopMdses = new ArrayList<>();
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            try {
                startDate = DateUtil.parse(dto.getTravelStartDate());
                endDate = DateUtil.parse(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }
            Ratecode rateCode = ratecodeBiz.getByRateCode(dto.getRateCode());
            if (SendTypeEnum.EXPRESS.getKey().equals(preOrderManDTO.getParamExtension()[0])) {
                String areaCode = preOrderManDTO.getParamExtension()[1];
                AssertUtil.notNull(areaCode, "快递市级编码不能为空");
                // Postage is worked out per detail from the city code, model code and amount. For
                // example, two details costing 5 and 3 give postage 8, which is later added to
                // totalPrice.
                detailPostage = shopPostageBiz.computePostage(areaCode, rateCode.getModelCode(), dto.getAmount());
                postage = postage.add(detailPostage);
                postages.add(detailPostage);
            }
            // shopMdse is overwritten on each pass. After the loop it holds the last detail's
            // product, and the order title, coupon and sync lookup below all use it.
            shopMdse = (ShopMdse) productInfoFacade.getSecondByCode(rateCode.getModelCode(), ProductEnum.Second.MDSE.getValue());
            // The base product and its distributor web listing are checked separately, and either
            // one being disabled rejects the order.
            if (shopMdse.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("此商品已下架!");
            }
            WebShopMdse webShopMdse = (WebShopMdse) productInfoFacade.getWebProductByCode(rateCode.getModelCode(), rateCode.getRateCode(), preOrderManDTO.getDistributorCode(), ProductEnum.Primary.SHOP.getValue());
            if (webShopMdse.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("产品已经下架");
            }
            // This is a substring test on the lower-cased salesCanal string, looking for the
            // channel value that WayTypeEnum maps from wayType.
            if (!webShopMdse.getSalesCanal().toLowerCase().contains(WayTypeEnum.getValue(preOrderManDTO.getWayType()))) {
                throw new BusinessException("当前渠道无法购买。");
            }
            // Each alias gets a trailing comma, which is trimmed when the order title is built, so
            // "A,B," becomes "A,B".
            info.append(webShopMdse.getAliasName() + ",");
            //更新库存
            productDailyStockBiz.updateRatecodeStock(dto.getAmount(), rateCode.getRateCode(), startDate, endDate, null);
            //更新自营库存
            shopMdseBiz.updateStock(shopMdse.getModelCode(), 0L - dto.getAmount());
            List<ProductPrice> prices = productPriceBiz.listProductPrice(rateCode.getProductPriceCode(), startDate, endDate);
            // The first price row in the date range is used as the unit price. For amount 3 at
            // price 20, this detail adds 60 to totalPrice.
            stockPrice = prices.get(0).getPrice();
            totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(dto.getAmount())));
            //财务结算价
            settleSum = settleSum.add(shopMdse.getPriceSettle() == null ? BigDecimal.ZERO : shopMdse.getPriceSettle().multiply(new BigDecimal(dto.getAmount())));
            //商品子订单
            OrderDetail detail = orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(), rateCode);
            detail.setPrice(stockPrice).setModelId(shopMdse.getId()).setModelDependId(shopMdse.getShopId())
                    .setOrderInfo(shopMdse.getModelName()+"("+shopMdse.getShopName()+")").setOrderSum(stockPrice.multiply(new BigDecimal(dto.getAmount())));
            detail.setModelCode(shopMdse.getModelCode()).setModelType(ProductEnum.Second.MDSE.getValue());
            // 设置推广的员工编号
            String spreadCode = leaguerHelper.getSpreadCode(sysParamBiz.getParamValue(SysParamEnum.QYYX_CORP_CODE.getKey()));
            if (!StrUtil.isEmpty(spreadCode)) {
                detail.setPromoteCode(spreadCode);
            }
            orderDetails.add(detail);
            shopMdses.add(shopMdse);
            //商品单品销量增加
            webShopMdseBiz.updateSales(rateCode.getRateCode(), rateCode.getModelCode(), preOrderManDTO.getDistributorCode(), dto.getAmount());
        }
        String linkAddr;
        // In express mode the displayed address is the area name for the area code followed by the
        // street address. The city code is used only for postage.
        if (SendTypeEnum.EXPRESS.getKey().equals(preOrderManDTO.getParamExtension()[0])) {
            linkAddr = preOrderManDTO.getParamExtension()[3];
            String areaCode = preOrderManDTO.getParamExtension()[2];
            AssertUtil.notNull(areaCode, "快递区域编码不能为空");
            String areaAddr = areaBiz.getAreaByCode(areaCode);
            linkAddr = areaAddr + linkAddr;
        } else {
            linkAddr = preOrderManDTO.getParamExtension()[1];
            AssertUtil.notNull(linkAddr, "自提请选择自提地点");
        }
        //附加参数
        OrderExtendsParamDTO extendsParamDTO = new OrderExtendsParamDTO();
        extendsParamDTO.setSendType(SendTypeEnum.getValue(preOrderManDTO.getParamExtension()[0]));
        // The composed address goes onto the link-man DTO before that DTO reaches
        // getCommonOrderInfo.
        preOrderManDTO.getLinManDTO().setLinkAddr(linkAddr);
        totalPrice = totalPrice.add(postage);

        OrderInfo orderInfo = orderFactory.getCommonOrderInfo(preOrderProductDTO, preOrderManDTO, payOrderDO, totalPrice, settleSum);
        // The title is the last detail's shop name with all alias names in parentheses, for
        // example "Shop(A,B)".
        orderInfo.setOrderInfo(shopMdse.getShopName()+"("+info.substring(0,info.length()-1)+")").setTeamType(OrderTeamTypeEnum.COMMON.getKey());

        // 设置确认状态
        if (preOrderProductDTO.getConfirmStatus() != null) {
            orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
        }

        // 优惠券处理
        if (StringUtils.isNotBlank(preOrderProductDTO.getCouponCode()) && StringUtils.isNotBlank(preOrderProductDTO.getCouponCheckCode())) {
            couponDetailBiz.useCoupon(orderInfo.getOrderNo(), ProductEnum.Primary.SHOP.getValue(),
                    shopMdse.getModelCode(), orderInfo.getOrderSum(),
                    preOrderProductDTO.getCouponCode(), preOrderProductDTO.getCouponCheckCode());
        }

        // 保存订单
        orderInfo = orderInfoBiz.save(orderInfo);
        // i is the shared index into orderDetails, postages and shopMdses. It also seeds the
        // sub-order number, so details are numbered in the order they were submitted.
        int i = 0;
        for (OrderDetail orderDetail : orderDetails) {
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            orderDetailBiz.insert(orderDetail);
            // In pickup mode postages is empty, so null postage is passed.
            saveOrderGoods(orderDetail, preOrderManDTO.getParamExtension()[0], postages.size() <= 0 ? null : postages.get(i));
            saveOrderGoodsModel(shopMdses.get(i), orderDetail);
            i++;
            saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
        }
        // The payment deadline is the creation time plus the "ticketPayOverDue" parameter in
        // minutes; for example, 30 turns a 10:00 order into a 10:30 deadline. A non-numeric
        // parameter throws NumberFormatException.
        saveOrderOperate(orderInfo.getOrderNo(), "0",
                DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, (new Integer(sysParamBiz.getParamValue("ticketPayOverDue")))));

        //订单对接其他平台
        ShopInfo shopInfo = (ShopInfo) productInfoFacade.getPrimaryById(shopMdse.getShopId(), ProductEnum.Primary.SHOP.getValue());
        // Sync is registered only when the shop's platform is non-null, non-empty and, after
        // upper-casing, differs from the NO_SYNC key.
        if (ObjectUtil.isNotNull(shopInfo.getSyncPlatform()) && !shopInfo.getSyncPlatform().isEmpty() && !StringUtils.equals(shopInfo.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey())) {
            insertOrderSync(orderInfo, shopInfo.getSyncPlatform(), orderInfo.getOrderType());
        }
        return orderInfo;
    }

    /**
     * Returns true only when doRefundShop runs. An order that needs audit returns false without
     * changes, and a synced order throws.
     */
    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        OrderGoods orderGoods = new OrderGoods();
        orderGoods.setOrderNo(refundOrderSecondDto.getOrderInfo().getOrderNo());
        List<OrderGoods> orderGoodsList = orderGoodsBiz.list(orderGoods);
        if (CollectionUtil.isEmpty(orderGoodsList)) {
            throw new BusinessException("订单明细为空!");
        }
        // A single goods row that is not in DELIVER_NO status blocks the refund of the whole
        // order.
        orderGoodsList.forEach(t -> {
            if (!SendStatusEnum.DELIVER_NO.getKey().equals(t.getStatus())) {
                throw new BusinessException("商品已发货!");
            }
        });
        Boolean isRefund = false;
        if (refundOrderSecondDto.getSyncPlatForm().equals(SyncPlatformEnum.NO_SYNC.getKey())) {
            if (!refundOrderSecondDto.getIsAudit()) {
                isRefund = doRefundShop(refundOrderSecondDto.getOrderRefundDetails(), refundOrderSecondDto.getOrderRefund(), refundOrderSecondDto.getOrderInfo());
            }
        } else {
            throw new BusinessException(String.format("对接了%s平台的暂时不支持退单", SyncPlatformEnum.getValue(refundOrderSecondDto.getSyncPlatForm())));
        }
        return isRefund;
    }

    /**
     * Each refund detail reloads its order detail by number, reduces the detail's amounts,
     * persists it and restores stock. After all details are done, the refund status is updated,
     * the after-refund hook runs, sync records are removed and a log entry is written. The method
     * returns true whenever it completes without an exception.
     */
    public Boolean doRefundShop(List<OrderRefundDetail> orderRefundDetails, OrderRefund orderRefund, OrderInfo orderInfo) {
        //修改订单明细的数量
        orderRefundDetails.forEach(orderRefundDetail -> {
            OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());
            //1、修改子订单
            orderRefundBiz.changeAmountByRefund(orderDetail, orderRefundDetail.getRefundNum());
            orderDetailBiz.update(orderDetail);
            //2、修改库存信息
            productDailyStockBiz.updateRatecodeStock(0L - orderRefundDetail.getRefundNum(), orderDetail.getRateCode(), orderDetail.getStartDate(), orderDetail.getEndDate(), null);
            //修改商城库存
            shopMdseBiz.updateStock(orderDetail.getModelCode(), orderRefundDetail.getRefundNum());
        });
        // The refund moves to ticket-refunded, and the money side is set to waiting, because
        // payment is returned later.
        orderRefundBiz.updateOrderRefund(orderRefund, RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(), RefundStatusEnum.REFUND_MONEY_WAIT.getKey(), orderRefundDetails);
        orderRefundBiz.doSomethingAfterRefunded(orderInfo);
        orderRefundBiz.delOrderSync(orderInfo.getOrderNo());
        //生成退单退款日志
        orderOptLogBiz.saveOrderOptLogNew("退单成功,待退款。", orderInfo, null, String.format("主单号:%s,退单号：%s,退单数量:%d",
                orderInfo.getOrderNo(), orderRefund.getRefundNo(), orderRefund.getRefundNum()), orderInfo.getBuyerId(), true);
        return true;
    }
}
