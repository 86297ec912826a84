/*
 * Creates supplier-backend combo orders, where a rate code points to a combo whose items are hotel
 * rooms or park tickets. For each requested line, saveOrder checks the combo and prices it from
 * the first returned sale price. It then saves an order header and expands every combo item into
 * its own order detail, with dates taken from the travel start. Each detail gets its item-specific
 * business records, stock changes and sync rows. After the items, rate-code and combo stock are
 * deducted for the header's amount. The header held last is then updated, and a payment deadline
 * read from the ticketPayOverDue parameter is recorded.
 */
package com.belvenix.order.handler.b2b;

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
import com.belvenix.order.entity.OrderSync;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.ComboOrderHandler;
import com.belvenix.product.combo.biz.ComboDetailBiz;
import com.belvenix.product.combo.biz.WebComboInfoBiz;
import com.belvenix.product.combo.entity.ComboDetail;
import com.belvenix.product.combo.entity.ComboInfo;
import com.belvenix.product.hotel.biz.HotelRoomBiz;
import com.belvenix.product.hotel.entity.HotelInfo;
import com.belvenix.product.hotel.entity.HotelRoom;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUnit;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.ObjectUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 供应商后台(销售)普通套票,组合订单处理类
 */
@Component
public class B2BComboOrderHandler extends ComboOrderHandler {

    private static final Logger log = LoggerFactory.getLogger(B2BComboOrderHandler.class);

    @Autowired
    private ParkTicketBiz parkTicketBiz;
    @Autowired
    private ComboDetailBiz comboDetailBiz;
    @Autowired
    private HotelRoomBiz hotelRoomBiz;
    @Autowired
    private WebComboInfoBiz webComboInfoBiz;


    /**
     * The method is marked to roll back on any Exception, so the stock locks, detail inserts and
     * sync rows from earlier items are undone along with the header when a later item throws.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        OrderInfo orderInfo = null;
        Date startDate;
        Date endDate;
        // detailStartDate is set to the line's travel start at 248, once per line and not once per
        // item. Only relative-date items move it.
        Date detailStartDate;
        ParkTicket ticket = null;
        Ratecode rateCode = null;
        OnlineUser onlineUser = userContext.getOnlineUser();
        BigDecimal settleSum = BigDecimal.ZERO;
        StringBuffer info = new StringBuffer();
        // Holds one entry per line when a real-name map is present; the entry is null if the map
        // has no list for that rate code. Ticket items read only the first entry.
        List<List<RealNameDTO>> visitorList = new ArrayList<>();

        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            try {
                startDate = DateUtil.parse(dto.getTravelStartDate());
                endDate = DateUtil.parse(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }
            detailStartDate = startDate;

            rateCode = ratecodeBiz.getByRateCode(dto.getRateCode());

            // With no real-name map, visitorList stays empty and ticket items receive null
            // visitors.
            if (preOrderManDTO.getRealNameMap() != null) {
                List<RealNameDTO> realNameDTOS = preOrderManDTO.getRealNameMap().get(rateCode.getRateCode());
                visitorList.add(realNameDTOS);
            }

            ComboInfo comboInfo = (ComboInfo) productInfoFacade.getPrimaryByCode(rateCode.getModelCode(), ProductEnum.Primary.COMBO.getValue());

            if (comboInfo.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("此套票已下架!");
            }
            // Zero and negative amounts are rejected.
            if (dto.getAmount() <= 0) {
                throw new BusinessException("无效的购买数量");
            }

            // A combo with no items is rejected before any price lookup or header save for this
            // line.
            List<ComboDetail> comboDetails = comboDetailBiz.listByComboId(comboInfo.getId());
            if (CollectionUtil.isEmpty(comboDetails)) {
                throw new BusinessException("该套票未组合子产品");
            }

            // 查询销售价
            List<ProductPrice> prices = productPriceBiz.listProductPrice(rateCode.getProductPriceCode(), startDate, endDate);
            // 多个价格,取第一个
            BigDecimal stockPrice = prices.get(0).getPrice();

            /**
             * 处理订单信息
             */
            orderInfo = orderFactory.getCommonOrderInfoB(preOrderProductDTO, preOrderManDTO, payOrderDO,
                    stockPrice.multiply(new BigDecimal(preOrderProductDTO.getTotalAmount())), BigDecimal.ZERO, onlineUser);
            // The header was built with sale total stockPrice × the request's total amount (for
            // example 300 × 2 = 600) and a settlement of zero. It is labelled with the combo name.
            orderInfo
                    .setOrderInfo(comboInfo.getModelName())
                    .setTeamType(OrderTeamTypeEnum.COMMON.getKey());
            if (preOrderProductDTO.getConfirmStatus() != null) {
                orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
            }
            // The header is saved before the items so that its order number and id exist for every
            // detail below.
            orderInfo = orderInfoBiz.save(orderInfo);

