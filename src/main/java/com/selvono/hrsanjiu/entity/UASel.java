/*
 * Holds one saved login as a name, password and savePwd flag, fixed in the constructor and only
 * read back through getters.
 */
package com.selvono.hrsanjiu.entity;

/**
 * A saved login account.
 */
public class UASel {
    private String loginName;
    private String loginPwd;
    private boolean savePwd;

    public UASel(String loginName, String loginPwd, boolean savePwd) {
        this.loginName = loginName;
        this.loginPwd = loginPwd;
        this.savePwd = savePwd;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public boolean isSavePwd() {
        return savePwd;
    }
}
