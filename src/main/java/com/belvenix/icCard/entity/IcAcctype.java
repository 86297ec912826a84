/*
 * Annual-card type record in IC_ACCTYPE. The permitted areas are kept as one comma-separated
 * string rather than a list, and equality ignores fields inherited from BaseEntity.
 */
package com.belvenix.icCard.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 年卡类型
 */
@Table(name = "IC_ACCTYPE")
@Data
@EqualsAndHashCode(callSuper = false)
public class IcAcctype extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 类型名称 */
    @Column(name = "NAME")
    private String name;

    /** 可检景点（区域ID，逗号分隔） */
    @Column(name = "CHECK_PARK_LIST")
    private String checkParkList;

    /** 每个景点每日可用次数 */
    @Column(name = "USE_DAY_LIMIT")
    private Long useDayLimit;

    /** 每次可入园人数 */
    @Column(name = "USE_PEOPLE")
    private Long usePeople;

}
