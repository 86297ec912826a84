package com.belvenix.order.vo.esb;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * ESB讲解员预约信息
 */
@Data
public class EsbLecturerInfo {

    /** 订单号 */
    private String orderNo;
    /** 讲解员 */
    private String lecturerName;
    /** 讲解费 */
    private BigDecimal price;
    /** 讲解时间 */
    private Date startTime;
}
