/*
 * Maps a TRAVEL_OPT_LOG row: one free-text operation log entry tied to a travel agency by travel
 * id.
 */
package com.belvenix.usercenter.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 旅行社操作日志
 */
@Table(name = "TRAVEL_OPT_LOG")
@Data
@EqualsAndHashCode(callSuper = false)
public class TravelOptLog extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 旅行社ID */
    @Column(name = "TRAVEL_ID")
    private Long travelId;

    /** 操作内容 */
    @Column(name = "CONTENT")
    private String content;

}
