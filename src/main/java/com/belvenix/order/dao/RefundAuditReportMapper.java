/*
 * MyBatis mapper for RefundAuditReport rows, adding nothing beyond BaseMapper.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.RefundAuditReport;

public interface RefundAuditReportMapper extends BaseMapper<RefundAuditReport> {

}
