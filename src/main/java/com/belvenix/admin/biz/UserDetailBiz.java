/*
 * Finds user details by certificate number, using the inherited list query with an example entity
 * that carries only that number.
 */
package com.belvenix.admin.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.admin.dao.UserDetailMapper;
import com.belvenix.admin.entity.UserDetail;
import com.belvenix.core.biz.BaseBiz;

/**
 * 用户详情
 */
@Service
public class UserDetailBiz extends BaseBiz<UserDetailMapper, UserDetail, Long> {

    /**
     * 按证件号码查询用户详情，证件号为空或不存在时返回 null
     */
    public UserDetail getByCerNo(String cerNo) {
        if (cerNo == null || cerNo.isEmpty()) {
            return null;
        }
        UserDetail filter = new UserDetail();
        filter.setCerNo(cerNo);
        List<UserDetail> details = list(filter);
        // If several users share a certificate number, the first row list returns is taken.
        return details.isEmpty() ? null : details.get(0);
    }
}
