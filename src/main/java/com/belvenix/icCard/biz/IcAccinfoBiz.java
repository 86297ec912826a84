/*
 * Annual card check-in. check tests the account's status, validity window, allowed parks and daily
 * limit in that order, and the first failure throws. The check detail is saved only after every
 * test passes. Card types come from IcAcctypeBiz and today's count from IcCheckdetailBiz.
 */
package com.belvenix.icCard.biz;

import java.util.Arrays;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.common.enums.pwb.IcAccStatusEnum;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.icCard.dao.IcAccinfoMapper;
import com.belvenix.icCard.entity.IcAccinfo;
import com.belvenix.icCard.entity.IcAcctype;
import com.belvenix.icCard.entity.IcCheckdetail;

import cn.hutool.core.date.DateUtil;

/**
 * 年卡账户
 */
@Service
public class IcAccinfoBiz extends BaseBiz<IcAccinfoMapper, IcAccinfo, Long> {

    @Autowired
    private IcAcctypeBiz icAcctypeBiz;

    @Autowired
    private IcCheckdetailBiz icCheckdetailBiz;

    /**
     * 年卡检票：账户须正常且在有效期内（失效日当天仍可用），年卡类型的可检景点须含本景点，
     * 当日在本景点的次数未超出类型的每日限制；通过后记下检票明细，否则抛出业务异常。
     */
    @Transactional(rollbackFor = Exception.class)
    public void check(IcAccinfo icAccinfo, IcCheckdetail checkDetail, Long parkZoneId) {
        if (icAccinfo == null) {
            throw new BusinessException("未查询到该年卡");
        }
        if (IcAccStatusEnum.CANCEL.getKey().equals(icAccinfo.getAccStatus())) {
            throw new BusinessException("账户已注销");
        }
        if (IcAccStatusEnum.LOCK.getKey().equals(icAccinfo.getAccStatus())) {
            throw new BusinessException("账户已锁定");
        }
        Date now = new Date();
        // Both dates must be set. The end bound is one day past invaliDate: if it holds midnight
        // of day D, any time through 23:59:59 on D passes and midnight of D+1 fails.
        if (icAccinfo.getBeginDate() == null || icAccinfo.getInvaliDate() == null
                || now.before(icAccinfo.getBeginDate())
                || !now.before(DateUtil.offsetDay(icAccinfo.getInvaliDate(), 1))) {
            throw new BusinessException("账户开始时间未到或已到期");
        }
        IcAcctype icAcctype = icAccinfo.getCardTypeId() == null ? null : icAcctypeBiz.get(icAccinfo.getCardTypeId());
        if (icAcctype == null) {
            throw new BusinessException("年卡类型不存在");
        }
        String checkParkList = icAcctype.getCheckParkList();
        // The list is split on commas and matched as exact text. For "3,12", park 12 passes but
        // park 1 fails, and a token with a space such as " 12" never matches. A null park id
        // always fails.
        if (parkZoneId == null || checkParkList == null
                || !Arrays.asList(checkParkList.split(",")).contains(String.valueOf(parkZoneId))) {
            throw new BusinessException("该年卡无法在此景点使用");
        }
        // A null limit means no daily cap; with a limit of 2 and two checks already today, the
        // third is refused.
        if (icAcctype.getUseDayLimit() != null) {
            Long used = icCheckdetailBiz.selectCountByAccId(icAccinfo.getId(), parkZoneId);
            if (used >= icAcctype.getUseDayLimit()) {
                throw new BusinessException("当日次数已超出每天限制次数");
            }
        }
        icCheckdetailBiz.save(checkDetail);
    }
}
