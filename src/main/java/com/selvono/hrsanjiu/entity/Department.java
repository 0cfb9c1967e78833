/*
 * Holds one department as an id, code and name fixed in the constructor; only id and name can be
 * read back.
 */
package com.selvono.hrsanjiu.entity;

/**
 * A department of the company tree.
 */
public class Department {
    private String id;
    private String code;
    private String name;

    public Department(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
