/*
 * Holds an account's id, name and phone together with a user's id and phone. The values are
 * read-only, since the class has getters but no setters.
 */
package com.selretix.clothjxc.bean;

import java.io.Serializable;

/**
 * One account the signed-in phone number may enter; passed between screens in a Bundle.
 */
public class AccountAvailable implements Serializable {
    /**
     * A boxed Long, so an id missing from the source stays null.
     */
    private Long account_id;
    private String account_name;
    private String account_phone;
    private Long user_id;
    private String user_phone;

    public Long getAccount_id() {
        return account_id;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getAccount_phone() {
        return account_phone;
    }

    public Long getUser_id() {
        return user_id;
    }

    public String getUser_phone() {
        return user_phone;
    }
}
