/*
 * Service for member detail rows. It adds a lookup by member id on top of the generic BaseBiz
 * operations, which run against LeaguerDetailMapper.
 */
package com.belvenix.leaguer.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.leaguer.dao.LeaguerDetailMapper;
import com.belvenix.leaguer.entity.LeaguerDetail;

/**
 * 会员详情
 */
@Service
public class LeaguerDetailBiz extends BaseBiz<LeaguerDetailMapper, LeaguerDetail, Long> {

    /**
     * 按会员ID查询会员详情，无则返回 null
     */
    public LeaguerDetail getByLeaguerId(Long leaguerId) {
        // Returning early for a null id keeps the filter from ever carrying a null leaguerId.
        if (leaguerId == null) {
            return null;
        }
        // The filter entity sets only leaguerId and is passed to the inherited list method.
        LeaguerDetail filter = new LeaguerDetail();
        filter.setLeaguerId(leaguerId);
        List<LeaguerDetail> details = list(filter);
        // An empty result gives null. If several rows match, only the first one returned is used.
        return details.isEmpty() ? null : details.get(0);
    }
}
