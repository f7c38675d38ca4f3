/*
 * Read-only release details: file size and description; Serializable, so it can be written whole
 * to a byte stream.
 */
package com.selretix.clothjxc.bean;

import java.io.Serializable;

/**
 * A release of the app offered for download.
 */
public class Version implements Serializable {
    private int fileSize;
    private String description;

    public int getFileSize() {
        return fileSize;
    }

    public String getDescription() {
        return description;
    }
}
