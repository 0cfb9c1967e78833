package com.evterio.network.entity;

import java.util.Map;

/**
 * One request for RequestTask: the url, "GET" or "POST" (POST when not set) and the form fields.
 */
public class PubURL {
    private String url;
    private String requestType;
    private Map<String, String> postData;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public Map<String, String> getPostData() {
        return postData;
    }

    public void setPostData(Map<String, String> postData) {
        this.postData = postData;
    }
}
