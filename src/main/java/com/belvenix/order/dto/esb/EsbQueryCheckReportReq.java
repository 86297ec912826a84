/*
 * Uses the same EsbCheckOrderDto type as the check-order request, keyed queryCheckReport.
 */
package com.belvenix.order.dto.esb;

import lombok.Data;

@Data
public class EsbQueryCheckReportReq {

    private EsbCheckOrderDto queryCheckReport;

}
