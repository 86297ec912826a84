/*
 * Stand-in for the outside hotel PMS (XR-PMS): the order-detail shape it takes. The order code
 * fills it by copying an OrderDetail (same property names).
 */
package com.belvenix.hotel.xr.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class OrderDetailDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 订单号 */
    private String orderNo;
    /** 订单明细号 */
    private String orderDetailNo;
    /** 房型（价格代码） */
    private String rateCode;
    /** 预订间数 */
    private Long amount;
    /** 入住日期 */
    private Date startDate;
    /** 离店日期 */
    private Date endDate;
    /** 退订间数 */
    private Long refundAmount;
}
