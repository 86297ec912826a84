/*
 * One gate admission record in IC_CHECKDETAIL for an annual or citizen card. It holds who passed
 * (certificate number, card face number, holder name), how many people were let in, and which area
 * and gate (number and IP) admitted them. Lombok @Data generates the accessors. With callSuper =
 * false, equals and hashCode compare only the fields declared here.
 */
package com.belvenix.icCard.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 年卡/市民卡检票明细
 */
@Table(name = "IC_CHECKDETAIL")
@Data
@EqualsAndHashCode(callSuper = false)
public class IcCheckdetail extends BaseEntity<Long> {

    /**
     * A fixed version id, shared in form with the other entities in this package.
     */
    private static final long serialVersionUID = 1L;

    /** 年卡账户ID，无账户时为0 */
    @Column(name = "ICCARD_ID")
    private Long iccardId;

    /** 持卡人 */
    @Column(name = "GUIDER_NAME")
    private String guiderName;

    /** 检票方式 */
    @Column(name = "CHECK_TYPE")
    private String checkType;

    /** 卡类型 */
    @Column(name = "CARD_TYPE")
    private String cardType;

    /** 证件号 */
    @Column(name = "CERT_NO")
    private String certNo;

    /** 卡面号 */
    @Column(name = "CARD_NO")
    private String cardNo;

    /** 检票人数 */
    @Column(name = "CHECK_COUNT")
    private Long checkCount;

    /** 景点（区域）ID */
    @Column(name = "PARK_ID")
    private Long parkId;

    /** 景点名称 */
    @Column(name = "PARK_NAME")
    private String parkName;

    /** 闸机号 */
    @Column(name = "GATE_NO")
    private String gateNo;

    /** 闸机IP */
    @Column(name = "GATE_IP")
    private String gateIp;

}
