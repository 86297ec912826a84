/*
 * Carries one ticket's id, group ids, validity window as unparsed strings, order number and count
 * as a serializable bean. Lombok @Data generates its accessors, equals, hashCode and toString, and
 * @ApiParam marks each field as required in Swagger docs.
 */
package com.belvenix.order.entity.check;

import io.swagger.annotations.ApiParam;

import java.io.Serializable;

import lombok.Data;

@Data
public class Ticket implements Serializable {

    @ApiParam(value = "票id", required = true)
    private String ticketId;

    @ApiParam(value = "权限组id", required = true)
    private String[] groupIds;

    @ApiParam(value = "有限开始时间", required = true)
    private String startTime;

    @ApiParam(value = "有效结束时间", required = true)
    private String endTime;

    @ApiParam(value = "订单号", required = true)
    private String billno;

    @ApiParam(value = "票数", required = true)
    private Long ticketcount;//票数量
	
}
