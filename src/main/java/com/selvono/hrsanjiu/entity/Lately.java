/*
 * Holds one lately opened function as an icon, display name, key and url, all fixed in the
 * constructor and read through getters only.
 */
package com.selvono.hrsanjiu.entity;

/**
 * A function opened lately, for the left menu.
 */
public class Lately {
    private String icon;
    private String name;
    private String key;
    private String url;

    public Lately(String icon, String name, String key, String url) {
        this.icon = icon;
        this.name = name;
        this.key = key;
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
