/*
 * Builds and releases lock log records for an order's details within a request. generateLockLog
 * returns an unsaved entity marked locked. unLock finds the locked records for the request and
 * order and marks them unlocked. countSuccess counts the records that are already unlocked.
 */
package com.belvenix.order.biz.esb;

import com.belvenix.common.enums.esb.DefaultEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.StrUtil;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.EsbOrderLockLogMapper;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.esb.EsbOrderLockLog;
import com.xiaoleilu.hutool.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 加锁日志Biz
 */
@Service
public class EsbOrderLockLogBiz extends BaseBiz<EsbOrderLockLogMapper, EsbOrderLockLog, Long> {
    public EsbOrderLockLog generateLockLog(String requestId, String orderNo, List<OrderDetail> detailList, Date currentTime) {
        // An empty or null detail list is rejected before any record is built.
        AssertUtil.isTrue(CollectionUtil.isNotEmpty(detailList), "订单明细不能为空");
        List<String> detailNoList = new ArrayList<>();
        detailList.forEach(d -> detailNoList.add(d.getOrderDetailNo()));
        //创建加锁日志
        EsbOrderLockLog result = new EsbOrderLockLog();
        result.setRequestId(requestId);
        result.setOrderNo(orderNo);
        // All detail numbers are joined into one string field by StrUtil.changeList.
        result.setOrderDetailNos(StrUtil.changeList(detailNoList));
        result.setLockStatus(EnumBool.TRUE.value);
        result.setLockTime(currentTime);
        result.setCreateBy(DefaultEnum.ESB.getKey());
        result.setCreateTime(currentTime);
        result.setCorpCode("");
        result.setRemark("");
        return result;
    }

    /**
     * Status, unlock time and modifier are changed only on the returned objects; this method
     * writes nothing to the table.
     */
    public List<EsbOrderLockLog> unLock(String requestId, String methodName, String orderNo, Date currentTime) {
        // Non-null fields of this entity act as equality filters: requestId, orderNo and locked
        // status.
        EsbOrderLockLog filter = new EsbOrderLockLog();
        filter.setRequestId(requestId);
        filter.setOrderNo(orderNo);
        filter.setLockStatus(EnumBool.TRUE.value);
        //查询加锁状态是已经加锁的记录
        List<EsbOrderLockLog> resultList = this.list(filter);
        //遍历更新
        for (EsbOrderLockLog lockLog : resultList) {
            lockLog.setLockStatus(EnumBool.FALSE.value);
            lockLog.setUnlockTime(currentTime);
            lockLog.setModifyBy(methodName);
            lockLog.setModifyTime(currentTime);
        }
        return resultList;
    }

    //解锁成功次数
    public long countSuccess(String requestId, String orderNo) {
        EsbOrderLockLog filter = new EsbOrderLockLog();
        filter.setRequestId(requestId);
        filter.setOrderNo(orderNo);
        filter.setLockStatus(EnumBool.FALSE.value);
        return this.selectCount(filter);
    }
}
