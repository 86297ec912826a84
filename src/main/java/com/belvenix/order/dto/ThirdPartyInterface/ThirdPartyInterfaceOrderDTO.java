package com.belvenix.order.dto.ThirdPartyInterface;

import lombok.Data;

/**
 * 第三方接口交易查询条件(yyyy-MM-dd)
 */
@Data
public class ThirdPartyInterfaceOrderDTO {

    /** 开始日期 */
    private String beginDate;
    /** 结束日期 */
    private String endDate;
}
