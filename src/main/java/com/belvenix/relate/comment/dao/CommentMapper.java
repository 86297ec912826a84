package com.belvenix.relate.comment.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.relate.comment.entity.Comment;

/**
 * Declares no queries of its own; CommentBiz works through the generic operations inherited from
 * BaseMapper.
 */
public interface CommentMapper extends BaseMapper<Comment> {
}
