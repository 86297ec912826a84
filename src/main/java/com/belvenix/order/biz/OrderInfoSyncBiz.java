/*
 * Mirrors orders pushed from an external system, keyed by that system's order number. It saves an
 * order with its sub-order, barcodes, identity records and park-entry records; it reprints
 * barcodes; and it refunds barcodes. Each entry point ends by writing an operation log. saveOrder
 * and refundOrder are transactional, so a runtime exception rolls back rows already written in
 * that call; doRepairBarcode has no transaction annotation.
 */
package com.belvenix.order.biz;

import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.dao.OrderInfoMapper;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.vo.BarCodeVo;
import com.belvenix.sys.param.biz.SysParamBiz;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * Description: [自主订单接口biz]<br>
 */
@Service("orderInfoSyncBiz")
public class OrderInfoSyncBiz extends BaseBiz<OrderInfoMapper,OrderInfo, Long> {

    private static final Logger log = LoggerFactory.getLogger(OrderInfoSyncBiz.class);

    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired
    private OrderDetailBiz orderDetailBiz;
    @Autowired
    private OrderInfoBiz orderInfoBiz;
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    private SysParamBiz sysParamBiz;
    @Autowired
    private OrderHandler orderHandler;
    @Autowired
    private PwOrderFactory pwOrderFactory;
    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;
    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;
    @Autowired
    private OrderOptLogBiz orderOptLogBiz;

    /**
     * 同步保存订单<br>
     *
     * @param map
     * @return
     */
    @Transactional
    public String saveOrder(Map<String, Object> map) {
        List<TktIdentityType> tktIdentityTypes = new ArrayList<>();
        List<TktTradeBarcode> barcodeList = new ArrayList<>();

        List<TktCheckPark> tktCheckParks = new ArrayList<>();

        // Every key must be present, because a missing one makes get return null and toString
        // throw. amount must arrive boxed as an Integer, or the cast fails.
        String orderNo = map.get("orderNo").toString();
        String travelDate = map.get("travelDate").toString();
        String barcodes = map.get("barcodes").toString();
        int amount = (Integer) map.get("amount");
        String posCode = map.get("posCode").toString();
        String accountType = map.get("accountType").toString();
        String useCounts = map.get("useCounts").toString();

        // barcodes and useCounts are parallel comma lists, so barcode i pairs with use count i.
        // useCounts therefore needs at least as many entries as barcodes: "A,B" pairs with "2,1".
        String[] barCodesArr = barcodes.split(",");
        String[] useCountsArr = useCounts.split(",");
        //同步票型编码
        String syncModelCode = sysParamBiz.getParamValue(SysParamEnum.SYNC_MODEL_CODE.getKey());
        // Every synced order uses one ticket model taken from a system parameter. An empty
        // parameter or an unknown rate code stops the sync before anything is written.
        if("".equals(syncModelCode)){
            throw new BusinessException("东西区互通票型编码未配置");
        }
        TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(syncModelCode);
        if (null == ticketModel){
            throw new BusinessException(syncModelCode + "票型不存在");
        }
        // Duplicate guard: any existing order carrying the same external order number rejects the
        // push, so a repeated push saves nothing.
        OrderInfo oldOrder = new OrderInfo();
        oldOrder.setExternalOrderNo(orderNo);
        List<OrderInfo> list = orderInfoBiz.list(oldOrder);
        if (null != list && list.size() > 0){
            throw new BusinessException(orderNo + "订单已存在,无需同步");
        }
        //封装订单数据
        OrderInfo orderInfo = orderHandler.packSyncOrderInfo(orderNo,travelDate,amount,ticketModel,accountType);
        // The main order is saved before the sub-order is packed from it. Both are saved before
        // the loop packs each barcode from them.
        orderInfoBiz.save(orderInfo);
        OrderDetail orderDetail = orderHandler.packSyncOrderDetail(orderInfo,ticketModel);
        orderDetailBiz.save(orderDetail);
        // For each barcode, identity and park-entry records are gathered in memory. The entry
        // records receive the matching use count parsed with Long.valueOf, so a non-numeric count
        // throws NumberFormatException.
        for (int i = 0 ;i < barCodesArr.length;i++) {
            //保存条码数据
            TktTradeBarcode barcode = orderHandler.packSyncBarCode(orderInfo,orderDetail,barCodesArr[i],
                    ticketModel,posCode,useCountsArr[i]);
            tktIdentityTypes.addAll(tktTradeBarcodeBiz.doSaveIdentity(barcode));
            barcodeList.add(barcode);

            tktCheckParks.addAll(pwOrderFactory.packTktCheckPark(barcode, orderInfo, Long.valueOf(useCountsArr[i])));
        }
        // Barcodes, identities and entry records are then written in three batch calls, in that
        // order.
        tktTradeBarcodeBiz.saveBarCodes(barcodeList);
        //保存身份信息
        tktIdentityTypeBiz.saves(tktIdentityTypes);
        // 保存入园记录
        tktCheckParkBiz.batchSave(tktCheckParks);
        //保存操作日志
        String result = "订单:" + orderInfo.getExternalOrderNo() + "推送成功";
        orderOptLogBiz.saveOrderOptLogNew("同步成功", orderInfo, null,
                "订单"+orderInfo.getOrderNo()+"东西区订单同步成功",
                orderInfo.getBuyerId(), false);
        // The returned message names the external order number, while the log text uses the local
        // order number.
        return result;
    }

