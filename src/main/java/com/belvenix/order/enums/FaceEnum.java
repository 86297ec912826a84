/*
 * Maps face-check modes to two-digit string codes; toString returns the code instead of the
 * constant name, so string concatenation yields the code.
 */
package com.belvenix.order.enums;

public enum FaceEnum {

    /**
     * 普通检票
     */
    普通检票("00"),

    /**
     * 照片录入
     */
    照片录入("01"),

    /**
     * 照片显示
     */
    照片显示("02"),

    /**
     * 人脸登记
     */
    人脸登记("03"),

    /**
     * 人脸比对
     */
    人脸比对("04");

    private String code;

    private FaceEnum(String val) {
        this.code = val;
    }

    public String toString() {
        return code;
    }
}
