package com.selvono.hrsanjiu.entity;

import java.io.Serializable;

/**
 * 用户信息
 *
 */
public class UserInfo implements Serializable {
    /**
     * The fields are public and read or written directly. The fixed serialVersionUID keeps
     * serialized instances readable while the field set stays compatible.
     */
    private static final long serialVersionUID = -661244165543707101L;

    /* 地址 */
    public String address;

    /* 用户code密码 */
    public String code;

    /* 邮箱地址 */
    public String email;

    /* 用户id */
    public String id;

    /* 头像 */
    public String imageAddress;

    /* 登陆名 */
    public String loginName;

    /* 所属人员单位 */
    public String orgName;

    /* 父级名 */
    public String parentOrgName;

    /* 电话号码 */
    public String phone;

    /* 职位 */
    public String post;

    /* 角色id */
    public String roleId;

    /* 角色名 */
    public String roleName;

    /* 性别 */
    public String sex;

    /* 备注 */
    public String signature;

    /* 办公电话 */
    public String telephone;

    /* 用户ID */
    public String userId;

    /* 用户名 */
    public String userName;

    /* 系统人员(1系统人...) */
    public String userSystem;

    /* 人员类型(1移动端...) */
    public String userType;

}
