/*
 * Turns a customer's package order into stored order records. For each requested package entry it
 * checks the package and its web listing, then saves an order header priced from the rate code. It
 * then expands each package component into a hotel-room or park-ticket order detail, each with its
 * own dates, settlement amount, stock deduction and third-party sync record. The work runs through
 * members inherited from ComboOrderHandler (order factory, biz services and the save helpers). All
 * of saveOrder runs in one transaction, so a rejection at any step undoes the earlier saves and
 * stock changes. A refund always covers the whole order quantity and only runs when no audit is
 * pending.
 */
package com.belvenix.order.handler.b2c;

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
import com.belvenix.product.combo.entity.WebComboInfo;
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
import com.xiaoleilu.hutool.util.StrUtil;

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
 * Spring bean that handles package orders placed directly by customers, adding hotel-room,
 * park-ticket and web-listing lookups to the inherited handler.
 */
@Component
public class B2CComboOrderHandler extends ComboOrderHandler {

    private static final Logger log = LoggerFactory.getLogger(B2CComboOrderHandler.class);
    @Autowired
    private ParkTicketBiz parkTicketBiz;

    @Autowired
    private ComboDetailBiz comboDetailBiz;

    @Autowired
    private HotelRoomBiz hotelRoomBiz;

    @Autowired
    private WebComboInfoBiz webComboInfoBiz;


    /**
     * @param preOrderProductDTO 下单对象
     * @param preOrderManDTO     下单人对象
     * @param payOrderDO         订单防重元素
     * @return OrderInfo
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        // orderInfo and ratecode are overwritten for each detail entry, so the steps after the
        // outer loop use the last entry's values; with no entries orderInfo is still null there.
        OrderInfo orderInfo = null;
        ParkTicket ticket = null;
        Ratecode ratecode = null;
        BigDecimal settleSum = BigDecimal.ZERO;
        StringBuffer info = new StringBuffer();

        /**套票逻辑**/
        List<List<RealNameDTO>> visitorList = new ArrayList<>();
        // Each detail entry is one package bought under one rate code and gets its own saved order
        // header.
        for (PreOrderProductDetailDTO preOrderProductDetailDTO : preOrderProductDTO.getPreOrderProductDetailDTOS()) {

            Date travelStartDate;
            Date travelEndDate;
            // Any date parse failure is turned into a business exception, which rolls back the
            // transaction.
            try {
                travelStartDate = DateUtil.parse(preOrderProductDetailDTO.getTravelStartDate());
                travelEndDate = DateUtil.parse(preOrderProductDetailDTO.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }

            // Only relative-type components reset this value. Other components keep whatever it
            // last held.
            Date detailStartDate = travelStartDate;

            ratecode = ratecodeBiz.getByRateCode(preOrderProductDetailDTO.getRateCode());

            //获取某个产品的 实名制信息
            if (preOrderManDTO.getRealNameMap() != null) {
                // The list for this rate code may be null; it is added anyway, and the ticket
                // branch later reads the most recently added list.
                List<RealNameDTO> list = preOrderManDTO.getRealNameMap().get(ratecode.getRateCode());
                visitorList.add(list);
            }

            ComboInfo comboInfo = (ComboInfo) productInfoFacade.getPrimaryByCode(ratecode.getModelCode(), ProductEnum.Primary.COMBO.getValue());
            // The package itself must be enabled before its distributor listing is checked.
            if (comboInfo.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("此套票已下架!");
            }
            WebComboInfo webProductInfo = productInfoFacade.getWebProductByCode(ratecode.getModelCode(), ratecode.getRateCode(), preOrderManDTO.getDistributorCode(), ProductEnum.Primary.COMBO.getValue());
            if (webProductInfo.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("产品已经下架");
            }
            //判斷是否可以在某个渠道购买
            if (!webProductInfo.getSalesCanal().toLowerCase().contains(WayTypeEnum.getValue(preOrderManDTO.getWayType()))) {
                throw new BusinessException("当前渠道无法购买。");
            }
            info.append(webProductInfo.getAliasName() + ",");

            // A zero or negative amount is rejected.
            if (preOrderProductDetailDTO.getAmount() <= 0) {
                throw new BusinessException("无效的购买数量");
            }
            List<ComboDetail> comboDetails = comboDetailBiz.listByComboId(comboInfo.getId());
            if (CollectionUtil.isEmpty(comboDetails)) {
                throw new BusinessException("该套票未组合子产品");
            }
            // Prices cover the travel range, but only the first entry's price is used as the
            // package unit price.
            List<ProductPrice> prices = productPriceBiz.listProductPrice(ratecode.getProductPriceCode(), travelStartDate, travelEndDate);
            BigDecimal stockPrice = prices.get(0).getPrice();

            //填充订单总信息　
            orderInfo = orderFactory.getCommonOrderInfo(preOrderProductDTO, preOrderManDTO, payOrderDO, stockPrice.multiply(new BigDecimal(preOrderProductDTO.getTotalAmount())), BigDecimal.ZERO);

            orderInfo.setOrderInfo(webProductInfo.getAliasName()).setTeamType(OrderTeamTypeEnum.COMMON.getKey());
            if (preOrderProductDTO.getConfirmStatus() != null) {
                orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
            }

            // The header is saved before its details so that its id and order number can be copied
            // into each detail.
            orderInfo = orderInfoBiz.save(orderInfo);

            // Zero-based index of the component inside this package, used to derive each sub-order
            // number.
            int mark = 0;
            for (ComboDetail comboDetail : comboDetails) {

                //判斷那個套票－－售價記錄
                BigDecimal detailSettleSum = BigDecimal.ZERO;
                OrderDetail orderDetail = orderFactory.getCommonOrderDetail(preOrderProductDetailDTO, preOrderManDTO.getAccountType(), ratecode);
                orderDetail.setPrice(comboDetail.getDayPrice());
                orderDetail.setComprisePrice(comboDetail.getDayPrice());
                orderDetail.setOrderNo(orderInfo.getOrderNo());
                orderDetail.setOrderId(orderInfo.getId());

                orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), mark));
                if (!StrUtil.isEmpty(preOrderProductDTO.getPromoteCode())) {
                    orderDetail.setPromoteCode(preOrderProductDTO.getPromoteCode());
                }

