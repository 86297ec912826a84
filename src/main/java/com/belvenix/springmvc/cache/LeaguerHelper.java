/*
 * Resolves the current member's promotion code for one enterprise. It first reads the request
 * cookie named by the cookie prefix plus the enterprise code. Failing that, it reads the logged-in
 * member from Redis through UserHelper and then the code bound to that member's id. The request,
 * token and cookie lookups are UserHelper's static helpers, so a cookie or token is only found
 * when the call runs on a thread bound to an HTTP request.
 */
package com.belvenix.springmvc.cache;

import javax.servlet.http.HttpServletRequest;

import com.belvenix.core.context.OnlineUser;
import com.belvenix.redis.RedisHelper;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 登录会员缓存：会员以 JSON 存在 Redis 的 "online:leaguer:" + token 下，
 * 会员绑定的推广码存在 "leaguer:spread:" + 企业编码 + ":" + 会员id 下
 */
@Component
public class LeaguerHelper {

    /** Redis 中登录会员的键前缀 */
    public static final String ONLINE_LEAGUER_KEY = "online:leaguer:";
    /** Redis 中会员推广码的键前缀 */
    public static final String SPREAD_CODE_KEY = "leaguer:spread:";
    /** 网关写入推广码的 Cookie 名前缀（后接企业编码） */
    public static final String SPREAD_COOKIE_PREFIX = "qyyx_code_";

    @Autowired
    private RedisHelper redisHelper;

    @Autowired
    private UserHelper userHelper;

    /**
     * 当前会员在该企业（全员营销）下的推广码：先取当前请求 Cookie "qyyx_code_" + 企业编码，
     * 没有时取登录会员在 Redis 中绑定的推广码；都没有时为 null
     */
    public String getSpreadCode(String corpCode) {
        // A blank enterprise code would build keys with no code in them, so it answers null at
        // once.
        if (StringUtils.isBlank(corpCode)) {
            return null;
        }
        HttpServletRequest request = UserHelper.currentRequest();
        // Without a bound request the cookie step is skipped; the token lookup below then finds
        // nothing either, so the result is null.
        if (request != null) {
            String code = UserHelper.cookieValue(request, SPREAD_COOKIE_PREFIX + corpCode);
            if (StringUtils.isNotBlank(code)) {
                return code;
            }
        }
        // Members are read under their own key prefix, not UserHelper's user prefix, using the
        // same token taken from the header first and then the cookie.
        OnlineUser leaguer = userHelper.readUser(ONLINE_LEAGUER_KEY, UserHelper.currentToken());
        if (leaguer == null || leaguer.getId() == null) {
            return null;
        }
        // Example: enterprise GY1 and member id 42 read the key leaguer:spread:GY1:42, and a
        // missing key gives null.
        return redisHelper.get(SPREAD_CODE_KEY + corpCode + ":" + leaguer.getId());
    }
}
