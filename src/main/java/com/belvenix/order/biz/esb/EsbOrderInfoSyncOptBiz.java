/*
 * Takes snapshots of an order header for a request and restores the header from the latest
 * snapshot. Building a snapshot copies the non-null fields, clears the id, and moves the order id
 * into fid. Rollback looks up snapshots by requestId.
 */
package com.belvenix.order.biz.esb;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.EsbOrderInfoSyncOptMapper;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.esb.EsbOrderInfoSyncOpt;
import com.xiaoleilu.hutool.util.BeanUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class EsbOrderInfoSyncOptBiz extends BaseBiz<EsbOrderInfoSyncOptMapper, EsbOrderInfoSyncOpt, Long> {

    private static final Logger log = LoggerFactory.getLogger(EsbOrderInfoSyncOptBiz.class);

    public EsbOrderInfoSyncOpt generateSnapshot(String requestId, OrderInfo orderInfo, Date currentTime) {
        EsbOrderInfoSyncOpt result = new EsbOrderInfoSyncOpt();
        BeanUtil.copyProperties(orderInfo, result, BeanUtil.CopyOptions.create().setIgnoreNullValue(true));
        result.setId(null);
        result.setFid(orderInfo.getId());
        result.setRequestId(requestId);
        result.setServerTime(currentTime);
        return result;
    }

    public OrderInfo rollbackByRequestId(String requestId) {
        Example example = new Example(EsbOrderInfoSyncOpt.class);
        example.createCriteria().andEqualTo("requestId", requestId);
        // Newest first, so element 0 is the snapshot with the latest serverTime.
        example.orderBy("serverTime").desc();
        List<EsbOrderInfoSyncOpt> syncOptList = this.selectByExample(example);
        // No snapshot stored for the request gives null instead of an empty order.
        if (CollectionUtil.isEmpty(syncOptList)) {
            return null;
        }
        EsbOrderInfoSyncOpt infoSyncOpt = syncOptList.get(0);
        OrderInfo result = new OrderInfo();
        BeanUtil.copyProperties(infoSyncOpt, result, BeanUtil.CopyOptions.create().setIgnoreNullValue(true));
        // The order id is taken from fid, the source row, rather than from the snapshot's own id.
        result.setId(infoSyncOpt.getFid());
        return result;
    }
}
