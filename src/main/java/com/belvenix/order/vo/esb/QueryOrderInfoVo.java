/*
 * Holds the header of one order as plain strings: codes, flags, contact and certificate fields and
 * third-party references. Lombok @Data generates getters, setters, equals, hashCode and toString
 * over every field, so no field is validated or defaulted here and unset values stay null.
 */
package com.belvenix.order.vo.esb;

import lombok.Data;

@Data
public class QueryOrderInfoVo {

    /**
     * APP来源标识
     */
    private String appFrom;

    /**
     * 原取票号，该单号对应的订单正是由此订单衍生而来
     */
    private String assistCheckNo;

    /**
     * 购票单位编码
     */
    private String buyCorpCode;

    /**
     * 购票单位名称
     */
    private String buyCorpName;

    /**
     * 证件类型
     */
    private String certType;


    /**
     * 证件号码
     */
    private String certno;

    /**
     * 取票号
     */
    private String checkNo;

    /**
     * Kept as a plain String like the other flags, so any value is accepted.
     */
    private String faceFlag;

    /**
     * 团队标识
     */
    private String groupFlag;

    /**
     * 联系人姓名
     */
    private String linkName;

    /**
     * 订单号
     */
    private String orderCode;

    /**
     * 订单来源
     */
    private String orderSource;

    /**
     * 订单种类
     */
    private String orderType;

    /**
     * 支付标志
     */
    private String payStatus;

    /**
     * 开票平台
     */
    private String pwbSrc;

    /**
     * 备注
     */
    private String remark;

    /**
     * 联系人电话
     */
    private String tel;

    /**
     * 第三方订单号
     */
    private String thirdCode;

    /**
     * 第三方支付方式
     */
    private String thirdPayMethod;

}
