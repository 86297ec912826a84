package com.belvenix.order.vo.esb;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * ESB单笔核销信息
 */
@Data
public class EsbSingVerificationVo {

    /** 交易金额 */
    private BigDecimal transSum;
    /** 支付时间 */
    private Date payTime;
    /** 区域编码 */
    private String areaCode;
}
