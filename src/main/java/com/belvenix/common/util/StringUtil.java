/*
 * Validates mobile numbers, Chinese and English names and ID numbers, and shortens URLs through an
 * optional external service. Each validator trims its input and returns false for null instead of
 * throwing.
 */
package com.belvenix.common.util;

import cn.hutool.core.util.IdcardUtil;
import cn.hutool.http.HttpUtil;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * 字符串校验与短链接。
 */
public final class StringUtil {

    private static final Logger log = LoggerFactory.getLogger(StringUtil.class);

    /** 大陆手机号：1 开头的 11 位数字，第二位 3-9 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 中文姓名：2-20 个汉字，可含间隔点（少数民族姓名） */
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");

    /** 英文姓名：字母开头，可含空格、点、连字符、撇号 */
    private static final Pattern ENGLISH_NAME = Pattern.compile("^[A-Za-z][A-Za-z .'\\-]*[A-Za-z.]$");

    /**
     * 短链接服务地址的系统属性（或同名大写下划线的环境变量 SHORT_URL_API）。
     * 服务以 GET 方式接收参数 url，返回短链接文本。
     */
    public static final String SHORT_URL_API_PROPERTY = "short.url.api";

    private StringUtil() {
    }

    /**
     * 是否为大陆手机号。
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * 是否为中文姓名（2-20 个字）。
     */
    public static boolean isName(String name) {
        if (name == null) {
            return false;
        }
        String trimmed = name.trim();
        // Length is measured after trimming, so a single character such as "张" fails even though
        // it matches the pattern.
        return trimmed.length() >= 2 && trimmed.length() <= 20 && CHINESE_NAME.matcher(trimmed).matches();
    }

    /**
     * 是否为英文姓名（2-50 个字符）。
     */
    public static boolean isEnglistName(String name) {
        if (name == null) {
            return false;
        }
        String trimmed = name.trim();
        // The pattern needs a letter first and a letter or dot last, so "Jo" passes but "J-"
        // fails.
        return trimmed.length() >= 2 && trimmed.length() <= 50 && ENGLISH_NAME.matcher(trimmed).matches();
    }

    /**
     * 是否为有效的身份证号（15 位或 18 位，18 位校验校验码）。
     */
    public static boolean isIdCard(String idCard) {
        return idCard != null && IdcardUtil.isValidCard(idCard.trim());
    }

    /**
     * 生成短链接：调用配置的短链接服务（见 {@link #SHORT_URL_API_PROPERTY}）。
     * 未配置服务、服务不可用或返回的不是链接时，返回原链接，短信照常可用。
     */
    public static String generateShortUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return url;
        }
        // The system property takes priority over the SHORT_URL_API environment variable; if both
        // are blank, the original link comes back.
        String api = System.getProperty(SHORT_URL_API_PROPERTY);
        if (StringUtils.isBlank(api)) {
            api = System.getenv("SHORT_URL_API");
        }
        if (StringUtils.isBlank(api)) {
            return url;
        }
        try {
            // Appends url as a further query parameter when the configured address already has
            // one, e.g. api?key=k becomes api?key=k&url=....
            String separator = api.contains("?") ? "&" : "?";
            // URL-encoded so that & or ? inside the link cannot split the query; the call gives up
            // after 5000 ms.
            String shortUrl = HttpUtil.get(api + separator + "url=" + URLEncoder.encode(url, StandardCharsets.UTF_8), 5000);
            // A reply not starting with http, such as an error page or JSON, is logged and the
            // original url is returned.
            if (shortUrl != null && shortUrl.trim().startsWith("http")) {
                return shortUrl.trim();
            }
            log.warn("短链接服务返回无效结果:{}", shortUrl);
        } catch (Exception e) {
            // Failures are logged at warn level and not rethrown, so the method returns either the
            // short link or the original one.
            log.warn("短链接服务调用失败，使用原链接:{}", e.getMessage());
        }
        return url;
    }
}
