/*
 * Chainable query-parameter map; a later key replaces an earlier one with the same name.
 */
package com.belvenix.core.model;

import java.util.HashMap;

import cn.hutool.core.bean.BeanUtil;

/**
 * 查询参数：按名称存放的值，对象的非空属性按属性名展开
 */
public class Params extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public static Params create() {
        return new Params();
    }

    public Params add(String key, Object value) {
        put(key, value);
        return this;
    }

    public Params add(Object bean) {
        if (bean != null) {
            // Hutool's beanToMap with false and true keeps property names as written and drops
            // properties whose value is null.
            putAll(BeanUtil.beanToMap(bean, false, true));
        }
        return this;
    }
}
