/*
 * Maps a TRAVEL_DEMAND_APP row: one demand application from a travel agency, linked by travel id,
 * with its free-text content and audit status; TravelDemandAppBiz exposes it through inherited
 * operations only.
 */
package com.belvenix.usercenter.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 旅行社需求申请
 */
@Table(name = "TRAVEL_DEMAND_APP")
@Data
@EqualsAndHashCode(callSuper = false)
public class TravelDemandApp extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 旅行社ID */
    @Column(name = "TRAVEL_ID")
    private Long travelId;

    /** 申请内容 */
    @Column(name = "CONTENT")
    private String content;

    /** 审核状态 */
    @Column(name = "AUDIT_STATUS")
    private String auditStatus;

}
