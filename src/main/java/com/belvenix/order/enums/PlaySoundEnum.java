package com.belvenix.order.enums;

/**
 * Holds one sound code; toString returns that code instead of the constant name.
 */
public enum PlaySoundEnum {


    医护人员("0001");


    private String code;

    private PlaySoundEnum(String val) {
        this.code = val;
    }

    public String toString() {
        return code;
    }


}
