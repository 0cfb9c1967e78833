/*
 * Carries one shop as a serializable bean: its id, name, address, farm code, two short-named
 * string fields, a latitude and longitude, and a glide flag, all set through setters.
 */
package com.selvono.hrsanjiu.entity;

import java.io.Serializable;

/**
 * A shop that the map screens show and visit.
 */
public class ShopEntity implements Serializable {
    /**
     * Serialized shops are checked against this number when read back, so it has to change along
     * with any field change that breaks compatibility.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String shopName;
    private String shopAddress;
    private String farmCode;
    private String p;
    private String s;
    /**
     * Primitive doubles default to 0, so a shop whose position was never set reads as 0, 0 rather
     * than as missing.
     */
    private double latitude;
    private double longitude;
    /**
     * False until setGlide is called.
     */
    private boolean glide;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getFarmCode() {
        return farmCode;
    }

    public void setFarmCode(String farmCode) {
        this.farmCode = farmCode;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isGlide() {
        return glide;
    }

    public void setGlide(boolean glide) {
        this.glide = glide;
    }
}
