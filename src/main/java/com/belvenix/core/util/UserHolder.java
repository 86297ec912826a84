/*
 * Per-thread store of the current user, so each thread sees only the value it set. A pooled thread
 * keeps its value until clear runs, and getId and getName return null when no user is set.
 */
package com.belvenix.core.util;

import com.belvenix.core.context.OnlineUser;

/**
 * 当前调用线程的登录用户
 */
public final class UserHolder {

    private static final ThreadLocal<OnlineUser> USER = new ThreadLocal<OnlineUser>();

    private UserHolder() {
    }

    public static void setUser(OnlineUser user) {
        USER.set(user);
    }

    public static OnlineUser getUser() {
        return USER.get();
    }

    public static Long getId() {
        OnlineUser user = USER.get();
        return user == null ? null : user.getId();
    }

    public static String getName() {
        OnlineUser user = USER.get();
        return user == null ? null : user.getName();
    }

    public static void clear() {
        USER.remove();
    }
}
