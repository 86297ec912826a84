/*
 * Maps a PRODUCT_COMMENT row, adding only the ORDER_NO column to what BaseEntity contributes;
 * CommentBiz counts these rows by orderNo.
 */
package com.belvenix.relate.comment.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 订单评价
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "PRODUCT_COMMENT")
public class Comment extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
}
