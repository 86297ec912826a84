package com.belvenix.common.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.util.ReflectUtil;

/**
 * 实体之间的数据复制。
 */
public final class EntityUtils {

    private EntityUtils() {
    }

    /**
     * 新建 targetClass 的实例，并复制 source 中同名且类型兼容的属性（含 null 值）；source 为 null 时返回 null。
     * 主键 id 不复制：得到的是一条待新增的记录。
     */
    public static <T> T copyData(Object source, Class<T> targetClass) {
        if (source == null) {
            return null;
        }
        T target = ReflectUtil.newInstance(targetClass);
        BeanUtil.copyProperties(source, target, CopyOptions.create().setIgnoreProperties("id").ignoreError());
        return target;
    }
}
