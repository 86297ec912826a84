/*
 * Stand-in for the outside hotel PMS (XR-PMS): the order shape it takes for link-man updates.
 * The order code fills it by copying an OrderInfo (same property names).
 */
package com.belvenix.hotel.xr.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrderInfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 订单号 */
    private String orderNo;
    /** 联系人 */
    private String linkName;
    /** 联系电话 */
    private String linkMobile;
}
