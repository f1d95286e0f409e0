package com.gm.ultraspeed.entity;

/**
 * One banner entry: its image URL and the link it opens.
 */
public class AdParamEntity {

    String image;
    String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
