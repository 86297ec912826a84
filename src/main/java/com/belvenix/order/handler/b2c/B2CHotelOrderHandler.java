/*
 * Turns a B2C hotel booking request into a saved order, and routes hotel refund requests by the
 * hotel's sync platform. saveOrder runs in two passes. First it validates each room line, deducts
 * stock, prices it and builds its detail. Then, once the order header is saved, it writes each
 * detail with its per-night hotel, settlement and price rows. The lists orderDetails and
 * hotelRooms are filled in step during the first pass and read by index in the second, so their
 * order must match.
 */
package com.belvenix.order.handler.b2c;

import com.belvenix.base.facade.ProductPriceFacade;
import com.belvenix.base.facade.RatecodeFacade;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.product.StockLockStatusEnums;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.HotelOrderHandler;
import com.belvenix.product.hotel.entity.HotelInfo;
import com.belvenix.product.hotel.entity.HotelRoom;
import com.belvenix.product.hotel.entity.WebHotelRoom;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUnit;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.lang.Assert;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.ObjectUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * B2C酒店处理类
 */
@Component
public class B2CHotelOrderHandler extends HotelOrderHandler {

    @Autowired
    private RatecodeFacade ratecodeFacade;

    /**
     * Supplies nightly price lists for a rate code's price code over a date range; both passes
     * depend on it.
     */
    @Autowired
    private ProductPriceFacade productPriceFacade;

