package com.belvenix.usercenter.biz;

import org.springframework.stereotype.Service;

import com.belvenix.usercenter.dao.TravelOptLogMapper;
import com.belvenix.usercenter.entity.TravelOptLog;
import com.belvenix.core.biz.BaseBiz;

/**
 * 旅行社操作日志
 */
@Service
public class TravelOptLogBiz extends BaseBiz<TravelOptLogMapper, TravelOptLog, Long> {
}
