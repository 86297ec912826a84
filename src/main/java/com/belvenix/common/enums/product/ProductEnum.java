/*
 * Holds two nested enums, Primary and Second, and cannot itself be instantiated; each enum pairs a
 * lower-case stored code with a Chinese name. Both enums offer value() and getValue(), which
 * return the same code, plus getName(). Codes are unique only within one enum: "cinema" is both
 * Primary.CINEMA and Second.CINEMA, so a caller must know which level a code belongs to.
 */
package com.belvenix.common.enums.product;

/**
 * 产品分类。Primary 为一级产品（即订单业务类型 ORDER_TYPE），Second 为二级产品（即明细的 MODEL_TYPE）。
 * value()/getValue() 为落库编码，getName() 为中文名称。
 */
public final class ProductEnum {

    /**
     * The private constructor prevents creating an instance of the holder; only the nested enums
     * are used.
     */
    private ProductEnum() {
    }

    /**
     * 一级产品（订单业务类型）。
     */
    public enum Primary {
        /** 景区 */
        PARK("park", "景区"),
        /** 酒店 */
        HOTEL("hotel", "酒店"),
        /** 线路 */
        ROUTE("route", "线路"),
        /** 套餐 */
        COMBO("combo", "套餐"),
        /** 商城 */
        SHOP("shop", "商城"),
        /** 餐饮 */
        EATERY("eatery", "餐饮"),
        /** 影院 */
        CINEMA("cinema", "影院"),
        /** 租车公司 */
        COMPANY("company", "租车"),
        /** 导游 */
        GUIDE("guide", "导游"),
        /** 活动 */
        CAMPAIGN("campaign", "活动"),
        /** 滑雪场 */
        SKIPARK("skipark", "滑雪场"),
        /** 游船 */
        BOAT("boat", "游船"),
        /** 换票 */
        REPLACETICKET("replaceticket", "换票"),
        /** 专线 */
        LINE("line", "专线"),
        /** 自由行 */
        ZYX("zyx", "自由行");

        private final String value;
        /**
         * This is separate from Enum.name(): for PARK, name() gives "PARK", while getName() gives
         * "景区".
         */
        private final String name;

        Primary(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public String value() {
            return value;
        }

        /**
         * Returns the same code as value(); for example, Primary.REPLACETICKET gives
         * "replaceticket" from both.
         */
        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 二级产品（明细类型）。
     */
    public enum Second {
        /** 门票 */
        TICKET("ticket", "门票"),
        /** 客房 */
        ROOM("room", "客房"),
        /** 车辆 */
        CAR("car", "车辆"),
        /** 商品 */
        MDSE("mdse", "商品"),
        /** 普通线路 */
        PLAIN("plain", "线路"),
        /** 餐饮套餐 */
        REPAST("repast", "餐饮"),
        /** 酒店餐饮 */
        HOTEL_REPAST("hotel_repast", "酒店餐饮"),
        /** 影票 */
        CINEMA("cinema", "影票"),
        /** 滑雪票 */
        SKITICKET("skiticket", "滑雪票");

        private final String value;
        /**
         * As in Primary, getName() returns this label, while Enum.name() still returns the
         * identifier, such as "SKITICKET".
         */
        private final String name;

        Second(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public String value() {
            return value;
        }

        /**
         * Codes may contain an underscore, as in HOTEL_REPAST's "hotel_repast"; both accessors
         * return the code unchanged.
         */
        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
