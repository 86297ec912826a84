/*
 * Serializable order record tying parent and sub-order codes to an admission code and real-name
 * entries; Lombok generates accessors.
 */
package com.belvenix.order.dto.esb;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/*
 * 订单信息
 */
@Data
public class EsbQueryCheckOrderDto implements Serializable {

    /**
     * 母订单编码
     */
    private String orderCode;

    /**
     * 子订单编码
     */
    private String subOrderCode;

    private String checkTicketType;

    /**
     * Boxed Long, so an unset count stays null rather than zero.
     */
    private Long checkNum;

    /**
     * 是否需要二次实名
     */
    private String isCertAuth;
    /**
     * 入园凭证
     */
    private String parkCode;

    /**
     * 实名信息
     */
    private List<EsbCertDto> certs;
}
