/*
 * Maps a GUIDE row holding a guide's certificate number and name. Lombok @Data supplies the
 * accessors, and equals and hashCode ignore the BaseEntity fields.
 */
package com.belvenix.admin.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 导游
 */
@Table(name = "GUIDE")
@Data
@EqualsAndHashCode(callSuper = false)
public class Guide extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 导游证号 */
    @Column(name = "GUIDE_NO")
    private String guideNo;

    /** 导游姓名 */
    @Column(name = "GUIDER_NAME")
    private String guiderName;

}
