/*
 * Finds the travel agency that belongs to a user account by matching TravelInfo.accId through the
 * inherited list-by-example query.
 */
package com.belvenix.usercenter.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.usercenter.dao.TravelInfoMapper;
import com.belvenix.usercenter.entity.TravelInfo;

/**
 * 旅行社
 */
@Service
public class TravelInfoBiz extends BaseBiz<TravelInfoMapper, TravelInfo, Long> {

    /**
     * 按用户账户ID查询其旅行社，无则返回 null
     */
    public TravelInfo getByUserinfoId(Long userinfoId) {
        // A null account id answers null without querying.
        if (userinfoId == null) {
            return null;
        }
        TravelInfo filter = new TravelInfo();
        filter.setAccId(userinfoId);
        List<TravelInfo> travels = list(filter);
        // If several agencies share one account, the first row returned is used.
        return travels.isEmpty() ? null : travels.get(0);
    }
}
