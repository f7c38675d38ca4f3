/*
 * Read-only pair of picture and optional tap target; Serializable, so it can be written whole to a
 * byte stream.
 */
package com.selretix.clothjxc.bean;

import java.io.Serializable;

/**
 * One banner picture of the home page; content, when present, is what a tap opens.
 */
public class LunbotuEntity implements Serializable {
    private String image;
    private String content;

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }
}
