package com.belvenix.order.vo.esb;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * ESB查询检票报告结果
 */
@Data
public class EsbQueryCheckReportVo {

    /** 母订单编码 */
    private String orderCode;
    /** 子订单编码 */
    private String subOrderCode;
    /** 已检数量 */
    private Long checkNum;
    /** 是否实名 */
    private String isCertAuth;
    /** 检票时间(非实名) */
    private Date useTime;
    /** 实名信息 */
    private List<EsbCertVo> certs;
}
