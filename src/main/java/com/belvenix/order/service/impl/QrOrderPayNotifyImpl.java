/*
 * Handles a successful payment for QR-code park-entry orders. Each scan order tied to the
 * payment's pay-order number gets its pay time and the wait-check status, plus a check record and
 * a sale barcode row. The whole notice runs in one transaction that rolls back on any exception,
 * so a failure on one order undoes the work for every order of that payment. A barcode is "ET"
 * plus a number from CodeHelper, followed by a 4-character hex valid code. getValidCodeByBarCode
 * derives that code by XOR-folding the barcode bytes combined with two fixed keys.
 */
package com.belvenix.order.service.impl;

import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderTypeEnum;
import com.belvenix.common.enums.order.TradeTypeEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.helper.CodeHelper;
import com.belvenix.core.entity.Entity;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.ScanOrderBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.entity.ScanOrder;
import com.belvenix.order.service.PayNotifyService;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 扫码入园订单支付后回调处理
 */
@Service
public class QrOrderPayNotifyImpl implements PayNotifyService {
    private static final Logger log = LoggerFactory.getLogger(QrOrderPayNotifyImpl.class);
    @Autowired
    private ScanOrderBiz scanOrderBiz;
    @Autowired
    private OrderCheckBiz orderCheckBiz;
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    private CodeHelper codeHelper;
    @Autowired
    private TktTradeBarcodeBiz tktradeBarcodeBiz;

    @Override
    public String getName() {
        // Returns the QR-order-pay business-type key, which identifies this notify handler.
        return PayBussinessTypeEnum.QR_ORDER_PAY.getKey();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void payNotice(PayOrderDO payOrderDO) {
        log.info("支付成功开始消费处理扫码入园订单,支付订单号{}",payOrderDO.getPayOrderNo());
        List<ScanOrder> scanOrders=scanOrderBiz.getscanOrderByPayOrderNo(payOrderDO.getPayOrderNo());
        //订单明细更新支付时间和核销状态
        for(ScanOrder scanOrder:scanOrders){
            // A scan order that already has a pay time was handled by an earlier notice. A
            // repeated notice skips it, so no second check record or barcode is created.
            if(scanOrder.getPayTime()!=null){
                log.info("扫码入园订单已处理,订单号{}",scanOrder.getOrderNo());
                continue;
            }
            scanOrder.setPayTime(payOrderDO.getPayTime());
            scanOrder.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
            scanOrderBiz.update(scanOrder);
            // One OrderCheck row is written per newly paid scan order, typed as a park order and
            // carrying its id, order number and amount.
            orderCheckBiz.insert(new OrderCheck(scanOrder.getId(),"",scanOrder.getOrderNo(),scanOrder.getAmount(),
                    0L,"0",OrderTypeEnum.ORDER_TYPE_PARK.getKey()));

            //生成交易条码
            TktTicketModel tktModel=tktTicketModelBiz.getByRateCode(scanOrder.getModelCode());
            // The ticket model is looked up by the scan order's modelCode as its rate code. It
            // supplies the ticket id, rate fields, unit count and checkable park list. A missing
            // model makes its getters throw NullPointerException, which rolls back the whole
            // notice.
            TktTradeBarcode tktTradeBarcode=new TktTradeBarcode();
            tktTradeBarcode.setTicketId(tktModel.getId());
            tktTradeBarcode.setRateCode(tktModel.getRateCode());
            tktTradeBarcode.setRateName(tktModel.getRateName());
            tktTradeBarcode.setOrderId(scanOrder.getId());
            tktTradeBarcode.setTradeType(TradeTypeEnum.SELL.getKey());
            // The barcode is set twice. First the bare code is stored so the valid code can be
            // computed from it; then the valid code is appended, giving "ET", the CodeHelper
            // number and 4 hex characters.
            tktTradeBarcode.setBarcode(getBarcode());
            tktTradeBarcode.setValidCode(getValidCodeByBarCode(tktTradeBarcode.getBarcode()));
            tktTradeBarcode.setBarcode(tktTradeBarcode.getBarcode()+tktTradeBarcode.getValidCode());
            tktTradeBarcode.setClientName("散客");
            // Each barcode stands for a single ticket: the ticket, user and ticket-number counts
            // are 1, and the price is the scan order's price.
            tktTradeBarcode.setTicketModelPrice(scanOrder.getPrice());
            tktTradeBarcode.setTicketNoCount(1L);
            tktTradeBarcode.setUnitCount(tktModel.getUnitCount());
            tktTradeBarcode.setParkCodeList(tktModel.getCheckParkList());
            tktTradeBarcode.setBeginTime(scanOrder.getStartDate());
            tktTradeBarcode.setEndTime(scanOrder.getEndDate());
            tktTradeBarcode.setUesedFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
            tktTradeBarcode.setRefundFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
            tktTradeBarcode.setPrintFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
            tktTradeBarcode.setRemark(scanOrder.getRemark());
            tktTradeBarcode.setPrintCount(1L);
            tktTradeBarcode.setCreateBy(scanOrder.getCreateBy());
            tktTradeBarcode.setCreateTime(new Date());
            tktTradeBarcode.setModifyBy(scanOrder.getCreateBy());
            tktTradeBarcode.setModifyTime(new Date());
            // New barcodes start unused, unrefunded, unprinted, not deleted and enabled.
            tktTradeBarcode.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
            tktTradeBarcode.setEnabledFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
            tktTradeBarcode.setUserCount(1L);
            tktTradeBarcode.setTicketCount(1L);
            tktTradeBarcode.setSsmFlag(0L);

            tktradeBarcodeBiz.save((Entity) tktTradeBarcode);
        }
    }

    /**
     * 生成条形码
     * @return
     */
    public String getBarcode(){
        String key="ET";
        String barCode =  codeHelper.getBarCode(key);
        // The key is put in front of CodeHelper's result, so every barcode starts with "ET".
        barCode=key+barCode;
        return barCode;
    }

    /**
     * 根据条形码生成验证码
     * @param barcode
     * @return
     */
    public String getValidCodeByBarCode(String barcode) {
        String key1 = "VALID_CODE_KEY_1";
        String key2 = "VALID_CODE_KEY_2";
        // For a byte, %02X gives two uppercase hex digits even when the value is negative. The
        // trailing spaces are removed below, so the valid code is always 4 characters. getBytes()
        // uses the platform default charset.
        String str1 = String.format("%02X ", getXor((barcode + key1).getBytes()));
        // The two XORs use different arrangements of the keys around the barcode, so the two bytes
        // differ: str1 appends key1, while str2 puts key1 before and key2 after.
        String str2 = String.format("%02X ", getXor((key1 + barcode + key2).getBytes()));
        String validCode = str1 + str2;
        validCode = validCode.replace(" ", "");
        return validCode;
    }

    /**
     * XOR-folds every byte into one, e.g. {0x41, 0x42} gives 0x03; an empty array throws
     * ArrayIndexOutOfBoundsException at datas[0].
     */
    public static byte getXor(byte[] datas) {
        byte temp = datas[0];
        for (int i = 1; i < datas.length; i++) {
            temp ^= datas[i];
        }
        return temp;
    }
}
