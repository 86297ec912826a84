package com.belvenix.order.dto.esb;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.ToString;

/**
 * 录验单通知
 */
@ToString
@Data
public class EsbOrderCheckNotice {

    /** 娱乐项目名称 */
    private String buildName;

    /** 票种快照 */
    private String checkTicketType;

    /** 录验数量 */
    private Long checkNum;

    /** 使用时间  */
    private String useTime;

    /** 组合订单 标识 */
    private String payMethod;

    /** 排队时录验单参数传递 */
    private String hardWareCode;

    /** 子单编码 */
    private String subOrderCode;

    /** 母单编码 */
    private String orderCode;

    /** 三方运营商名称 */
    private String orderSource;

    /** 园区编码 */
    private String parkCode;

    /** 0,非车牌录单；1，合作商的车牌录单；2。使用单 */
    private String type;

    /** 录验单人脸录单：1 ，非人脸录单：0 */
    private String isCertAuth;

    /** 人员信息 */
    private  List<EsbCertDto> certs;

    /** 通用参数 */
    private  Map<String,String> common;
}