                //判斷是相對時間還是絕對時間
                if (StringUtils.equals(comboDetail.getTravedateType(), SysParamEnum.TRAVEL_TYPE_RELATIVE.getKey())) {
                    // A relative component starts a number of days after the travel start, e.g.
                    // start on the 10th with days = 1 gives the 11th; absolute components keep the
                    // current detailStartDate.
                    detailStartDate = DateUtil.offsetDay(travelStartDate, comboDetail.getDays().intValue());
                }

                //判斷是否是酒店
                if (comboDetail.getGoodsType().equals(ProductEnum.Primary.HOTEL.getValue())) {
                    // A missing room stops the order through the assertion before any detail for
                    // it is saved.
                    HotelRoom hotelRoom = hotelRoomBiz.get(comboDetail.getModelId());
                    AssertUtil.notNull(hotelRoom, "套票房型信息不存在");
                    HotelInfo hotelInfo = (HotelInfo) productInfoFacade.getPrimaryById(hotelRoom.getHotelId(), ProductEnum.Primary.HOTEL.getValue());
                    orderDetail.setStartDate(detailStartDate);
                    // The end date is the check-out day, e.g. start on the 10th with 2 nights ends
                    // on the 12th.
                    orderDetail.setEndDate(DateUtil.offsetDay(detailStartDate, comboDetail.getNights().intValue()));
                    orderDetail.setModelType(ProductEnum.Second.ROOM.getValue());
                    orderDetail.setModelCode(hotelRoom.getModelCode());
                    // Settlement is priced over the nights only, so the range ends one day before
                    // check-out: the 10th to the 11th in the example above.
                    detailSettleSum = super.getOrderSettleSum(hotelRoom, orderDetail.getStartDate(), DateUtil.offsetDay(orderDetail.getEndDate(), -1), orderDetail.getAmount());
                    orderDetail.setOrderInfo(hotelRoom.getModelName() + "(" + hotelRoom.getHotelName() + ")");
                    orderDetail.setModelDependId(hotelInfo.getId());
                    orderDetail.setModelId(hotelRoom.getId());
                    orderDetail = orderDetailBiz.save(orderDetail);

                    //保存入住信息
                    saveOrderHotel(orderDetail.getAmount(), orderDetail.getStartDate(), orderDetail.getEndDate(), orderDetail);
                    //模型
                    Date nightDate = detailStartDate;
                    // Stores one priced record per night: starting on the 10th it saves the 10th,
                    // moves to the 11th (1 day from the 12th, continue), saves the 11th, moves to
                    // the 12th (0 days) and stops.
                    do {
                        BigDecimal dayPrice = super.getOrderSettleSum(hotelRoom, nightDate, nightDate, 1L);
                        saveOrderHotelModel(nightDate, hotelRoom, orderDetail, dayPrice);
                        nightDate = DateUtil.offsetDay(nightDate, 1);
                    } while (DateUtil.between(nightDate, orderDetail.getEndDate(), DateUnit.DAY) != 0);
                    //仓位
                    productDailyStockBiz.updateProductStock(orderDetail.getAmount(), orderDetail.getModelCode(), orderDetail.getStartDate(), DateUtil.offsetDay(orderDetail.getEndDate(), -1), null, StockLockStatusEnums.ORDER_SAVE);
                    //用于判断是否推送给第三方
                    if (ObjectUtil.isNotNull(hotelInfo.getSyncPlatform()) && !hotelInfo.getSyncPlatform().isEmpty()
                            && !StringUtils.equals(hotelInfo.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey())) {

                        // Hotel components do not look for an existing sync record, so each hotel
                        // component in the order adds one.
                        insertOrderSync(orderInfo, hotelInfo.getSyncPlatform(), ProductEnum.Primary.HOTEL.getValue());
                    }

                } else if (comboDetail.getGoodsType().equals(ProductEnum.Primary.PARK.getValue())) {//针对门票的
                    // A missing ticket stops the order through the assertion.
                    ticket = parkTicketBiz.get(comboDetail.getModelId());
                    AssertUtil.notNull(ticket, "t套票门票信息不存在");
                    ParkInfo parkInfo = (ParkInfo) productInfoFacade.getPrimaryById(ticket.getParkId(), ProductEnum.Primary.PARK.getValue());
                    orderDetail.setStartDate(detailStartDate);
                    orderDetail.setEndDate(detailStartDate);
                    orderDetail.setModelType(ProductEnum.Second.TICKET.getValue());
                    orderDetail.setModelCode(ticket.getModelCode());
                    // A ticket is valid for a single day; settlement is the settle price times the
                    // quantity, with a null settle price counting as zero.
                    detailSettleSum = ticket.getPriceSettle() == null ? BigDecimal.ZERO : ticket.getPriceSettle().multiply(new BigDecimal(orderDetail.getAmount()));
                    orderDetail.setOrderInfo(ticket.getModelName() + "(" + ticket.getParkName() + ")");
                    orderDetail.setModelDependId(parkInfo.getId());
                    orderDetail.setModelId(ticket.getId());
                    // After saving, visitors are stored from the most recently added real-name
                    // list, or null if none was added, with the ticket's real-name flag deciding
                    // if they are required.
                    orderDetail = orderDetailBiz.save(orderDetail);
                    //保存实名制 门票保存只可能保存１
                    saveOrderTicketModel(visitorList.size() <= 0 ? null : visitorList.get(visitorList.size() - 1), orderDetail.getStartDate(), StringUtils.equals(ticket.getIsRealName(), SysParamEnum.BASE_STATUS_TRUE.getKey()), orderDetail);
                    //保存库存
                    if (StringUtils.equals(ticket.getStockModel(), "day")) {
                        // Stock model "day" deducts daily stock for the visit date, "limit"
                        // deducts the ticket's overall limit stock, and any other value changes no
                        // stock.
                        productDailyStockBiz.updateProductStock(orderDetail.getAmount(), orderDetail.getModelCode(), orderDetail.getStartDate(), orderDetail.getEndDate(), null);
                    } else if (StringUtils.equals(ticket.getStockModel(), "limit")) {
                        parkTicketBiz.updateLimitTicketStock(orderDetail.getAmount(), ticket);
                    }
                    // Unlike hotels, a park sync record is only added if none exists yet for this
                    // order number, park type and platform, so several tickets from one park share
                    // one record.
                    List<OrderSync> orderSyncs = orderSyncBiz.listByOrderNoAndBustype(orderInfo.getOrderNo(), ProductEnum.Primary.PARK.getValue(), parkInfo.getSyncPlatform());
                    if (CollectionUtil.isEmpty(orderSyncs) && ObjectUtil.isNotNull(parkInfo.getSyncPlatform()) && !parkInfo.getSyncPlatform().isEmpty()
                            && !StringUtils.equals(parkInfo.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey())) {
                        insertOrderSync(orderInfo, parkInfo.getSyncPlatform(), ProductEnum.Primary.PARK.getValue());
                    }
                } else {
                    // Any other component type aborts the whole order, and the transaction rolls
                    // back every earlier save and stock change.
                    throw new BusinessException("目前暂不支持除门票,酒店外的套票组合");
                }

