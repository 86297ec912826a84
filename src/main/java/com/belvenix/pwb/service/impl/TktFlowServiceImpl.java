/*
 * Validates a FlowOrderTask, stamps its timestamps and passes it to FlowOrderTaskBiz.save,
 * returning whatever that call returns.
 */
package com.belvenix.pwb.service.impl;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.belvenix.core.exception.BusinessException;
import com.belvenix.pwb.biz.FlowOrderTaskBiz;
import com.belvenix.pwb.entity.FlowOrderTask;
import com.belvenix.pwb.service.TktFlowService;

@Service
public class TktFlowServiceImpl implements TktFlowService {

    @Autowired
    private FlowOrderTaskBiz flowOrderTaskBiz;

    @Override
    public FlowOrderTask saveFlowTask(FlowOrderTask task) {
        // Only a null task or a null order number is rejected with a BusinessException; the
        // content of the order number is not checked.
        if (task == null || task.getOrderNo() == null) {
            throw new BusinessException("资金流水缺少订单号");
        }
        // A single Date instance serves every stamp, so a defaulted transTime is exactly equal to
        // createTime and modifyTime.
        Date now = new Date();
        if (task.getTransTime() == null) {
            task.setTransTime(now);
        }
        // Both timestamps are overwritten even if the caller already set them, whereas transTime
        // is kept when it is present.
        task.setCreateTime(now);
        task.setModifyTime(now);
        return flowOrderTaskBiz.save(task);
    }
}
