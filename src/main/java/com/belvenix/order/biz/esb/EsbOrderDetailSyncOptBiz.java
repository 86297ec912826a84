/*
 * Records snapshots of order detail rows, tagged with a request id, and reads them back so the
 * rows can be restored. The caller builds the snapshots with generateSnapshot or
 * generateBatchSnapshot and stores them; nothing is saved here. rollbackByRequestId then rebuilds
 * OrderDetail objects from every snapshot stored under that request.
 */
package com.belvenix.order.biz.esb;

import com.belvenix.common.util.AssertUtil;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.EsbOrderDetailSyncOptMapper;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.esb.EsbOrderDetailSyncOpt;
import com.xiaoleilu.hutool.util.BeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class EsbOrderDetailSyncOptBiz extends BaseBiz<EsbOrderDetailSyncOptMapper, EsbOrderDetailSyncOpt, Long> {

    //生成订单明细快照
    public EsbOrderDetailSyncOpt generateSnapshot(String requestId, OrderDetail orderDetail, Date currentTime) {
        AssertUtil.notNull(orderDetail, "订单明细不能为空");
        EsbOrderDetailSyncOpt syncOpt = new EsbOrderDetailSyncOpt();
        // Only non-null properties are copied, so snapshot fields that have no value in the detail
        // stay unset.
        BeanUtil.copyProperties(orderDetail, syncOpt, BeanUtil.CopyOptions.create().setIgnoreNullValue(true));
        // The id copied from the detail is dropped so that the snapshot gets its own key; the
        // detail's id is kept in fid instead.
        syncOpt.setId(null);
        syncOpt.setFid(orderDetail.getId());
        syncOpt.setRequestId(requestId);
        syncOpt.setServerTime(currentTime);
        return syncOpt;
    }

    public List<EsbOrderDetailSyncOpt> generateBatchSnapshot(String requestId, List<OrderDetail> orderDetailList, Date currentTime) {
        List<EsbOrderDetailSyncOpt> resultList = new ArrayList<>();
        orderDetailList.forEach(d -> resultList.add(this.generateSnapshot(requestId, d, currentTime)));
        return resultList;
    }

    //根据requestId对订单明细进行回滚
    public List<OrderDetail> rollbackByRequestId(String requestId) {
        List<OrderDetail> resultList = new ArrayList<>();
        //1 根据requestId查询订单变化记录
        Example example = new Example(EsbOrderDetailSyncOpt.class);
        example.createCriteria().andEqualTo("requestId", requestId);
        // Ascending serverTime puts the oldest snapshot first. A detail captured twice under one
        // request appears twice, in time order.
        example.orderBy("serverTime").asc();
        List<EsbOrderDetailSyncOpt> syncOptList = this.selectByExample(example);
        //2 将明细数据复制到OrderDetail中
        syncOptList.forEach(t -> {
            OrderDetail detail = new OrderDetail();
            BeanUtil.copyProperties(t, detail, BeanUtil.CopyOptions.create().setIgnoreNullValue(true));
            // The original detail id comes back from fid, so the rebuilt object addresses the
            // existing row.
            detail.setId(t.getFid());
            resultList.add(detail);
        });
        return resultList;
    }
}
