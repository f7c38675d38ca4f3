/*
 * Read-only pair of phone and description; it has the same simple name as the class in the
 * customservice package.
 */
package com.selretix.clothjxc.firstpage;

/**
 * A customer-service contact: phone number and what it is for.
 */
public class CustomerService {
    private String phone;
    private String content;

    public String getPhone() {
        return phone;
    }

    public String getContent() {
        return content;
    }
}
