/*
 * Holds the reception statistics for one day: cumulative, yearly, monthly and daily visitor
 * counts, play and session counts, tickets issued, cinema viewers, and vehicle departures and
 * riders. Every count is a Long wrapper, so null means the value was never set. Unboxing a null
 * getter result into a long throws NullPointerException. The getters and setters only store and
 * return values, and no field is derived from another.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Swagger shows "LineReception" as the model name instead of the class name.
 */
@ApiModel("LineReception")
public class LineReceptionVo implements Serializable {
    /**
     * An explicit id keeps serialized instances readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 3347387648272792637L;

    /**
     * When Spring binds a request parameter, the pattern parses only year, month and day, so the
     * time part is midnight in the server time zone. Jackson reads JSON bodies with its own date
     * settings, not this pattern.
     */
    @ApiModelProperty("日期")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date day;
    /**
     * 累计接待人数
     */
    @ApiModelProperty("累计接待人数")
    private Long cumulativePeopleNum;
    /**
     * 累计播放场次
     */
    @ApiModelProperty("累计播放场次")
    private Long cumulativePlayNum;
    /**
     * 年度接待人数
     */
    @ApiModelProperty("年度接待人数")
    private Long yearCumulativePeopleNum;
    /**
     * 月度累计接待人数
     */
    @ApiModelProperty("当月累计接待人数")
    private Long monthCumulativePeopleNum;
    /**
     * 日接待人数
     */
    @ApiModelProperty("当日接待人数")
    private Long dayCumulativePeopleNum;
    /**
     * 总出票数
     */
    @ApiModelProperty("总出票数")
    private Long totalNumber;
    /**
     * 当日开放场次
     */
    @ApiModelProperty("当日开放场次")
    private Long sessionNum;
    /**
     * 当日观影人数
     */
    @ApiModelProperty("当日观影人数")
    private Long dayCinemaNum;
    /**
     * 当日发车总数
     */
    @ApiModelProperty("当日发车总数")
    private Long dayStartCarNum;
    /**
     * 当日乘车人数
     */
    @ApiModelProperty("当日乘车人数")
    private Long dayRideCarNum;

    /**
     * Each getter returns the stored wrapper as it is, which is null when its setter was never
     * called.
     */
    public Long getCumulativePeopleNum() {
        return cumulativePeopleNum;
    }

    public void setCumulativePeopleNum(Long cumulativePeopleNum) {
        this.cumulativePeopleNum = cumulativePeopleNum;
    }

    public Long getCumulativePlayNum() {
        return cumulativePlayNum;
    }

    public void setCumulativePlayNum(Long cumulativePlayNum) {
        this.cumulativePlayNum = cumulativePlayNum;
    }

    public Long getDayCumulativePeopleNum() {
        return dayCumulativePeopleNum;
    }


    public void setDayCumulativePeopleNum(Long dayCumulativePeopleNum) {
        this.dayCumulativePeopleNum = dayCumulativePeopleNum;
    }

    public Long getYearCumulativePeopleNum() {
        return yearCumulativePeopleNum;
    }

    public void setYearCumulativePeopleNum(Long yearCumulativePeopleNum) {
        this.yearCumulativePeopleNum = yearCumulativePeopleNum;
    }

    public Long getMonthCumulativePeopleNum() {
        return monthCumulativePeopleNum;
    }

    public void setMonthCumulativePeopleNum(Long monthCumulativePeopleNum) {
        this.monthCumulativePeopleNum = monthCumulativePeopleNum;
    }

    public Long getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(Long totalNumber) {
        this.totalNumber = totalNumber;
    }

    public Long getSessionNum() {
        return sessionNum;
    }

    public void setSessionNum(Long sessionNum) {
        this.sessionNum = sessionNum;
    }

    public Long getDayCinemaNum() {
        return dayCinemaNum;
    }

    public void setDayCinemaNum(Long dayCinemaNum) {
        this.dayCinemaNum = dayCinemaNum;
    }

    public Long getDayStartCarNum() {
        return dayStartCarNum;
    }

    public void setDayStartCarNum(Long dayStartCarNum) {
        this.dayStartCarNum = dayStartCarNum;
    }

    public Long getDayRideCarNum() {
        return dayRideCarNum;
    }

    public void setDayRideCarNum(Long dayRideCarNum) {
        this.dayRideCarNum = dayRideCarNum;
    }

    /**
     * This returns the stored Date instance itself, so a caller that mutates it changes this
     * object.
     */
    public Date getDay() {
        return day;
    }

    /**
     * This stores the caller's reference, so later changes to that Date show through here.
     */
    public void setDay(Date day) {
        this.day = day;
    }
}
