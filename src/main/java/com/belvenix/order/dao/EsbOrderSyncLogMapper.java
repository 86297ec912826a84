/*
 * Updates ESB order sync log rows by id, taking every value from the entity's properties. One call
 * stores the request and the other stores the result.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.esb.EsbOrderSyncLog;

import org.apache.ibatis.annotations.Update;

public interface EsbOrderSyncLogMapper extends BaseMapper<EsbOrderSyncLog> {

    @Update("UPDATE ESB_ORDER_SYNC_LOG SET RET_CODE=#{retCode}, RET_MSG=#{retMsg}, TIME=#{time}, MODIFY_TIME=NOW() WHERE ID = #{id}")
    void updateInfo(EsbOrderSyncLog esbOrderSyncLog);

    /**
     * IFNULL makes a null SYNC_NUM count as 0, so the first call sets it to 1.
     */
    @Update("UPDATE ESB_ORDER_SYNC_LOG SET REQ_DATA=#{reqData}, TIME=0, SYNC_NUM=IFNULL(SYNC_NUM,0)+1, MODIFY_TIME=NOW() WHERE ID = #{id}")
    void updateReqInfo(EsbOrderSyncLog esbOrderSyncLog);
}
