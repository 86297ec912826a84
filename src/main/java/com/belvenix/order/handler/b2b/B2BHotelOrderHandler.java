/*
 * Creates a B2B hotel order from a pre-order. The first loop checks each room item, draws down
 * rate-code and room stock for every night, sums its nightly prices and builds an unsaved
 * OrderDetail, keeping the item's HotelRoom at the same index. The main OrderInfo is saved next. A
 * second loop then numbers and inserts each detail and writes one room record and one daily-price
 * record per night, reading hotelRooms by that shared index. Finally it schedules the payment
 * timeout, queues a sync record when the hotel names a platform, and adds the pre-order's total
 * amount to the hotel's sales.
 */
package com.belvenix.order.handler.b2b;

import com.belvenix.base.facade.ProductPriceFacade;
import com.belvenix.base.facade.RatecodeFacade;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.product.StockLockStatusEnums;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RealNameDTO;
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
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.ObjectUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 酒店-B2B创建订单
 *
 */
@Component
public class B2BHotelOrderHandler extends HotelOrderHandler {

    @Autowired
    private RatecodeFacade ratecodeFacade;

    @Autowired
    private ProductPriceFacade productPriceFacade;
    /**
     * 创建订单
     *
     * @param preOrderProductDTO 预下单产品映射
     * @param preOrderManDTO 预下单帮助类
     * @return 创建订单
     */
    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO,
        PayOrderDO payOrderDO ) {
        BigDecimal totalPrice = BigDecimal.ZERO;
        BigDecimal settleSum = BigDecimal.ZERO;
        HotelRoom hotelRoom = null;
        OnlineUser onlineUser = userContext.getOnlineUser();
        StringBuffer info=new StringBuffer();
        List<OrderDetail> orderDetails=new ArrayList<>();
        List<HotelRoom> hotelRooms = new ArrayList<>();
        /*
           构造 订单信息
         */
        List<List<RealNameDTO>> visitorList = new ArrayList<>();
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            Date startDate, endDate;
            try {
                startDate = DateUtil.parseDate(dto.getTravelStartDate());
                endDate = DateUtil.parseDate(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }
            Date stockStartDate = startDate;
            // Stock and prices are counted per night, so the last stock day is the night before
            // check-out: a stay from the 10th to the 12th covers the 10th and the 11th.
            Date stockEndDate = DateUtil.offsetDay(endDate,-1);
            Ratecode rateCode = ratecodeFacade.getByCode(dto.getRateCode());
            // A rate code that is not found stops the order here with the assertion's exception,
            // before any stock is touched.
            Assert.notNull(rateCode);

            // Equal dates are refused too, so every item covers at least one night.
            if (!startDate.before(endDate)) {
                throw new BusinessException("入住时间需在离店时间之后");
            }

            //返回 HotelRoom
            hotelRoom = productInfoFacade
                .getSecondByCode(rateCode.getModelCode(),
                    ProductEnum.Second.ROOM.getValue());

            if (hotelRoom.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("此房型已下架!");
            }
            // Rate names are joined, each followed by a comma; the order summary later cuts off
            // the final comma.
            info.append(rateCode.getName()+",");

            // Zero and negative amounts are refused. The check sits before the stock
            // updates so a bad amount changes no stock.
            if (dto.getAmount() <= 0) {
                throw new BusinessException("无效的购买数量");
            }
            productDailyStockBiz
                .updateRatecodeStock(dto.getAmount(), rateCode.getRateCode(), stockStartDate, stockEndDate,
                    null);
            productDailyStockBiz
                .updateProductStock(dto.getAmount(), hotelRoom.getModelCode(), stockStartDate, stockEndDate,
                    null, StockLockStatusEnums.ORDER_SAVE);

            List<ProductPrice> productPrices = productPriceFacade
                .listProductPrice(rateCode.getProductPriceCode(), stockStartDate, stockEndDate);

            // There must be one price row per night: for the 10th to the 11th, betweenDay gives 1,
            // so two rows are required.
            AssertUtil.isTrue(productPrices.size() == DateUtil.betweenDay(stockStartDate, stockEndDate, false) + 1, "产品价格无效");
            BigDecimal prices = productPrices.stream().map(ProductPrice::getPrice)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
            // Nightly prices are summed and then multiplied by the room count: nights at 300 and
            // 320 with 2 rooms add 1240 to the total.
            totalPrice = totalPrice.add(prices.multiply(new BigDecimal(dto.getAmount())));

            settleSum = getOrderSettleSum(hotelRoom, stockStartDate, stockEndDate, dto.getAmount());

            // 创建租赁订单模型(依各个对象而定)
            OrderDetail detail = orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(), rateCode);
            // The detail's price is the whole stay for one room, and its order sum is that price
            // times the amount.
            detail.setPrice(prices)
                .setModelId(hotelRoom.getId())
                .setModelDependId(hotelRoom.getHotelId())
                .setOrderInfo(hotelRoom.getModelName() + "(" + hotelRoom.getHotelName() + ")")
                .setOrderSum(prices.multiply(new BigDecimal(dto.getAmount())))
                .setModelType(ProductEnum.Second.ROOM.getValue());
            detail.setModelCode(hotelRoom.getModelCode());
            orderDetails.add(detail);
            // hotelRooms is kept in step with orderDetails so that the second loop can read each
            // detail's room by the same index.
            hotelRooms.add(hotelRoom);

        }
        //创建主订单
        OrderInfo orderInfo = orderFactory
            .getCommonOrderInfoB(preOrderProductDTO, preOrderManDTO,payOrderDO, totalPrice, settleSum,onlineUser);
        // 酒店订单
        orderInfo.setOrderInfo(hotelRoom.getHotelName()+"("+info.substring(0,info.length()-1)+")")
            .setTeamType(OrderTeamTypeEnum.COMMON.getKey());
        // A confirm status given on the pre-order replaces whatever the factory set.
        if(preOrderProductDTO.getConfirmStatus()!=null){
            orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
        }
        //酒店主档，用于判断是否有数据同步平台
        HotelInfo hotelInfo = productInfoFacade
                .getPrimaryById(hotelRoom.getHotelId(),ProductEnum.Primary.HOTEL.getValue());

        // The order must be saved first, because its number and id are copied onto every detail
        // below.
        orderInfo = orderInfoBiz.save(orderInfo);

        //保存租赁订单模型
        int i = 0;
        for (OrderDetail orderDetail:orderDetails) {
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            // Sub-order numbers come from the order number and the detail's position i, and the
            // same i picks the detail's room.
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            orderDetailBiz.insert(orderDetail);
            saveOrderHotel(orderDetail.getAmount(), orderDetail.getStartDate(), orderDetail.getEndDate(), orderDetail);
            Date detailStartDate = orderDetail.getStartDate();
            // Runs once per night, starting on the detail's start date, and ends when the day
            // reaches the detail's end date; because start is before end, it always runs at least
            // once.
            do {
                // The settle amount for one room on this single day is stored with that night's
                // room record.
                BigDecimal dayPrice = super.getOrderSettleSum(hotelRooms.get(i), detailStartDate, detailStartDate, 1L);
                saveOrderHotelModel(detailStartDate, hotelRooms.get(i), orderDetail, dayPrice);
                Ratecode ratecode = ratecodeBiz.getByRateCode(orderDetail.getRateCode());
                List<ProductPrice> productPrices = productPriceFacade
                    .listProductPrice(ratecode.getProductPriceCode(), detailStartDate, detailStartDate);
                // Each night needs its own price row; a missing row aborts the order with that
                // date in the message.
                if (CollectionUtil.isEmpty(productPrices)) {
                    throw new BusinessException(DateUtil.formatDate(detailStartDate) + "的价格不存在");
                }
                saveOrderHotelDailyPrice(orderInfo.getOrderNo(), orderDetail,productPrices.get(0).getPrice(),detailStartDate);
                detailStartDate = DateUtil.offsetDay(detailStartDate, 1);
            } while (DateUtil.between(detailStartDate, orderDetail.getEndDate(), DateUnit.DAY) != 0);

            // i advances once per detail, after all of its nights are written, which keeps it
            // aligned with hotelRooms.
            i++;
            //订单操作日志
            saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(),
                "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());


        }
        //订单超时
        saveOrderOperate(orderInfo.getOrderNo(), "0",
                DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE,new Integer(sysParamBiz.getParamValue("hotelPayOverDue"))));

        //数据同步
        if(ObjectUtil.isNotNull(hotelInfo.getSyncPlatform())&&!hotelInfo.getSyncPlatform().isEmpty()&&
                !StringUtils.equals(hotelInfo.getSyncPlatform().toUpperCase(),SyncPlatformEnum.NO_SYNC.getKey())){
            // The sync record is queued only when the platform is non-empty and, upper-cased,
            // differs from the no-sync key.
            insertOrderSync(orderInfo,hotelInfo.getSyncPlatform(),orderInfo.getOrderType());
        }
        //销量更新
        hotelInfoBiz.updateSalesNum(hotelRoom.getHotelId(),preOrderProductDTO.getTotalAmount());

        return orderInfo;

    }

    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        return null;
    }
}
