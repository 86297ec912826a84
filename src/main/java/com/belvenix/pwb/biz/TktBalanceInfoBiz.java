/*
 * Reads settlement detail rows. Its one query passes the time window and seller id unchanged to
 * the mapper's selectSettlement statement, which does all the filtering.
 */
package com.belvenix.pwb.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktBalanceInfoMapper;
import com.belvenix.pwb.entity.TktBalanceInfo;

/**
 * 结算明细（一次结算所含的售票记录）
 */
@Service
public class TktBalanceInfoBiz extends BaseBiz<TktBalanceInfoMapper, TktBalanceInfo, Long> {

    /**
     * 售票员在时间段内（结算的上班、下班时间都在段内）已结算的明细
     */
    public List<TktBalanceInfo> selectSettlement(String startTime, String endTime, String sellerId) {
        return mapper.selectSettlement(startTime, endTime, sellerId);
    }
}
