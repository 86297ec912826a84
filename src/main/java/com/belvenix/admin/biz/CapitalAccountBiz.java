/*
 * Credits a reserve-fund recharge to a capital account once payment is confirmed. It finds the
 * flow record by serial number and claims it with markPaid. It then adds the amount in SQL with
 * addLeftValue and copies the account's new balance onto the record. Everything runs in one
 * transaction that rolls back on any exception, so a failure after the claim also undoes the
 * claim.
 */
package com.belvenix.admin.biz;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.admin.dao.CapitalAccountDetailMapper;
import com.belvenix.admin.dao.CapitalAccountMapper;
import com.belvenix.admin.entity.CapitalAccount;
import com.belvenix.admin.entity.CapitalAccountDetail;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;

/**
 * 资金账户
 */
@Service
public class CapitalAccountBiz extends BaseBiz<CapitalAccountMapper, CapitalAccount, Long> {

    @Autowired
    private CapitalAccountDetailBiz capitalAccountDetailBiz;

    @Autowired
    private CapitalAccountDetailMapper capitalAccountDetailMapper;

    /**
     * 备用金充值支付成功后入账：按流水号找到充值流水，把充值金额加到账户备用金余额，
     * 流水记下入账后的余额并标为已入账。已入账的流水再次通知时不重复加款。
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateCapitalAfterPay(String serialNo) {
        CapitalAccountDetail detail = capitalAccountDetailBiz.findBySerialNo(serialNo);
        if (detail == null) {
            throw new BusinessException("备用金充值明细不存在!");
        }
        if (get(detail.getCapitalAccountId()) == null) {
            throw new BusinessException("资金账户不存在!");
        }
        // 先抢占入账标志，重复或并发的支付通知只有一次能加款
        if (capitalAccountDetailMapper.markPaid(detail.getId()) == 0) {
            // markPaid changed no row, so the record was already credited; returning quietly lets
            // a repeated payment notice succeed without adding money twice.
            return;
        }
        // A null amount credits 0, but the record stays marked paid.
        BigDecimal recharge = detail.getOpValue() == null ? BigDecimal.ZERO : detail.getOpValue();
        mapper.addLeftValue(detail.getCapitalAccountId(), recharge);

        CapitalAccountDetail balance = new CapitalAccountDetail();
        balance.setId(detail.getId());
        // The account is read again after the SQL addition so the record stores the database
        // result, e.g. balance 100 plus a 50 recharge stores 150.
        balance.setLeftValue(get(detail.getCapitalAccountId()).getLeftValue());
        capitalAccountDetailBiz.updateSelectiveById(balance);
    }
}
