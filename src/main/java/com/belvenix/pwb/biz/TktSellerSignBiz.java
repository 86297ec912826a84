/*
 * Reads seller sign-in records. getSellerSign uses getBySignStatus to find the seller's latest
 * record that is still signed in, and throws BusinessException when there is none, so it can serve
 * as a guard before selling. getBySellAndDate limits results to the day of a given moment.
 */
package com.belvenix.pwb.biz;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.pwb.dao.TktSellerSignMapper;
import com.belvenix.pwb.entity.TktSellerSign;

import cn.hutool.core.date.DateUtil;
import tk.mybatis.mapper.entity.Example;

/**
 * 售票员在窗口的签到、签退
 */
@Service
public class TktSellerSignBiz extends BaseBiz<TktSellerSignMapper, TktSellerSign, Long> {

    /**
     * 售票员当天在条件时刻之前的签到记录（条件：售票员、签到状态、时刻 signInDate），最近的在前
     */
    public List<TktSellerSign> getBySellAndDate(TktSellerSign filter) {
        if (filter.getSellerId() == null) {
            return Collections.emptyList();
        }
        // The window runs from midnight of the reference time's day up to that time. For example,
        // with signInDate 14:30, sign-ins from 00:00 to 14:30 that day match. When signInDate is
        // missing, the current time is used.
        Date time = filter.getSignInDate() != null ? filter.getSignInDate() : new Date();
        Example example = new Example(TktSellerSign.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("sellerId", filter.getSellerId())
                .andBetween("signInDate", DateUtil.beginOfDay(time), time);
        if (filter.getSignStatus() != null) {
            criteria.andEqualTo("signStatus", filter.getSignStatus());
        }
        example.orderBy("signInDate").desc();
        return selectByExample(example);
    }

    /**
     * 售票员在窗口某签到状态的记录，最近签到的在前；窗口编码为空时不限窗口
     */
    public List<TktSellerSign> getBySignStatus(Long sellerId, String posCode, String signStatus) {
        Example example = new Example(TktSellerSign.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("sellerId", sellerId).andEqualTo("signStatus", signStatus);
        // Only null skips the window condition; an empty string is matched literally.
        if (posCode != null) {
            criteria.andEqualTo("posCode", posCode);
        }
        example.orderBy("signInDate").desc();
        return selectByExample(example);
    }

    /**
     * 售票员当前的签到记录：最近一条签到中的；未签到时抛出业务异常
     */
    public TktSellerSign getSellerSign(Long sellerId) {
        // A null seller id counts as not signed in and leads to the same exception, without a
        // query.
        List<TktSellerSign> list = sellerId == null ? Collections.<TktSellerSign>emptyList()
                : getBySignStatus(sellerId, null, SysParamEnum.SIGNSTATUS_YES.getKey());
        if (list.isEmpty()) {
            throw new BusinessException("售票员未签到");
        }
        // Because the list is sorted by sign-in date descending, the first element is the most
        // recent sign-in.
        return list.get(0);
    }
}
