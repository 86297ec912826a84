/*
 * Holds the price model codes for product prices in the nested PriceType enum; the outer class
 * cannot be instantiated.
 */
package com.belvenix.common.constants.ratecode;

/**
 * 产品价格常量。
 */
public final class ProductPriceConstants {

    private ProductPriceConstants() {
    }

    /**
     * 价格模式（PRICE_MODEL）：按天定价或统一价。
     */
    public enum PriceType {
        /** 按天定价（每日一价） */
        DAY(1, "按天定价"),
        /** 统一价 */
        UNIFIED(2, "统一价");

        /**
         * Boxed Integer key, 1 for DAY and 2 for UNIFIED, unlike the String keys used by the order
         * enums.
         */
        private final Integer key;
        private final String value;

        PriceType(Integer key, String value) {
            this.key = key;
            this.value = value;
        }

        public Integer getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
