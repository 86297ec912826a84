/*
 * Finds the distributor tied to a user account id, through the inherited list query with an
 * example entity that carries only that id.
 */
package com.belvenix.admin.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.admin.dao.UserDistributorMapper;
import com.belvenix.admin.entity.UserDistributor;
import com.belvenix.core.biz.BaseBiz;

/**
 * 分销商
 */
@Service
public class UserDistributorBiz extends BaseBiz<UserDistributorMapper, UserDistributor, Long> {

    /**
     * 按用户账户ID查询其分销商，无则返回 null
     */
    public UserDistributor getByUserInfoId(Long userInfoId) {
        // Only null is rejected here; an id with no distributor row gives an empty list and so
        // null.
        if (userInfoId == null) {
            return null;
        }
        UserDistributor filter = new UserDistributor();
        filter.setUserinfoId(userInfoId);
        List<UserDistributor> distributors = list(filter);
        return distributors.isEmpty() ? null : distributors.get(0);
    }
}
