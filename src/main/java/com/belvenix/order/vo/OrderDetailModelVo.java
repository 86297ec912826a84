/*
 * Swagger-documented view of one visitor on an order, tied to it by orderNo and orderDetailNo.
 * Several codes travel with a display name beside them (ID type, main ID type, check status), and
 * the session appears twice: as Date values and as formatted day and HH:mm strings.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 订单人员(游客)信息视图
 */
@ApiModel("OrderDetailModelVo")
@Data
public class OrderDetailModelVo implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("人员ID")
    private Long id;
    @ApiModelProperty("订单号")
    private String orderNo;
    @ApiModelProperty("子订单号")
    private String orderDetailNo;
    @ApiModelProperty("姓名")
    private String linkMan;
    @ApiModelProperty("电话")
    private String telephone;
    /**
     * The code and its name are separate fields; setting one does not fill the other.
     */
    @ApiModelProperty("证件类型")
    private String idcardType;
    @ApiModelProperty("证件类型名称")
    private String idcardTypeName;
    @ApiModelProperty("证件号")
    private String idcardNo;
    @ApiModelProperty("主证件类型")
    private String mainIdcardType;
    @ApiModelProperty("主证件类型名称")
    private String mainIdcardTypeName;
    @ApiModelProperty("主证件号")
    private String mainIdcard;
    @ApiModelProperty("核销状态")
    private String checked;
    @ApiModelProperty("核销状态名称")
    private String checkedName;
    @ApiModelProperty("单价")
    private BigDecimal price;
    @ApiModelProperty("讲解费")
    private BigDecimal explainSum;
    @ApiModelProperty("票型名称")
    private String modelName;
    @ApiModelProperty("票型编码")
    private String modelCode;
    @ApiModelProperty("票种")
    private String ticketKind;
    @ApiModelProperty("语种")
    private String langType;
    /**
     * applyTime, startDate and endDate are Dates, while the query bounds below are Strings whose
     * format the caller decides.
     */
    @ApiModelProperty("游玩日期")
    private Date applyTime;
    @ApiModelProperty("场次开始时间")
    private Date startDate;
    @ApiModelProperty("场次结束时间")
    private Date endDate;
    @ApiModelProperty("查询开始时间")
    private String startTime;
    @ApiModelProperty("查询结束时间")
    private String endTime;
    @ApiModelProperty("日期(yyyy-MM-dd)")
    private String day;
    /**
     * Text forms of the session times; this class does not derive them from startDate and endDate.
     */
    @ApiModelProperty("开始时间(HH:mm)")
    private String startTimeStr;
    @ApiModelProperty("结束时间(HH:mm)")
    private String endTimeStr;
}
