package com.selvono.hrsanjiu.entity;

/**
 * A banner of the main page: its image and the function that it opens.
 */
public class Banner {
    /**
     * Both fields stay null until their setters run, so readers must allow for a missing image or
     * key.
     */
    private String imgurl;
    private String fuckey;

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getFuckey() {
        return fuckey;
    }

    public void setFuckey(String fuckey) {
        this.fuckey = fuckey;
    }
}
