/*
 * Maps a TKT_CHECK_PARK row that tracks the check counts and the first and last check times for
 * one barcode at one park. It sits on a Long-keyed BaseEntity with Lombok accessors.
 */
package com.belvenix.pwb.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 条码检票景点
 */
@Data
@Table(name = "TKT_CHECK_PARK")
public class TktCheckPark extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "CORP_CODE")
    private String corpCode;

    @Column(name = "BARCODE")
    private String barcode;

    @Column(name = "PARK_ID")
    private Long parkId;

    @Column(name = "PARK_CODE")
    private String parkCode;

    /**
     * The needCheckNum, checkNum and leftCheckNum values are three stored columns. Nothing here
     * keeps left equal to need minus checked, as in 3, 1 and 2.
     */
    @Column(name = "NEED_CHECK_NUM")
    private Long needCheckNum;

    @Column(name = "CHECK_NUM")
    private Long checkNum;

    @Column(name = "LEFT_CHECK_NUM")
    private Long leftCheckNum;

    @Column(name = "CUSE_NUM")
    private Long cuseNum;

    @Column(name = "FIRST_CHECK_TIME")
    private Date firstCheckTime;

    @Column(name = "LAST_CHECK_TIME")
    private Date lastCheckTime;

    @Column(name = "REMARK")
    private String remark;

    @Column(name = "ORDER_ID")
    private Long orderId;

}