    /**
     * 补打条码<br>
     *
     * @param barCodeVos
     * @return
     */
    public String doRepairBarcode(List<BarCodeVo> barCodeVos) {
        // Only the first entry's old barcode is used to find the order to log against, so the list
        // must not be empty. The update call below is passed the whole list.
        String oldBarCode = barCodeVos.get(0).getOldBarCode();
        TktTradeBarcode barcode = tktTradeBarcodeBiz.getByBarcode(oldBarCode);
        if (null == barcode){
            throw new BusinessException("条码" + oldBarCode + "不存在");
        }
        OrderInfo orderInfo = orderInfoBiz.get(barcode.getOrderId());
        // The count returned by the update goes into the reply: 3 updated rows give a reprint
        // count of 3.
        int num = tktTradeBarcodeBiz.updateCodes(barCodeVos);
        // 保存操作日志
        orderOptLogBiz.saveOrderOptLogNew("同步补打成功", orderInfo, null,
                "订单"+orderInfo.getOrderNo()+"东西区订单同步补打成功",
                orderInfo.getBuyerId(), false);
        return "重打" + num + "张门票成功!";
    }

    /**
     * 退单<br>
     *
     * @param orderNo
     * @param barCodeVosArr
     * @return
     */
    @Transactional
    public String refundOrder(String orderNo, String[] barCodeVosArr) {
        int refundNum = barCodeVosArr.length;
        // If any barcode has already been refunded, the whole request is rejected, naming the
        // first such barcode returned.
        List<String> refundBarCodes = tktTradeBarcodeBiz.listAlreadyRefunds(barCodeVosArr);
        if (refundBarCodes.size() > 0){
            throw new BusinessException(refundBarCodes.get(0) + "条码已退单");
        }
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setExternalOrderNo(orderNo);
        List<OrderInfo> list = orderInfoBiz.list(orderInfo);
        if (list == null || list.size() < 1){
            throw new BusinessException("订单不存在");
        }
        // Only the first matching order and its first sub-order are used, matching the single
        // sub-order that saveOrder creates.
        orderInfo = list.get(0);
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        if (orderDetails == null || orderDetails.size() < 1){
            throw new BusinessException("子订单不存在");
        }
        OrderDetail orderDetail = orderDetails.get(0);
        // The left count drops by the number of barcodes, floored at zero: with 5 left, 2 barcodes
        // leave 3, and 5 or more leave 0. The refund count always grows by the full barcode count.
        if (barCodeVosArr.length < orderDetail.getLeftAmount()){
            orderDetail.setLeftAmount(orderDetail.getLeftAmount() - refundNum);
            orderDetail.setRefundAmount(orderDetail.getRefundAmount() + refundNum);
        }else {
            orderDetail.setLeftAmount(0L);
            orderDetail.setRefundAmount(orderDetail.getRefundAmount() + refundNum);
        }
        orderDetailBiz.update(orderDetail);
        //更新条码的信息
        tktTradeBarcodeBiz.updateRefundCodes(barCodeVosArr);

        // Status follows the totals. A refund equal to the order amount marks the order fully
        // refunded and finished. A refund between zero and the amount marks it partly refunded.
        // Otherwise the status is unchanged; with amount 4, a refund of 4 is full and a refund of
        // 1 is partial.
        if (orderInfo.getAmount().equals(orderDetail.getRefundAmount())) {
            orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey());
            orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
        } else if (orderDetail.getRefundAmount() > 0 && orderDetail.getRefundAmount() < orderInfo.getAmount()) {
            orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
        }
        // 更新主订单信息
        orderInfoBiz.update(orderInfo);

        //保存操作日志
        orderOptLogBiz.saveOrderOptLogNew("同步退单成功", orderInfo, null,
                "订单"+orderInfo.getOrderNo()+"东西区订单同步退单成功",
                orderInfo.getBuyerId(), false);
        return orderInfo.getOrderNo() + "退单推送成功";
    }
}
