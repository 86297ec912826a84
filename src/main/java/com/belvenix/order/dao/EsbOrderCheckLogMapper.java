/*
 * Writes and reads ESB order check log rows. updateReqData stores the request and marks the row
 * with code 500 and time 0, until updateRetMessage stores the real code, message and elapsed time.
 * Two queries count and list bill number verification records for a request bound as bean.
 */
package com.belvenix.order.dao;

import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.esb.EsbOrderCheckLog;
import com.belvenix.order.vo.esb.EsbWebBillNoVerificationVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

public interface EsbOrderCheckLogMapper extends BaseMapper<EsbOrderCheckLog> {


    @Update("UPDATE ESB_ORDER_CHECK_LOG SET REQ_DATA = #{reqData}, RET_CODE = '500', TIME = 0, MODIFY_TIME=NOW() WHERE ID = #{id}")
    void updateReqData(@Param("id") Long id, @Param("reqData") String reqData);

    /**
     * Overwrites only the code, message and time, so REQ_DATA keeps what updateReqData wrote.
     */
    @Update("UPDATE ESB_ORDER_CHECK_LOG SET RET_CODE = #{retCode}, RET_MSG = #{retMsg}, TIME = #{time}, MODIFY_TIME=NOW() WHERE ID = #{id}")
    void updateRetMessage(@Param("id") Long id, @Param("retCode") String retCode, @Param("retMsg") String retMsg,@Param("time") long time);

    Integer getwebBillNoVerificationCount(@Param("bean")BaseReq bean);

    List<EsbWebBillNoVerificationVo> getwebBillNoVerificationList(@Param("bean")BaseReq bean);
}
