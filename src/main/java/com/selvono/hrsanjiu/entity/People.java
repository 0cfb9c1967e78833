/*
 * Carries one employee's profile as a serializable bean, filled field by field through setters or
 * partly through the short constructor. The catalog and pinyin fields hold the sort data that
 * PinyinComparator reads: a catalog of "#" places the person after all others, and pinyin orders
 * the rest, so pinyin must be set before any list is sorted.
 */
package com.selvono.hrsanjiu.entity;

import java.io.Serializable;

/**
 * An employee of the contacts and the department tree; mapKey is loginName + id.
 */
public class People implements Serializable {
    /**
     * Serialized copies are checked against this number when read back; changing the fields in
     * ways that break compatibility without changing it can make those copies fail or lose data.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The lookup key for this person in a map; it is set by callers and never computed in this
     * class.
     */
    private String mapKey;
    private String id;
    private String loginName;
    private String userName;
    private String email;
    private String imageAddress;
    private String address;
    private String sex;
    private String phone;
    private String telephone;
    private String signature;
    private String orgName;
    private String post;
    /**
     * Kept apart from id; the two are set independently and nothing here keeps them equal.
     */
    private String userId;
    private String parentOrgName;
    private String userSystem;
    private String userType;
    /**
     * A value of "#" sends the person after all others in PinyinComparator; any other value, or
     * null, sorts by pinyin.
     */
    private String catalog;
    /**
     * Must be non-null before sorting with PinyinComparator, which calls compareTo on it directly.
     */
    private String pinyin;
    /**
     * Readable through getDeptid, but no setter or constructor in this class assigns it.
     */
    private String deptid;

    /**
     * The no-argument form for filling every field through setters.
     */
    public People() {
    }

    /**
     * Sets only id, user name and email; every other field stays null until its setter is called.
     */
    public People(String id, String userName, String email) {
        this.id = id;
        this.userName = userName;
        this.email = email;
    }

    public String getMapKey() {
        return mapKey;
    }

    public void setMapKey(String mapKey) {
        this.mapKey = mapKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImageAddress() {
        return imageAddress;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getParentOrgName() {
        return parentOrgName;
    }

    public void setParentOrgName(String parentOrgName) {
        this.parentOrgName = parentOrgName;
    }

    public String getUserSystem() {
        return userSystem;
    }

    public void setUserSystem(String userSystem) {
        this.userSystem = userSystem;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getDeptid() {
        return deptid;
    }
}
