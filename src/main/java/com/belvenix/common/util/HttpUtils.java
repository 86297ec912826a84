/*
 * Sends form-encoded POST requests through Hutool's HttpRequest with a 30-second timeout and turns
 * every failure into a BusinessException that names the URL.
 */
package com.belvenix.common.util;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import com.belvenix.core.exception.BusinessException;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 调用。
 */
public final class HttpUtils {

    /** 连接与读取超时，毫秒 */
    private static final int TIMEOUT_MILLIS = 30000;

    private HttpUtils() {
    }

    /**
     * 以表单方式（application/x-www-form-urlencoded）POST 参数，按 charset 编码参数并解码应答。
     *
     * @return 应答正文
     * @throws BusinessException 请求失败或应答状态不是 2xx
     */
    public static String doPost(String url, Map<String, String> params, String charset) {
        // An unknown or null charset name throws here, outside the try, so it surfaces as an
        // unchecked charset or argument exception rather than BusinessException.
        Charset cs = Charset.forName(charset);
        Map<String, Object> form = new HashMap<>();
        if (params != null) {
            // Copied into a Map<String, Object> because form() takes that type; null params send
            // an empty form.
            form.putAll(params);
        }
        try (HttpResponse response = HttpRequest.post(url)
                .charset(cs)
                .form(form)
                .timeout(TIMEOUT_MILLIS)
                .execute()) {
            if (!response.isOk()) {
                throw new BusinessException("HTTP请求失败，状态码:" + response.getStatus() + "，地址:" + url);
            }
            return response.charset(cs).body();
        } catch (BusinessException e) {
            // Rethrown unchanged so the status-code message is not wrapped again by the generic
            // handler below.
            throw e;
        } catch (Exception e) {
            throw new BusinessException("HTTP请求失败:" + url + "，" + e.getMessage(), e);
        }
    }
}
