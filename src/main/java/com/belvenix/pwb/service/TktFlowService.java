package com.belvenix.pwb.service;

import com.belvenix.pwb.entity.FlowOrderTask;

/**
 * 票务资金流水
 */
public interface TktFlowService {

    /**
     * 保存一条资金流水任务（退款提交、退单审核等）
     */
    FlowOrderTask saveFlowTask(FlowOrderTask task);
}
