package com.belvenix.leaguer.biz;

import org.springframework.stereotype.Service;

import com.belvenix.leaguer.dao.LeaguerInfoMapper;
import com.belvenix.leaguer.entity.LeaguerInfo;
import com.belvenix.core.biz.BaseBiz;

/**
 * 会员
 */
@Service
public class LeaguerInfoBiz extends BaseBiz<LeaguerInfoMapper, LeaguerInfo, Long> {
}
