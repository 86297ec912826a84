/*
 * Extends BaseMapper for OrderRefund with audit and status lookups, a BaseReq-bound list and count
 * pair, and a per-seller refund count over a time window.
 */
package com.belvenix.order.dao;

import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.vo.OrderRefundAuditVo;
import com.belvenix.order.vo.esb.WebOrderRefundVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface OrderRefundMapper extends BaseMapper<OrderRefund> {
	/**
	 * A single-object lookup: null when the refund number matches nothing and an error if several
	 * rows do.
	 */
	OrderRefundAuditVo getAuditInfoByRefundNo(@Param("refundNo") String refundNo);

	List<OrderRefund> getRefundByAudit(@Param("auditStatus") String auditStatus,
									   @Param("orderNo") String orderNo);

	List<OrderRefund> queryRefundList(@Param("refundStatus") String refundStatus);

	List<WebOrderRefundVo> getWebReturnSyncOpt(@Param("bean") BaseReq req);

	Integer getWebReturnSyncOptCount(@Param("bean") BaseReq req);

    /**
     * Rows come back as raw Maps keyed by column label, so callers read values by label and cast
     * them.
     */
    List<Map> getRefundCount(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("sellerId") String sellerId);
}
