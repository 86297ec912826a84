/*
 * Maps a TKT_PRINT_GUIDER row whose only field declared here is a barcode string, exposed through
 * a Lombok-generated getter and setter.
 */
package com.belvenix.pwb.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 导游打印
 */
@Data
@Table(name = "TKT_PRINT_GUIDER")
public class TktPrintGuider extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "BARCODE")
    private String barcode;
}
