/*
 * Serializable bean pairing a lecturer with one charge item and its BigDecimal price. Lombok's
 * @Data generates the accessors.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 讲解员
 */
@Data
public class LecturerInfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long lecturerId;
    private String lecturerName;
    private Long lecturerChargeId;
    private BigDecimal price;
    private String lecturerChargeName;
}
