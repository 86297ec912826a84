/*
 * Serializable holder for the signed-in user's id, login name, real name, account type and
 * corporation code, with plain getters and setters that do no checks. UserHolder keeps one
 * instance per thread, and its getId and getName read the id and name fields from it.
 */
package com.belvenix.core.context;

import java.io.Serializable;

/**
 * 已登录用户
 */
public class OnlineUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String realName;
    private String accType;
    private String corpCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getCorpCode() {
        return corpCode;
    }

    public void setCorpCode(String corpCode) {
        this.corpCode = corpCode;
    }
}
