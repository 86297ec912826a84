/*
 * Extends BaseMapper for OrderRefundDetail with a lookup of detail views by refund number and two
 * count-and-list pairs. Each pair reads the same BaseReq under bean.
 */
package com.belvenix.order.dao;

import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.vo.OrderRefundDetailVo;
import com.belvenix.order.vo.esb.WebTradeReturnVo;
import com.belvenix.order.vo.esb.XxTradeReturnVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface OrderRefundDetailMapper extends BaseMapper<OrderRefundDetail> {
	List<OrderRefundDetailVo> listByOrderRefundNo(@Param("refundNo") String refundNo);

    /**
     * The count is Integer rather than int, so a statement that yields no value returns null
     * instead of raising an error.
     */
    Integer getXxTradeReturnListCount(@Param("bean") BaseReq req);

    List<XxTradeReturnVo> getXxTradeReturnList(@Param("bean") BaseReq req);

    Integer getWebTradeReturnListCount(@Param("bean") BaseReq req);

    List<WebTradeReturnVo> getWebTradeReturnList(@Param("bean") BaseReq req);
}
