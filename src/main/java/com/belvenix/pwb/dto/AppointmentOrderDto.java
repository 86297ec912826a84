/*
 * Carries an appointment order between layers as a flat, serializable bean. Lombok's @Data
 * supplies the accessors, equals, hashCode and toString. Three nested lists hold the
 * per-ticket-type lines, the lecturer charges and the reception order lines.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 预约订单
 */
@Data
public class AppointmentOrderDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNo;
    private String authToken;
    private String posCode;
    private Long travelId;
    private String travelNo;
    private String travelName;
    private Long guideId;
    private String guideNo;
    private String guideName;
    private String linkman;
    private String telephone;
    private String areaCode;
    private String areaName;
    private String announcer;
    private Long amount;
    private BigDecimal orderSum;
    /**
     * Held as text apart from the BigDecimal orderSum, and nothing in this class keeps the two in
     * step.
     */
    private String capitalOrderSum;
    private Date startTime;
    private Date appointmentTime;
    private String remark;
    private Long jddPrintModelId;
    private String printModelType;
    private List<OrderDetailDto> orderDetailDto;
    private List<LecturerInfoDto> lecturerInfoDtos;
    private List<ReceptionOrderDetailDto> receptionOrderDetailDtos;
    private String customerName;
}
