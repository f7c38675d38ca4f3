/*
 * Read-only service entry; callers branch on type to decide how phone is used.
 */
package com.selretix.clothjxc.customservice;

/**
 * A service offered to the shop (type 1 by phone, type 2 a video link held in phone); price "0"
 * means free.
 */
public class CustomerService {
    private int type;
    private String name;
    private String description;
    /**
     * Held as text, so "0" and "0.00" are different strings even though they name the same amount.
     */
    private String price;
    private String phone;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPhone() {
        return phone;
    }
}
