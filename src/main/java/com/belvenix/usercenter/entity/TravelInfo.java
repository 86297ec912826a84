/*
 * Maps a TRAVEL_INFO row describing a travel agency: the user account it belongs to (accId, which
 * TravelInfoBiz.getByUserinfoId matches), its name and code, the enterprise code, customer name
 * and nature, contact mail, and flags for audit, annual audit and whether it may buy tickets. Only
 * column mapping is defined here.
 */
package com.belvenix.usercenter.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 旅行社
 */
@Table(name = "TRAVEL_INFO")
@Data
@EqualsAndHashCode(callSuper = false)
public class TravelInfo extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 用户账户ID */
    @Column(name = "ACC_ID")
    private Long accId;

    /** 旅行社名称 */
    @Column(name = "TRAVEL_NAME")
    private String travelName;

    /** 旅行社编码 */
    @Column(name = "TRAVEL_CODE")
    private String travelCode;

    /** 企业编码 */
    @Column(name = "CORP_CODE")
    private String corpCode;

    /** 客户名称 */
    @Column(name = "CUSTOMER_NAME")
    private String customerName;

    /** 客户性质：1 协议客户 */
    @Column(name = "CUSTOMER_TYPE_NATURE")
    private String customerTypeNature;

    /** 联系人邮箱 */
    @Column(name = "LINKMAN_MAIL")
    private String linkmanMail;

    /** 审核状态 */
    @Column(name = "AUDIT_STATUS")
    private String auditStatus;

    /** 年审状态 */
    @Column(name = "YEAR_AUDIT")
    private String yearAudit;

    /** 是否允许购票 */
    @Column(name = "BUYER_FLAG")
    private String buyerFlag;

}
