/*
 * Entity for LECTURER_INFO: a lecturer, the stock ticket model in modelId, and a T/F stockFlag
 * string saying whether stock is controlled. equals/hashCode use only these three fields.
 */
package com.belvenix.product.lecturer.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 讲解员
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "LECTURER_INFO")
public class LecturerInfo extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 讲解员姓名 */
    @Column(name = "LECTURER_NAME")
    private String lecturerName;

    /** 库存票型ID */
    @Column(name = "MODEL_ID")
    private Long modelId;

    /** 是否控制库存 T/F */
    @Column(name = "STOCK_FLAG")
    private String stockFlag;
}
