/*
 * Holds one receipt message as an id, title and text that are fixed once built and serializable,
 * so the whole message can travel inside an Intent or Bundle.
 */
package com.selvono.hrsanjiu.entity;

import java.io.Serializable;

/**
 * A receipt message that the push service brings.
 */
public class ReceiptMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String message;

    public ReceiptMessage(String id, String title, String message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
