/*
 * Visitor identity inside a face check payload. Only visitorId is marked required, so name, card
 * type, card number and mobile may be absent.
 */
package com.belvenix.order.entity.check;

import io.swagger.annotations.ApiParam;

import java.io.Serializable;

import lombok.Data;

/**
 * 人脸检票游客信息
 */
@Data
public class Visitor implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam(value = "游客id", required = true)
    private String visitorId;

    @ApiParam(value = "游客姓名")
    private String visitorName;

    @ApiParam(value = "证件类型")
    private String cardType;

    @ApiParam(value = "证件号")
    private String cardNumber;

    @ApiParam(value = "手机号")
    private String mobile;
}
