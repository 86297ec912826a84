/*
 * Fixed operator identity for work done with no logged-in user: ADMIN_ID has key "1" and
 * ADMIN_NAME key "admin", and both have the value "admin".
 */
package com.belvenix.common.enums.user;

/**
 * 系统管理员（无登录用户时的操作人）。
 */
public enum UserAdminEnum {

    /** 管理员 id */
    ADMIN_ID("1", "admin"),

    /** 管理员名称 */
    ADMIN_NAME("admin", "admin");

    private final String key;
    private final String value;

    UserAdminEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
