package com.belvenix.order.dto.esb;

import java.util.List;

import lombok.Data;
import lombok.ToString;

/**
 * 人员修改通知
 */
@Data
@ToString
public class EsbModifyOrderConfirmDto {

    /** 母单号 */
    private String orderCode;

    /** 录验结果 */
    private Boolean success;

    /** 子单详情信息 */
    private List<EsbOrderDetailDto> orderDetails;
}
