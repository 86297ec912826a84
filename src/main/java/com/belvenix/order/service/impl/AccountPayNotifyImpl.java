/*
 * Completes a reserve-fund recharge once it has been paid. getName returns the ACCOUNT_RECHARGE
 * business key. payNotice reads serialNo from the pay order's JSON info, checks that a matching
 * account detail exists and then has capitalAccountBiz apply the recharge for that serial number.
 * A BusinessException is thrown when the serial number is empty or no detail matches.
 */
package com.belvenix.order.service.impl;

import com.belvenix.admin.biz.CapitalAccountBiz;
import com.belvenix.admin.biz.CapitalAccountDetailBiz;
import com.belvenix.admin.entity.CapitalAccountDetail;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.service.PayNotifyService;
import com.xiaoleilu.hutool.json.JSONObject;
import com.xiaoleilu.hutool.json.JSONUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 备用金充值支付完成回调
 *
 */
@Service
public class AccountPayNotifyImpl implements PayNotifyService {

    @Autowired
    private CapitalAccountBiz capitalAccountBiz;
    @Autowired
    private CapitalAccountDetailBiz capitalAccountDetailBiz;

    @Override
    public  String getName(){
        return PayBussinessTypeEnum.ACCOUNT_RECHARGE.getKey();
    }
    @Override
    public void payNotice(PayOrderDO payOrderDO) {
        String jsonStr = payOrderDO.getOrderInfoJson();
        JSONObject jsonObject = JSONUtil.parseObj(jsonStr);
        String serialNo = jsonObject.getStr("serialNo");
        // StrUtil.isEmpty catches both a missing key (null) and an empty string; the pay order
        // number goes into the message so the failing pay order can be traced.
        if(StrUtil.isEmpty(serialNo)){
            throw new BusinessException(payOrderDO.getPayOrderNo()+ "支付订单中末找到对应的备用金充值流水号");
        }

        // The detail lookup serves only as an existence check; the update itself is keyed by
        // serialNo again.
        CapitalAccountDetail capitalAccountDetail = capitalAccountDetailBiz.findBySerialNo(serialNo);
        if(capitalAccountDetail != null){
            //处理备用金充值逻辑
            capitalAccountBiz.updateCapitalAfterPay(serialNo);
        }else {
            throw new BusinessException(payOrderDO.getPayOrderNo()+ "备用金充值明细不存在!");
        }




    }
}
