/*
 * Reception order payload holding the travel agency, guide, contact and sale settings. Nested
 * lists hold the ticket lines, the lecturers and the visitors, and Lombok's @Data provides the
 * accessors.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 接待订单
 */
@Data
public class ReceptionOrderDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNo;
    private String authToken;
    private String posCode;
    private Long travelId;
    private String travelNo;
    private String travelName;
    private String guideNo;
    private String linkman;
    private String telephone;
    private String accompany;
    private String areaCode;
    private String areaName;
    private String announcer;
    private String payType;
    private String saleType;
    private String isPreSell;
    private String printCheck;
    /**
     * This is a String, while backTrackingTime below and AppointmentOrderDto.startTime are Dates,
     * so callers must convert between them explicitly.
     */
    private String startTime;
    private Date backTrackingTime;
    private String remark;
    private List<OrderDetailDto> orderDetailDtos;
    private List<LecturerInfoDto> lecturerInfoDtos;
    private List<LinkManDto> linkManDtos;
}
