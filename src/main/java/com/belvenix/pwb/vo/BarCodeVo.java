/*
 * A serializable holder pairing a barCode with an oldBarCode string, with Lombok-generated
 * accessors.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 新旧条码
 */
@Data
public class BarCodeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String barCode;
    private String oldBarCode;
}
