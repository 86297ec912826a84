package com.belvenix.pwb.biz;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.FlowOrderTaskMapper;
import com.belvenix.pwb.entity.FlowOrderTask;

/**
 * 订单资金流水任务（退款等待处理的资金流水）
 */
@Service
public class FlowOrderTaskBiz extends BaseBiz<FlowOrderTaskMapper, FlowOrderTask, Long> {
}
