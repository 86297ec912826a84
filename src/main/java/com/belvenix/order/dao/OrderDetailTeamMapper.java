/*
 * Adds to the inherited BaseMapper operations for OrderDetailTeam a count query and a list query,
 * both reading one BaseReq bound as bean.
 */
package com.belvenix.order.dao;

import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderDetailTeam;
import com.belvenix.order.vo.esb.WebTradeVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface OrderDetailTeamMapper extends BaseMapper<OrderDetailTeam> {
    Integer getWebTradeListCount(@Param("bean") BaseReq req);

    List<WebTradeVo> getWebTradeList(@Param("bean") BaseReq req);
}