    /**
     * Needs at least one detail DTO, because everything after the first loop reads hotelRoom and
     * strips the trailing comma from info. Those later steps (order name, coupon, hotel lookup,
     * sales count) use the room from the last detail line.
     */
    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        //orderInfo
        OrderInfo orderInfo;
        OrderDetail orderDetail;
        BigDecimal totalPrice = BigDecimal.ZERO;
        BigDecimal settleSum = BigDecimal.ZERO;
        HotelRoom hotelRoom = null;
        StringBuffer info = new StringBuffer();
        List<OrderDetail> orderDetails = new ArrayList<>();
        List<HotelRoom> hotelRooms = new ArrayList<>();
        List<Date> newDate = new ArrayList<>();
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            Date startDate;
            Date endDate;
            try {
                startDate = DateUtil.parseDate(dto.getTravelStartDate());
                endDate = DateUtil.parseDate(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }

            //扣除库存日期
            Date stockStartDate = startDate;
            // Stock and prices are per night, so the range ends the day before check-out. Check-in
            // on the 1st and check-out on the 3rd deducts and prices the 1st and the 2nd.
            Date stockEndDate = DateUtil.offsetDay(endDate, -1);
            Ratecode rateCode = ratecodeFacade.getByCode(dto.getRateCode());
            Assert.notNull(rateCode);
            // Equal or reversed dates are rejected here, which also keeps the later per-night
            // do-while from running past the end date.
            if (!startDate.before(endDate)) {
                throw new BusinessException("入住时间需在离店时间之后");
            }
            hotelRoom = productInfoFacade.getSecondByCode(rateCode.getModelCode(),
                    ProductEnum.Second.ROOM.getValue());
            // The base room and the distributor's web product are checked separately, so either
            // one being disabled blocks the sale.
            if (hotelRoom.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("此房型已下架!");
            }
            WebHotelRoom webHotelRoom = productInfoFacade.getWebProductByCode(
                    rateCode.getModelCode(),
                    rateCode.getRateCode(),
                    preOrderManDTO.getDistributorCode(),
                    ProductEnum.Primary.HOTEL.getValue()
            );
            if (webHotelRoom.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("产品已经下架");
            }

            //验证渠道无法购买
            if (!webHotelRoom.getSalesCanal().toLowerCase().contains(WayTypeEnum.getValue(preOrderManDTO.getWayType()))) {
                throw new BusinessException("当前渠道无法购买。");
            }

            // Collects one alias per line, each followed by a comma; the comma after the last
            // alias is cut off when the order name is built.
            info.append(webHotelRoom.getAliasName() + ",");
            // Zero and negative amounts are rejected before any stock is touched.
            if (dto.getAmount() <= 0L) {
                throw new BusinessException("无效的购买数量");
            }
            //更新剩余库存数量
            productDailyStockBiz.updateRatecodeStock(dto.getAmount(), rateCode.getRateCode(), stockStartDate, stockEndDate, null);
            productDailyStockBiz.updateProductStock(dto.getAmount(), hotelRoom.getModelCode(), stockStartDate, stockEndDate, null, StockLockStatusEnums.ORDER_SAVE);
            //获取产品价格
            List<ProductPrice> productPriceList = productPriceFacade.listProductPrice(rateCode.getProductPriceCode(), stockStartDate, stockEndDate);
            // Requires exactly one price per night. For the 1st to the 3rd, betweenDay gives 1,
            // plus 1 gives 2, so two price rows are needed.
            AssertUtil.isTrue(productPriceList.size() == DateUtil.betweenDay(stockStartDate, stockEndDate, false) + 1, "产品价格无效");
            // prices is the sum over all nights for one room. With nights priced 300 and 350 and
            // an amount of 2, prices is 650 and the line adds 1300 to totalPrice.
            BigDecimal prices = productPriceList.stream().map(ProductPrice::getPrice).reduce(BigDecimal.ZERO, BigDecimal::add);

            totalPrice = totalPrice.add(prices.multiply(new BigDecimal(dto.getAmount())));

            // Assigned rather than added, so the header receives the settlement figure computed
            // for the last detail line.
            settleSum = this.getOrderSettleSum(hotelRoom, stockStartDate, stockEndDate, dto.getAmount());

            //订单详情
            orderDetail = orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(), rateCode);
            orderDetail.setPrice(prices)
                    .setModelId(hotelRoom.getId())
                    .setModelDependId(hotelRoom.getHotelId())
                    .setOrderInfo(hotelRoom.getModelName() + "(" + hotelRoom.getHotelName() + ")")
                    .setOrderSum(prices.multiply(new BigDecimal(dto.getAmount())))
                    .setModelType(ProductEnum.Second.ROOM.getValue());
            orderDetail.setModelCode(hotelRoom.getModelCode());
            // The promote code comes from the spread code tied to the corp code system parameter,
            // and is set only when that lookup returns text.
            String spreadCode = leaguerHelper.getSpreadCode(sysParamBiz.getParamValue(SysParamEnum.QYYX_CORP_CODE.getKey()));
            if (!StrUtil.isEmpty(spreadCode)) {
                orderDetail.setPromoteCode(spreadCode);
            }
            orderDetails.add(orderDetail);
            hotelRooms.add(hotelRoom);
        }

        //orderInfo
        orderInfo = orderFactory.getCommonOrderInfo(preOrderProductDTO, preOrderManDTO, payOrderDO, totalPrice, settleSum);
        // The order name is the last room's hotel name followed by all aliases in brackets.
        orderInfo.setOrderInfo(hotelRoom.getHotelName() + "(" + info.substring(0, info.length() - 1) + ")")
                .setTeamType(OrderTeamTypeEnum.COMMON.getKey());
        if (preOrderProductDTO.getConfirmStatus() != null) {
            orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
        }

        //优惠券处理
        if (StringUtils.isNotBlank(preOrderProductDTO.getCouponCode()) && StringUtils.isNotBlank(preOrderProductDTO.getCouponCheckCode())) {
            // The coupon is applied only when both the code and the check code are non-blank. It
            // uses the order number and sum from the built header before the header is saved.
            couponDetailBiz.useCoupon(
                    orderInfo.getOrderNo(),
                    ProductEnum.Primary.HOTEL.getValue(),
                    hotelRoom.getModelCode(),
                    orderInfo.getOrderSum(),
                    preOrderProductDTO.getCouponCode(),
                    preOrderProductDTO.getCouponCheckCode());
        }

        HotelInfo hotel = productInfoFacade.getPrimaryById(hotelRoom.getHotelId(), ProductEnum.Primary.HOTEL.getValue());

        //insert db
        orderInfo = orderInfoBiz.save(orderInfo);
        //订单详情
        int i = 0;

        for (OrderDetail orderDetail1 : orderDetails) {
            orderDetail1.setOrderNo(orderInfo.getOrderNo());
            orderDetail1.setOrderId(orderInfo.getId());
            // i numbers the sub-orders and also picks the matching room from hotelRooms, so it
            // must advance exactly once per detail.
            orderDetail1.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            orderDetailBiz.insert(orderDetail1);
            this.saveOrderHotel(orderDetail1.getAmount(), orderDetail1.getStartDate(), orderDetail1.getEndDate(), orderDetail1);
            Date nightDate = orderDetail1.getStartDate();
            // Writes one model row and one daily price row per night, from the start date until
            // nightDate reaches the end date. A stay from the 1st to the 3rd writes rows for the
            // 1st and the 2nd.
            do {
                BigDecimal dayPrice = super.getOrderSettleSum(hotelRooms.get(i), nightDate, nightDate, 1L);
                this.saveOrderHotelModel(nightDate, hotelRooms.get(i), orderDetail1, dayPrice);
                Ratecode ratecode = ratecodeBiz.getByRateCode(orderDetail1.getRateCode());
                List<ProductPrice> productPriceList = productPriceFacade.listProductPrice(ratecode.getProductPriceCode(), nightDate, nightDate);
                // Re-reads each night's price, so a price removed since the first pass fails the
                // order here.
                if (CollectionUtil.isEmpty(productPriceList)) {
                    throw new BusinessException(DateUtil.formatDate(nightDate) + "的价格不存在");
                }
                this.saveOrderHotelDailyPrice(orderInfo.getOrderNo(), orderDetail1, productPriceList.get(0).getPrice(), nightDate);
                nightDate = DateUtil.offsetDay(nightDate, 1);
            } while (DateUtil.between(nightDate, orderDetail1.getEndDate(), DateUnit.DAY) != 0);
            i++;
            this.saveOrderOpt("订单初始化", orderInfo, orderDetail1.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(),
                    preOrderManDTO.getLeaguerId());
        }

        // Records the payment deadline as the creation time plus the hotelPayOverDue parameter in
        // minutes; a non-numeric parameter throws when converted.
        this.saveOrderOperate(orderInfo.getOrderNo(), "0",
                DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(sysParamBiz.getParamValue("hotelPayOverDue"))));

        //对接了第三方平台的酒店需要存表
        if (ObjectUtil.isNotNull(hotel.getSyncPlatform()) && !"".equals(hotel.getSyncPlatform()) && !StringUtils.equals(hotel.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey())) {
            //添加订单同步至第三方
            this.insertOrderSync(orderInfo, hotel.getSyncPlatform(), orderInfo.getOrderType());
        }
        //更新销量
        hotelInfoBiz.updateSalesNum(hotelRoom.getHotelId(), preOrderProductDTO.getTotalAmount());
        return orderInfo;
    }

    /**
     * @param refundOrderSecondDto 退单所需要用到的参数
     * @return 是否已退单
     * @Description 申请退单
     */
    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        // Stays false unless the local refund path runs. The PMS path and any audited request
        // return false.
        Boolean isRefund =false;
        //是否对接了第三方PMS系统
        if (refundOrderSecondDto.getSyncPlatForm().equals(SyncPlatformEnum.NO_SYNC.getKey())) {
            // Audited requests take no action on either supported platform.
            if (!refundOrderSecondDto.getIsAudit()) {
                isRefund =this.doRefundHotel(refundOrderSecondDto.getOrderRefundDetails(), refundOrderSecondDto.getOrderRefund(), refundOrderSecondDto.getOrderInfo());
            }
         } else if(refundOrderSecondDto.getSyncPlatForm().equals(SyncPlatformEnum.PMS.getKey())){
            if (!refundOrderSecondDto.getIsAudit()) {
                try {
                    thirdPartyOrderService.doHotelThirdOrderRefund(refundOrderSecondDto.getOrderInfo(), refundOrderSecondDto.getOrderRefund(), refundOrderSecondDto.getOrderRefundDetails());
                }
                catch (BusinessException e){
                    throw new BusinessException("申请pms退单失败,:原因"+e.getMessage());
                }
            }
        } else {
            // Any platform other than no-sync or PMS is refused, and the message names the
            // platform.
            throw new BusinessException(String.format("对接了%s平台的暂时不支持退单", SyncPlatformEnum.getValue(refundOrderSecondDto.getSyncPlatForm())));
        }
        return isRefund;
    }
}
