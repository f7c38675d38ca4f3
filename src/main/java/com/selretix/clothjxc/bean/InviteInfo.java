/*
 * Read-only record of an invited account: name, phone, type, registration time and expiry.
 */
package com.selretix.clothjxc.bean;

import java.sql.Timestamp;

/**
 * An account registered through the current account's invitation.
 */
public class InviteInfo {
    private String accountName;
    private String accountPhone;
    /**
     * A primitive int, so a missing type reads as 0 rather than null.
     */
    private int accountType;
    private Timestamp registerTime;
    private Timestamp expireTime;

    public String getAccountName() {
        return accountName;
    }

    public String getAccountPhone() {
        return accountPhone;
    }

    public int getAccountType() {
        return accountType;
    }

    public Timestamp getRegisterTime() {
        return registerTime;
    }

    public Timestamp getExpireTime() {
        return expireTime;
    }
}
