/*
 * One check-off record in SING_VERIFICATION for a single transaction: its amount and payment time,
 * an area code, a start and end time, and the travel agency by id and name. No order number or
 * ticket column is present, so the record rests on these fields alone. The three dates bind from
 * yyyy-MM-dd HH:mm:ss text.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 单笔核销记录
 */
@Table(name = "SING_VERIFICATION")
@Data
@EqualsAndHashCode(callSuper = false)
public class SingVerification extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 交易金额 */
    @Column(name = "TRANS_SUM")
    private BigDecimal transSum;
    /** 支付时间 */
    @Column(name = "PAY_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date payTime;
    /** 区域编码 */
    @Column(name = "AREA_CODE")
    private String areaCode;
    /** 开始时间 */
    @Column(name = "START_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startTime;
    /** 结束时间 */
    @Column(name = "END_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;
    /** 旅行社ID */
    @Column(name = "TRAVEL_ID")
    private Long travelId;
    /** 旅行社名称 */
    @Column(name = "TRAVEL_NAME")
    private String travelName;
}
