/*
 * Spring service that adds no logic to the generic BaseBiz operations on RefundAuditReport rows.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.RefundAuditReportMapper;
import com.belvenix.order.entity.RefundAuditReport;

import org.springframework.stereotype.Service;

@Service
public class RefundAuditReportBiz extends BaseBiz<RefundAuditReportMapper, RefundAuditReport, Long> {

}
