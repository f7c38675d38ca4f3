/*
 * Read-only notice; how content is read depends on type, so callers must check the type before
 * they use content.
 */
package com.selretix.clothjxc.bean;

/**
 * A notice for the account. For type 4 the content is the id of a purchase order.
 */
public class NoticeEntity {
    private Long id;
    private int type;
    private String title;
    private String content;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
