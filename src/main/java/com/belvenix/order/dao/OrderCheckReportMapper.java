/*
 * Reads the approval history of one business id from the uflo history task table and maps each
 * column alias onto a UfloHisTaskVo property. It also inherits the BaseMapper operations.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderCheckReport;
import com.belvenix.order.vo.UfloHisTaskVo;

import java.util.List;

import org.apache.ibatis.annotations.Select;

/**
 * <p>
  * 订票异常处理表 Mapper 接口
 * </p>
 *
 */
public interface OrderCheckReportMapper extends BaseMapper<OrderCheckReport> {
    /**
     * Uses the same statement as OrderBookReportMapper.listHis.
     */
    @Select("select t.APPROVE_MESSAGE approveMessage,t.APPROVE_OPTION approveOption," +
            "t.OWNER_ owner,t.ASSIGNEE_ assignee,t.CREATE_DATE_ createDate," +
            "t.END_DATE_  endDate,t.TASK_NAME_ taskName from uflo_his_task t where t.BUSINESS_ID_ = #{businessId}")
    List<UfloHisTaskVo> listHis(String bussinessId);
}
