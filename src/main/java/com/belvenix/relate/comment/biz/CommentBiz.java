/*
 * Answers whether an order has been reviewed by counting PRODUCT_COMMENT rows whose ORDER_NO
 * equals the given order number, using the example query support inherited from BaseBiz.
 */
package com.belvenix.relate.comment.biz;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.relate.comment.dao.CommentMapper;
import com.belvenix.relate.comment.entity.Comment;

import tk.mybatis.mapper.entity.Example;

/**
 * 订单评价
 */
@Service
public class CommentBiz extends BaseBiz<CommentMapper, Comment, Long> {

    /**
     * 订单是否已评价
     */
    public Boolean checkIsCommentByOrderNo(String orderNo) {
        // A blank order number answers false without touching the database.
        if (StringUtils.isBlank(orderNo)) {
            return false;
        }
        Example example = new Example(Comment.class);
        example.createCriteria().andEqualTo("orderNo", orderNo);
        // Any count above zero means reviewed, so several review rows for one order still give
        // true.
        return selectCountByExample(example) > 0;
    }
}
