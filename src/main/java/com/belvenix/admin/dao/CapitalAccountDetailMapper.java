/*
 * Adds markPaid, a conditional update whose row count tells the caller whether it was the one to
 * set PAY_STATUS to 'T'. A NULL status, or any value other than 'T', counts as not yet credited.
 */
package com.belvenix.admin.dao;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

import com.belvenix.admin.entity.CapitalAccountDetail;
import com.belvenix.core.mapper.BaseMapper;

public interface CapitalAccountDetailMapper extends BaseMapper<CapitalAccountDetail> {

    /** 把未入账的流水标为已入账，返回 1 表示本次取得入账权，0 表示已入账过 */
    @Update("UPDATE CAPITAL_ACCOUNT_DETAIL SET PAY_STATUS = 'T' WHERE ID = #{id} AND (PAY_STATUS IS NULL OR PAY_STATUS <> 'T')")
    int markPaid(@Param("id") Long id);
}
