/*
 * Filter criteria for reception order searches. The bean does not check that startTime comes
 * before endTime.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 接待订单查询条件
 */
@Data
public class FindReceptionOrderDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long travelId;
    private String orderStatus;
    private Date startTime;
    private Date endTime;
}
