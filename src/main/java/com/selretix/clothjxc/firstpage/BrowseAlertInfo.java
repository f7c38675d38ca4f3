/*
 * Pairs a notice with this user's read flag. Only the flag can change, so marking a notice read
 * updates this wrapper and not the notice itself.
 */
package com.selretix.clothjxc.firstpage;

import com.selretix.clothjxc.bean.NoticeEntity;

/**
 * A notice and whether this user has read it.
 */
public class BrowseAlertInfo {
    private NoticeEntity noticeEntity;
    boolean is_read;

    public NoticeEntity getNoticeEntity() {
        return noticeEntity;
    }

    public boolean getIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }
}
