/*
 * Converts order detail rows into snapshot rows tagged with a request id and a server time, and
 * converts the snapshots stored under a request id back into order details. generateBatchSnapshot
 * calls generateSnapshot for each row. rollbackByRequestId reads through BaseBiz's selectByExample
 * and reverses the mapping, with fid carrying the source row's id in both directions. Snapshots
 * are only built here; writing them is left to the caller.
 */
package com.belvenix.order.biz.esb;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.EsbTouristSyncOptMapper;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.esb.EsbTouristSyncOpt;
import com.xiaoleilu.hutool.util.BeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class EsbTouristSyncOptBiz extends BaseBiz<EsbTouristSyncOptMapper, EsbTouristSyncOpt,Long> {

    /**
     * Properties are copied by matching name, skipping null source values. The id is then cleared
     * so the snapshot gets its own key, while fid keeps the source id for rollback.
     */
    public EsbTouristSyncOpt generateSnapshot(String requestId, OrderDetailModel orderDetailModel,Date currentTime) {
        EsbTouristSyncOpt esbTouristSyncOpt = new EsbTouristSyncOpt();
        BeanUtil.copyProperties(orderDetailModel,esbTouristSyncOpt,BeanUtil.CopyOptions.create().setIgnoreNullValue(true));
        esbTouristSyncOpt.setId(null);
        esbTouristSyncOpt.setFid(orderDetailModel.getId());
        esbTouristSyncOpt.setRequestId(requestId);
        esbTouristSyncOpt.setServerTime(currentTime);
        return esbTouristSyncOpt;
    }

    /**
     * Every snapshot in a batch shares currentTime, so a later rollback cannot order them by
     * serverTime. An empty list yields an empty list.
     */
    public List<EsbTouristSyncOpt> generateBatchSnapshot(String requestId, List<OrderDetailModel> orderDetailModelList, Date currentTime){

        List<EsbTouristSyncOpt> resultList = new ArrayList<>();

        orderDetailModelList.forEach(orderDetail->{
            EsbTouristSyncOpt esbTouristSyncOpt = generateSnapshot(requestId,orderDetail,currentTime);
            resultList.add(esbTouristSyncOpt);
        });

        return resultList;
    }

    public List<OrderDetailModel> rollbackByRequestId(String requestId){
        Example example = new Example(EsbTouristSyncOpt.class);
        example.createCriteria().andEqualTo("requestId",requestId);
        example.orderBy("serverTime").asc();
        List<EsbTouristSyncOpt> optList = selectByExample(example);
        List<OrderDetailModel> resultList = new ArrayList<>();
        optList.forEach(item->{
            OrderDetailModel detailModel =  new OrderDetailModel();
            BeanUtil.copyProperties(item,detailModel,BeanUtil.CopyOptions.create().setIgnoreNullValue(true));
            detailModel.setId(item.getFid());
            resultList.add(detailModel);
        });
        return resultList;
    }

}
