package com.belvenix.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * JSON 工具。
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * 对象转 JSON 文本，日期按 yyyy-MM-dd HH:mm:ss 输出，保留值为 null 的字段；null 对象得到 "null"。
     */
    public static String switchBean2Json(Object bean) {
        return JSON.toJSONString(bean, SerializerFeature.WriteDateUseDateFormat, SerializerFeature.WriteMapNullValue);
    }
}
