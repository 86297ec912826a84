/*
 * Queries booking application reports between two date strings. listHis reads the approval history
 * of one business id from the uflo history task table, with each column aliased to a UfloHisTaskVo
 * property.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderBookReport;
import com.belvenix.order.vo.UfloHisTaskVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
  * 预定申请单流程表 Mapper 接口
 * </p>
 *
 */
public interface OrderBookReportMapper extends BaseMapper<OrderBookReport> {

    List<OrderBookReport> selectOrderBook(@Param("startDate")String startDate, @Param("endDate")String endDate);

    /**
     * With a single unannotated argument, MyBatis binds it to #{businessId} even though the Java
     * parameter name differs.
     */
    @Select("select t.APPROVE_MESSAGE approveMessage,t.APPROVE_OPTION approveOption," +
            "t.OWNER_ owner,t.ASSIGNEE_ assignee,t.CREATE_DATE_ createDate," +
            "t.END_DATE_  endDate,t.TASK_NAME_ taskName from uflo_his_task t where t.BUSINESS_ID_ = #{businessId}")
    List<UfloHisTaskVo> listHis(String bussinessId);
}
