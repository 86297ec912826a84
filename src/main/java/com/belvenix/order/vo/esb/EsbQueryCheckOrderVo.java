package com.belvenix.order.vo.esb;

import java.util.List;

import lombok.Data;

/**
 * ESB查询可检票订单结果
 */
@Data
public class EsbQueryCheckOrderVo {

    /** 母订单编码 */
    private String orderCode;
    /** 子订单编码 */
    private String subOrderCode;
    /** 购买数量 */
    private Long quantity;
    /** 已检数量 */
    private Long alreadyCheckNum;
    /** 已退数量 */
    private Long returnNum;
    /** 是否实名 */
    private String isCertAuth;
    /** 实名信息 */
    private List<EsbCertVo> certs;
}
