/*
 * Places and refunds staff hotel room orders. saveOrder checks each requested room line (dates,
 * rate code, room still on sale, quantity), reduces rate-code and room stock over the nights, and
 * prices the stay from daily product prices. It then saves the order header, its details, room and
 * per-night holds, one operation log per detail and a payment-timeout task, and finally queues a
 * sync and adds to hotel sales. Details and rooms are added to two lists side by side, so index i
 * matches them in the second loop. refundOrder picks the refund path from the order's sync
 * platform.
 */
package com.belvenix.order.handler.staff;

import com.belvenix.base.facade.ProductPriceFacade;
import com.belvenix.base.facade.RatecodeFacade;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.product.StockLockStatusEnums;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.util.UserHolder;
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
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUnit;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.lang.Assert;
import com.xiaoleilu.hutool.util.ObjectUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StaffHotelOrderHandler extends HotelOrderHandler {


    @Autowired
    private RatecodeFacade ratecodeFacade;

    @Autowired
    private ProductPriceFacade productPriceFacade;

    /**
     * 保存酒店订单
     */
    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {


        //构造orderInfo 对象
        BigDecimal totalPrice = BigDecimal.ZERO;
        BigDecimal settleSum = BigDecimal.ZERO;
        HotelRoom hotelRoom = null;
        StringBuffer info = new StringBuffer();

        List<OrderDetail> orderDetails = new ArrayList();
        List<HotelRoom> hotelRooms = new ArrayList<>();
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            Date startDate, endDate;
            try {
                startDate = DateUtil.parseDate(dto.getTravelStartDate());
                endDate = DateUtil.parseDate(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }
            Date stockStartDate = startDate;
            // Stock and prices are kept per night, so the last stocked day is the day before
            // checkout: a stay from the 1st to the 3rd uses the 1st and the 2nd.
            Date stockEndDate = DateUtil.offsetDay(endDate, -1);
            //获取价格码
            Ratecode rateCode = ratecodeFacade.getByCode(dto.getRateCode());
            Assert.notNull(rateCode);
            //1.时间于时间是否有效
            if (!startDate.before(endDate)) {
                throw new BusinessException("入住时间需在离店时间之后");
            }
            // Reassigned on each line. After the loop it holds the last line's room, which
            // supplies the hotel name, hotel info and sales update for the whole order.
            hotelRoom = (HotelRoom) productInfoFacade.getSecondByCode(rateCode.getModelCode(), ProductEnum.Second.ROOM.getValue());
            //判断价格码的酒店是否下架
            if (hotelRoom.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("此房型已下架!");
            }
            // Collects rate-code names separated by commas; the trailing comma is cut when the
            // header text is built.
            info.append(rateCode.getName() + ",");
            // Zero and negative amounts are rejected.
            if (dto.getAmount() <= 0L) {
                throw new BusinessException("无效的购买数量");
            }

            //更新库存
            productDailyStockBiz.updateRatecodeStock(dto.getAmount(), rateCode.getRateCode(), stockStartDate, stockEndDate, null);
            productDailyStockBiz.updateProductStock(dto.getAmount(), hotelRoom.getModelCode(), stockStartDate, stockEndDate, null, StockLockStatusEnums.ORDER_SAVE);
            //价格
            List<ProductPrice> productPrices = productPriceFacade.listProductPrice(rateCode.getProductPriceCode(), stockStartDate, stockEndDate);
            // There must be one price per night: for the 1st to the 2nd, betweenDay gives 1, plus
            // 1 makes 2 prices.
            AssertUtil.isTrue(productPrices.size() == DateUtil.betweenDay(stockStartDate, stockEndDate, false) + 1, "产品价格无效");

            // Summing the nightly prices gives one room's price for the stay. With nights at 100
            // and 120 and amount 2, prices is 220, the line's order sum is 440, and 440 is added
            // to totalPrice.
            BigDecimal prices = productPrices.stream().map(ProductPrice::getPrice).reduce(BigDecimal.ZERO, BigDecimal::add);
            //组装订单明细对象
            totalPrice = totalPrice.add((prices.multiply(new BigDecimal(dto.getAmount()))));
            //总结算金额
            settleSum = getOrderSettleSum(hotelRoom, stockStartDate, stockEndDate, dto.getAmount());
            OrderDetail detail = orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(), rateCode);
            detail.setPrice(prices)
                    .setModelId(hotelRoom.getId())
                    .setModelDependId(hotelRoom.getHotelId())
                    .setOrderInfo(hotelRoom.getModelName() + "(" + hotelRoom.getHotelName() + ")")
                    .setOrderSum(prices.multiply(new BigDecimal(dto.getAmount())))
                    .setModelType(ProductEnum.Second.ROOM.getValue());
            orderDetails.add(detail);
            hotelRooms.add(hotelRoom);
        }
        //订单
        OrderInfo orderInfo = orderFactory.getCommonOrderInfo(preOrderProductDTO, preOrderManDTO, payOrderDO, totalPrice, settleSum);
        // Needs at least one line. With none, hotelRoom is still null and info is empty, so this
        // throws.
        orderInfo.setOrderInfo(hotelRoom.getHotelName() + "(" + info.substring(0, info.length() - 1) + ")")
                .setTeamType(OrderTeamTypeEnum.COMMON.getKey())
                .setRemark(preOrderProductDTO.getRemark())
                .setOperatorId(UserHolder.getId());
        if (preOrderProductDTO.getConfirmStatus() != null) {
            orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
        }
        HotelInfo hotelInfo = (HotelInfo) productInfoFacade.getPrimaryById(hotelRoom.getHotelId(), ProductEnum.Primary.HOTEL.getValue());

        // The returned header supplies the order number and id set on each detail below.
        orderInfo = orderInfoBiz.save(orderInfo);
        //保存订单明细,历史库存表
        int i = 0;
        for (OrderDetail orderDetail : orderDetails) {
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            // i counts details from zero, which gives each detail its own sub-order number and
            // picks the matching room from hotelRooms.
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            orderDetailBiz.insert(orderDetail);
            //保存预留房型信息
            saveOrderHotel(orderDetail.getAmount(), orderDetail.getStartDate(), orderDetail.getEndDate(), orderDetail);
            //保存日封房型库存
            Date detailStartDate = orderDetail.getStartDate();
            // Writes one row per night, pricing each day on its own with quantity 1, and stops
            // once the day reaches the detail's end date. For the 1st to the 3rd it writes the 1st
            // and the 2nd. The do-while writes the first night before it tests.
            do {
                BigDecimal dayPrice = super.getOrderSettleSum(hotelRooms.get(i), detailStartDate, detailStartDate, 1L);
                saveOrderHotelModel(detailStartDate, hotelRooms.get(i), orderDetail, dayPrice);
                detailStartDate = DateUtil.offsetDay(detailStartDate, 1);
            } while (DateUtil.between(detailStartDate, orderDetail.getEndDate(), DateUnit.DAY) != 0);
            i++;
            saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
        }

        //发郎订单超时job
        saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(sysParamBiz.getParamValue("hotelPayOverDue"))));

        // A sync record is added only when the hotel names a platform that is non-empty and is not
        // NO_SYNC when compared in upper case.
        if (ObjectUtil.isNotNull(hotelInfo.getSyncPlatform()) && !"".equals(hotelInfo.getSyncPlatform())) {
            if (!StringUtils.equals(hotelInfo.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey())) {
                insertOrderSync(orderInfo, hotelInfo.getSyncPlatform(), orderInfo.getOrderType());
            }
        }
        //更新酒店的销量
        hotelInfoBiz.updateSalesNum(hotelRoom.getHotelId(), preOrderProductDTO.getTotalAmount());
        return orderInfo;

    }


    //退款功能
    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        // Stays false unless the self-run branch sets it, so the PMS branch and any audited
        // request return false.
        Boolean isRefund = false;
        //创建订单的时候根据同步平台code区分走地心还是自营
        if (refundOrderSecondDto.getSyncPlatForm().equals(SyncPlatformEnum.NO_SYNC.getKey())) {
            //调用酒店自营的退款功能
            if (!refundOrderSecondDto.getIsAudit()) {
                isRefund = doRefundHotel(refundOrderSecondDto.getOrderRefundDetails(), refundOrderSecondDto.getOrderRefund(), refundOrderSecondDto.getOrderInfo());
            }

        } else if (refundOrderSecondDto.getSyncPlatForm().equals(SyncPlatformEnum.PMS.getKey())) {
            if (!refundOrderSecondDto.getIsAudit()) {
                try {
                    //调用地心平台的退款功能
                    thirdPartyOrderService.doHotelThirdOrderRefund(refundOrderSecondDto.getOrderInfo(), refundOrderSecondDto.getOrderRefund(), refundOrderSecondDto.getOrderRefundDetails());
                } catch (BusinessException e) {
                    // A BusinessException from the third-party call is rethrown with its message
                    // appended; other exceptions pass through unchanged.
                    throw new BusinessException("申请地心退单失败,:原因" + e.getMessage());
                }
            }

        } else {
            // Any other platform is rejected, and its name comes from SyncPlatformEnum.getValue.
            throw new BusinessException(String.format("对接了%s平台的暂时不支持退单", SyncPlatformEnum.getValue(refundOrderSecondDto.getSyncPlatForm())));
        }
        return isRefund;
    }

}