            // i numbers the sub-orders within this line's header.
            int i = 0;
            for (ComboDetail comboDetail : comboDetails) {
                BigDecimal detailSettleSum = BigDecimal.ZERO;

                /**
                 * 处理订单明细信息
                 */
                OrderDetail orderDetail = orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(), rateCode);
                // The detail carries the combo item's dayPrice as both price and comprisePrice,
                // not the combo's sale price.
                orderDetail.setPrice(comboDetail.getDayPrice());
                orderDetail.setComprisePrice(comboDetail.getDayPrice());
                orderDetail.setOrderNo(orderInfo.getOrderNo());
                orderDetail.setOrderId(orderInfo.getId());
                orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));

                // A relative item starts that many days after the travel start. For example, start
                // on the 1st with days 2 gives the 3rd. Otherwise the current detailStartDate is
                // kept.
                if (StringUtils.equals(comboDetail.getTravedateType(), SysParamEnum.TRAVEL_TYPE_RELATIVE.getKey())) {
                    detailStartDate = DateUtil.offsetDay(startDate, comboDetail.getDays().intValue());
                }

                // goodsType selects the branch. Any type other than hotel or park throws at 382,
                // after earlier items of this line have already been saved.
                if (comboDetail.getGoodsType().equals(ProductEnum.Primary.HOTEL.getValue())) { //套票子项房型
                    HotelRoom hotelRoom = hotelRoomBiz.get(comboDetail.getModelId());
                    AssertUtil.notNull(hotelRoom, "套票房型信息不存在");
                    HotelInfo hotelInfo = (HotelInfo) productInfoFacade.getPrimaryById(hotelRoom.getHotelId(), ProductEnum.Primary.HOTEL.getValue());

                    orderDetail.setStartDate(detailStartDate);
                    // The end date is check-out: start plus nights. For example, start on the 3rd
                    // with 2 nights ends on the 5th.
                    orderDetail.setEndDate(DateUtil.offsetDay(detailStartDate, comboDetail.getNights().intValue()));
                    orderDetail.setModelType(ProductEnum.Second.ROOM.getValue()); //modelType
                    orderDetail.setModelCode(hotelRoom.getModelCode());
                    // Settlement covers the nights only, from start to end minus one day. For the
                    // 3rd to the 5th, that is the 3rd and 4th.
                    detailSettleSum = super.getOrderSettleSum(hotelRoom, orderDetail.getStartDate(), DateUtil.offsetDay(orderDetail.getEndDate(), -1), orderDetail.getAmount());
                    orderDetail.setOrderInfo(hotelRoom.getModelName() + "(" + hotelRoom.getHotelName() + ")")
                            .setModelDependId(hotelInfo.getId())
                            .setModelId(hotelRoom.getId());

                    // The detail is saved first so that the hotel business record, the per-night
                    // rows and the stock lock all use the persisted detail. Room stock is then
                    // locked for start through end minus one with ORDER_SAVE status. A hotel sync
                    // row is queued when the hotel's platform is set, non-empty and not NO_SYNC.
                    orderDetail = orderDetailBiz.save(orderDetail);

                    // 保存酒店业务信息
                    saveOrderHotel(orderDetail.getAmount(), orderDetail.getStartDate(), orderDetail.getEndDate(), orderDetail);

                    // 保存酒店使用信息
                    Date nightDate = detailStartDate;
                    // Writes one usage row per night, priced at that night's one-unit settlement,
                    // and stops once nightDate reaches the end date. For 2 nights from the 3rd, it
                    // writes rows for the 3rd and 4th.
                    do {
                        BigDecimal dayPrice = super.getOrderSettleSum(hotelRoom, nightDate, nightDate, 1L);
                        saveOrderHotelModel(nightDate, hotelRoom, orderDetail, dayPrice);
                        nightDate = DateUtil.offsetDay(nightDate, 1);
                    } while (DateUtil.between(nightDate, orderDetail.getEndDate(), DateUnit.DAY) != 0);

                    // 锁房
                    productDailyStockBiz.updateProductStock(orderDetail.getAmount(), orderDetail.getModelCode(),
                            orderDetail.getStartDate(), DateUtil.offsetDay(orderDetail.getEndDate(), -1),
                            null, StockLockStatusEnums.ORDER_SAVE);
                    //插入同步表
                    if (ObjectUtil.isNotNull(hotelInfo.getSyncPlatform())
                            && !"".equals(hotelInfo.getSyncPlatform())
                            && !StringUtils.equals(hotelInfo.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey()))
                        insertOrderSync(orderInfo, hotelInfo.getSyncPlatform(), ProductEnum.Primary.HOTEL.getValue());

                } else if (comboDetail.getGoodsType().equals(ProductEnum.Primary.PARK.getValue())) { //套票子项 门票
                    // ticket is a method-level variable and is reassigned for every ticket item.
                    ticket = parkTicketBiz.get(comboDetail.getModelId());
                    AssertUtil.notNull(ticket, "套票门票信息不存在");
                    ParkInfo parkInfo = (ParkInfo) productInfoFacade.getPrimaryById(ticket.getParkId(), ProductEnum.Primary.PARK.getValue());

                    orderDetail.setStartDate(detailStartDate);
                    // A ticket is for a single day, so the start and end dates are both the item's
                    // start date.
                    orderDetail.setEndDate(detailStartDate);
                    orderDetail.setModelType(ProductEnum.Second.TICKET.getValue());
                    orderDetail.setModelCode(ticket.getModelCode());
                    // Settlement is priceSettle × amount, or zero when priceSettle is null. For
                    // example, 40 × 3 = 120.
                    detailSettleSum = ticket.getPriceSettle() == null ? BigDecimal.ZERO :
                            ticket.getPriceSettle().multiply(new BigDecimal(orderDetail.getAmount()));
                    orderDetail.setOrderInfo(ticket.getModelName() + "(" + ticket.getParkName() + ")")
                            .setModelDependId(parkInfo.getId())
                            .setModelId(ticket.getId());
                    // After the save, visitors from visitorList's first entry (null when the list
                    // is empty) are recorded, along with whether the ticket is real-name. Stock
                    // then follows stockModel: "day" deducts daily stock for that date, "limit"
                    // deducts from the ticket's limit stock through parkTicketBiz, and any other
                    // value leaves stock unchanged.
                    orderDetail = orderDetailBiz.save(orderDetail);

                    //保存门票业务信息
                    saveOrderTicketModel(visitorList.size() <= 0 ? null : visitorList.get(0), orderDetail.getStartDate(),
                            StringUtils.equals(ticket.getIsRealName(), SysParamEnum.BASE_STATUS_TRUE.getKey()), orderDetail);
                    // 更新落地价库存
                    if (StringUtils.equals(ticket.getStockModel(), "day")) {
                        //庫存更新
                        productDailyStockBiz.updateProductStock(orderDetail.getAmount(), orderDetail.getModelCode(),
                                orderDetail.getStartDate(), orderDetail.getEndDate(), null);
                    } else if (StringUtils.equals(ticket.getStockModel(), "limit")) {
                        parkTicketBiz.updateLimitTicketStock(orderDetail.getAmount(), ticket);
                    }

                    //插入同步表
                    List<OrderSync> syncs = orderSyncBiz.listByOrderNoAndBustype(orderInfo.getOrderNo(), ProductEnum.Primary.PARK.getValue(), parkInfo.getSyncPlatform());
                    // A park sync row is inserted only if none exists yet for this order number,
                    // the PARK type and this platform. Several ticket items on the same platform
                    // therefore queue one row, whereas the hotel branch inserts one row per room
                    // item.
                    if (CollectionUtil.isEmpty(syncs)
                            && ObjectUtil.isNotNull(parkInfo.getSyncPlatform())
                            && !"".equals(parkInfo.getSyncPlatform())
                            && !StringUtils.equals(parkInfo.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey()))
                        insertOrderSync(orderInfo, parkInfo.getSyncPlatform(), ProductEnum.Primary.PARK.getValue());

                } else {
                    // Only hotel and park items can be combined.
                    throw new BusinessException("目前暂不支持除门票,酒店外的套票组合");
                }
                settleSum = settleSum.add(detailSettleSum);
                /**
                 * 保存订单日志
                 */
                //日志介绍,订单初始化 订单初始化:{订单编号}
                this.saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
                i++;
            }
            // After all items, rate-code and combo stock are both reduced by the header's amount,
            // with the header's start time used as both the start and end date, which is a single
            // day.
            productDailyStockBiz.updateRatecodeStock(orderInfo.getAmount(), rateCode.getRateCode(), orderInfo.getStartTime(), orderInfo.getStartTime(), null);
            productDailyStockBiz.updateProductStock(orderInfo.getAmount(), rateCode.getModelCode(), orderInfo.getStartTime(), orderInfo.getStartTime(), null);
        }

        /**
         * 更新订单信息
         */
        orderInfoBiz.update(orderInfo);

        /**
         * 保存订单支付记录
         */
        saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(sysParamBiz.getParamValue("ticketPayOverDue"))));
        // orderInfo is the header from the last loop pass, and it was updated before this return.
        // Its payment deadline is createTime plus ticketPayOverDue minutes parsed as an Integer.
        // For example, with a value of 15, a header created at 10:00 expires at 10:15.
        return orderInfo;
    }

    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        Boolean isRefund = false;

        return isRefund;
    }

}
