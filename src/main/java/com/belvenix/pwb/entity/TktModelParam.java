/*
 * Maps a TKT_MODEL_PARAM row holding a model type and two separate print-content strings, one in
 * PRINT_CONTENT and one in HN_PRINT_CONTENT, each exposed through Lombok accessors.
 */
package com.belvenix.pwb.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 打印模板
 */
@Data
@Table(name = "TKT_MODEL_PARAM")
public class TktModelParam extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "MODEL_TYPE")
    private String modelType;

    @Column(name = "PRINT_CONTENT")
    private String printContent;

    @Column(name = "HN_PRINT_CONTENT")
    private String hnPrintContent;

}
