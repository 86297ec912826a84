/*
 * Multiplies doubles through BigDecimal.valueOf, which starts from each double's shortest decimal
 * string, so 80.005 stays exactly 80.005 before HALF_UP rounding.
 */
package com.belvenix.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算。
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * 两数相乘，结果按 scale 位小数四舍五入，例如 mul(3, 80.005, 2) = 240.02。
     */
    public static double mul(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("小数位数不能小于 0");
        }
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.multiply(b2).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