                settleSum = settleSum.add(detailSettleSum);
                //保存订单操作表
                saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
                // Advanced after each saved component so that sub-order numbers follow component
                // order.
                mark++;
            }
            //更新价格编码及套票产品的库存
            productDailyStockBiz.updateRatecodeStock(orderInfo.getAmount(), ratecode.getRateCode(), orderInfo.getStartTime(), orderInfo.getStartTime(), null);
            // Together with the rate code stock above, the package's own stock is reduced by the
            // header quantity, for the start day only.
            productDailyStockBiz.updateProductStock(orderInfo.getAmount(), ratecode.getModelCode(), orderInfo.getStartTime(), orderInfo.getStartTime(), null);
        }

        // Writes back changes to the last header built in the loop.
        orderInfoBiz.update(orderInfo);
        // The payment deadline is the creation time plus the ticketPayOverDue parameter in
        // minutes, e.g. "30" gives 30 minutes after creation; a non-numeric value throws and rolls
        // back the order.
        saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(sysParamBiz.getParamValue("ticketPayOverDue"))));
        // 更新分销渠道销量信息
        webComboInfoBiz.updateSales(ratecode.getRateCode(), ratecode.getModelCode(), preOrderManDTO.getDistributorCode(), orderInfo.getAmount(), null);
        return orderInfo;
    }

    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        // The refund quantity is set to the whole order quantity, so partial refunds of a package
        // are not made here.
        refundOrderSecondDto.getOrderRefund().setRefundNum(refundOrderSecondDto.getOrderInfo().getAmount());
        Boolean isRefund = false;
        // Its return value is not read, so this call can only stop the refund by throwing.
        orderSyncBiz.canRefundForCombo(refundOrderSecondDto.getOrderInfo().getOrderNo());
        // When an audit is required nothing is refunded here and the method returns false.
        if (!refundOrderSecondDto.getIsAudit()) {
            isRefund = doComboRefund(refundOrderSecondDto, true);
        }
        return isRefund;
    }

}
