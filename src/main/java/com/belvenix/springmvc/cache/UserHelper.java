/*
 * Looks up the logged-in user for the current call from Redis. A token is taken from the current
 * HTTP request, header first and cookie second, and appended to a key prefix. The stored JSON is
 * parsed into OnlineUser, ignoring fields the class does not have. The no-argument getOnlineUser
 * prefers a user already held for the thread by UserHolder. The package-private readUser and
 * static request helpers are shared with LeaguerHelper, which calls them with its own member key
 * prefix.
 */
package com.belvenix.springmvc.cache;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.util.UserHolder;
import com.belvenix.redis.RedisHelper;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 登录用户缓存：登录时用户以 JSON 存在 Redis 的 "online:user:" + token 下
 */
@Component
public class UserHelper {

    private static final Logger log = LoggerFactory.getLogger(UserHelper.class);

    /** Redis 中登录用户的键前缀 */
    public static final String ONLINE_USER_KEY = "online:user:";
    /** 请求头/Cookie 中令牌的名字 */
    public static final String TOKEN_NAME = "token";

    /**
     * One shared mapper for all reads; ignoring unknown properties lets cached JSON carry fields
     * OnlineUser lacks without the read failing.
     */
    static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Autowired
    private RedisHelper redisHelper;

    /**
     * 按令牌查登录用户，令牌为空、未登录或已过期时为 null
     */
    public OnlineUser getOnlineUser(String token) {
        return readUser(ONLINE_USER_KEY, token);
    }

    /**
     * 当前调用的登录用户：先取本线程的用户，没有时取当前 HTTP 请求所带令牌对应的用户
     */
    public OnlineUser getOnlineUser() {
        // A user placed on the thread wins over the request token, so code that sets UserHolder is
        // not overridden by whatever the request carries.
        OnlineUser user = UserHolder.getUser();
        if (user != null) {
            return user;
        }
        return getOnlineUser(currentToken());
    }

    /**
     * Returns null for a blank token, a missing or blank cached value, or JSON that cannot be
     * parsed; parse failures are logged with the full key and never thrown to the caller.
     */
    OnlineUser readUser(String keyPrefix, String token) {
        if (StringUtils.isBlank(token)) {
            return null;
        }
        // The key is the prefix followed by the raw token, e.g. online:user:abc for token abc.
        String json = redisHelper.get(keyPrefix + token);
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return JSON.readValue(json, OnlineUser.class);
        } catch (Exception e) {
            log.error("登录用户缓存格式错误，键:{}", keyPrefix + token, e);
            return null;
        }
    }

    /**
     * 当前 HTTP 请求的令牌（请求头优先，其次 Cookie），不在请求中时为 null
     */
    static String currentToken() {
        HttpServletRequest request = currentRequest();
        if (request == null) {
            return null;
        }
        // A non-blank header wins; a missing or empty header falls through to the cookie of the
        // same name.
        String token = request.getHeader(TOKEN_NAME);
        if (StringUtils.isNotBlank(token)) {
            return token;
        }
        return cookieValue(request, TOKEN_NAME);
    }

    /**
     * RequestContextHolder only holds attributes on threads bound to a request; other threads, or
     * attributes that are not servlet ones, give null.
     */
    static HttpServletRequest currentRequest() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getRequest();
        }
        return null;
    }

    /**
     * Returns the value of the first cookie whose name matches exactly, case included, or null
     * when the request carries no cookies or none matches.
     */
    static String cookieValue(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            if (name.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }
}
