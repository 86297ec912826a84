/*
 * Request to take tickets from one order detail; detail number and count are required, while
 * holders and print mode are optional.
 */
package com.belvenix.order.vo;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class IndividualTicketingVo {
    @NotNull(message = "订单ID不能为空")
    private Long orderDetailNo;
    @NotNull(message = "取票数量")
    private Integer num; // 取票数量
    private List<LinkManVo> linkMansJson;
    private String printType; // 打印方式 同步或异步
}
