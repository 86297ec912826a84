/*
 * Maps an ORDER_INFO_TEAM row holding a team order's travel, guide, audit and appointment details,
 * via javax.persistence annotations on a Long-keyed BaseEntity. Lombok's @Data supplies the
 * accessors.
 */
package com.belvenix.pwb.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 团队订单
 */
@Data
@Table(name = "ORDER_INFO_TEAM")
public class OrderInfoTeam extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * Links to the order both by id and by orderNo, and the two are stored independently.
     */
    @Column(name = "ORDER_INFO_ID")
    private Long orderInfoId;

    @Column(name = "ORDER_NO")
    private String orderNo;

    @Column(name = "TRAVEL_NO")
    private String travelNo;

    @Column(name = "AFFILIATED_CONSORTIUM")
    private String affiliatedConsortium;

    @Column(name = "AREA_CODE")
    private String areaCode;

    @Column(name = "ORIGIN_ADDR")
    private String originAddr;

    @Column(name = "GUIDE_ID")
    private Long guideId;

    /**
     * Guide data appears as a numeric guideId plus the String guiderNum and guideName, and none of
     * them is derived from the others here.
     */
    @Column(name = "GUIDER_NUM")
    private String guiderNum;

    @Column(name = "LECTURER")
    private String lecturer;

    @Column(name = "TEAM_PEOPLE_NUM")
    private Long teamPeopleNum;

    @Column(name = "APPOINTMENT")
    private Date appointment;

    /**
     * Audit status, auditor and audit time are separate columns, and this class does not update
     * them together.
     */
    @Column(name = "AUDIT_STATUS")
    private String auditStatus;

    @Column(name = "AUDIT_LOGIN_ID")
    private String auditLoginId;

    @Column(name = "AUDIT_LOGIN_NAME")
    private String auditLoginName;

    @Column(name = "AUDIT_TIME")
    private Date auditTime;

    @Column(name = "REMARK")
    private String remark;

    @Column(name = "ACCOMPANY")
    private String accompany;

    @Column(name = "GUIDE_NAME")
    private String guideName;
}
