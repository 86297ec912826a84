/*
 * Same snapshot-and-restore flow as for order details, applied to team detail extension rows.
 * Snapshots are grouped by requestId and stamped with the server time; each one keeps the source
 * row's id in fid while leaving its own id empty. On rollback, every snapshot for the request is
 * copied back into an OrderDetailTeam whose id is restored from fid. The built snapshots are
 * returned to the caller and are not stored by this class.
 */
package com.belvenix.order.biz.esb;

import com.belvenix.common.util.AssertUtil;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.EsbOrderDetailTeamSyncOptMapper;
import com.belvenix.order.entity.OrderDetailTeam;
import com.belvenix.order.entity.esb.EsbOrderDetailTeamSyncOpt;
import com.xiaoleilu.hutool.util.BeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 *  ESB团队券订单明细拓展同步轨迹Biz
 */
@Service
public class EsbOrderDetailTeamSyncOptBiz extends BaseBiz<EsbOrderDetailTeamSyncOptMapper, EsbOrderDetailTeamSyncOpt, Long> {

    private static final Logger log = LoggerFactory.getLogger(EsbOrderDetailTeamSyncOptBiz.class);

    //生成订单快照列表
    public List<EsbOrderDetailTeamSyncOpt> generateBatchSnapshot(String requestId, List<OrderDetailTeam> orderDetailTeamList, Date currentTime) {
        List<EsbOrderDetailTeamSyncOpt> resultList = new ArrayList<>();
        // One snapshot per element, in list order, all sharing the same requestId and currentTime.
        // An empty list gives an empty result.
        orderDetailTeamList.forEach(d -> resultList.add(this.generateSnapshot(requestId, d, currentTime)));
        return resultList;
    }

    public EsbOrderDetailTeamSyncOpt generateSnapshot(String requestId, OrderDetailTeam d, Date currentTime) {
        // Rejects a null element, so a batch containing null stops at that element.
        AssertUtil.notNull(d, "团队订单明细拓展不能为空");
        EsbOrderDetailTeamSyncOpt syncOpt = new EsbOrderDetailTeamSyncOpt();
        BeanUtil.copyProperties(d, syncOpt, BeanUtil.CopyOptions.create().setIgnoreNullValue(true));
        // The id is cleared so the stored snapshot receives a new key, and fid remembers which
        // team row it came from.
        syncOpt.setId(null);
        syncOpt.setFid(d.getId());
        syncOpt.setRequestId(requestId);
        syncOpt.setServerTime(currentTime);
        return syncOpt;
    }

    //根据requestId对订单明细拓展进行回滚
    public List<OrderDetailTeam> rollbackByRequestId(String requestId) {
        //1 根据requestId查询订单变化记录
        Example example = new Example(EsbOrderDetailTeamSyncOpt.class);
        example.createCriteria().andEqualTo("requestId", requestId);
        // The oldest snapshot comes first. An unknown requestId yields an empty list, not null.
        example.orderBy("serverTime").asc();
        List<EsbOrderDetailTeamSyncOpt> syncOptList = this.selectByExample(example);
        //2 将明细拓展数据复制到OrderDetailTeam中
        List<OrderDetailTeam> resultList = new ArrayList<>();
        syncOptList.forEach(t -> {
            OrderDetailTeam detailTeam = new OrderDetailTeam();
            BeanUtil.copyProperties(t, detailTeam, BeanUtil.CopyOptions.create().setIgnoreNullValue(true));
            // Restores the source row id so the copy refers to the original team row.
            detailTeam.setId(t.getFid());
            resultList.add(detailTeam);
        });
        return resultList;
    }
}
