/*
 * MyBatis mapper for SingVerification rows that adds a highest-id query and a count and list query
 * pair, both of which take the same BaseReq filter under the name bean.
 */
package com.belvenix.order.dao;

import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.SingVerification;
import com.belvenix.order.vo.esb.EsbSingVerificationVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * The count and list statements should keep the same conditions, or a caller's total will not
 * match the rows returned.
 */
public interface SingVerificationMapper extends BaseMapper<SingVerification> {

    /**
     * 查询出目前最大的ID
     * @return ID
     */
    Long selectMaxId();

    /**
     * 查询满足条件的总条数
     */
    Integer singVerificationCount(@Param("bean") BaseReq bean);
    /**
     * 查询满足条件的结果集
     */
    List<EsbSingVerificationVo> singVerification(@Param("bean") BaseReq bean);
}
