/*
 * Maps one row of LINE_RECEPTION: a day with cumulative, yearly, monthly and daily visitor counts,
 * plus session, cinema and car counts. The id accessors pass straight through to BaseEntity.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Table(name = "LINE_RECEPTION")
@Getter
@Setter
public class LineReception extends BaseEntity<Long> {

    private static final long serialVersionUID = 4552379139651253333L;

    /**
     * java.util.Date also carries a time of day, and nothing here trims the value to a whole day.
     */
    @Column(name = "DAY")
    private Date day;

    /**
     * Counts are Long wrappers, so a column that was never set stays null rather than reading as
     * zero.
     */
    @Column(name = "CUMULATIVE_PEOPLE_NUM")
    private Long cumulativePeopleNum;

    @Column(name = "CUMULATIVE_PLAY_NUM")
    private Long cumulativePlayNum;

    @Column(name = "YEAR_CUMULATIVE_PEOPLE_NUM")
    private Long yearCumulativePeopleNum;

    @Column(name = "MONTH_CUMULATIVE_PEOPLE_NUM")
    private Long monthCumulativePeopleNum;

    @Column(name = "DAY_CUMULATIVE_PEOPLE_NUM")
    private Long dayCumulativePeopleNum;

    @Column(name = "TOTAL_NUMBER")
    private Long totalNumber;

    @Column(name = "SESSION_NUM")
    private Long sessionNum;

    @Column(name = "DAY_CINEMA_NUM")
    private Long dayCinemaNum;

    @Column(name = "DAY_START_CAR_NUM")
    private Long dayStartCarNum;

    @Column(name = "DAY_RIDE_CAR_NUM")
    private Long dayRideCarNum;

    @Override
    public Long getId() {
        return super.getId();
    }

    @Override
    public void setId(Long id) {
        super.setId(id);
    }
}
