/*
 * Supplier record with editable contact fields (name, phone, address, wechat) and two read-only
 * purchase figures, which this class never computes.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * A supplier of the account, with what has been bought from it.
 */
public class SupplierEntity {
    private Long id;
    private String name;
    private String phone;
    private String address;
    private String wechat;
    /**
     * A BigDecimal total that may be null; compare with compareTo rather than equals, because
     * equals also compares scale.
     */
    private BigDecimal totalPurchaseMoney;
    private Timestamp lastPurchaseTime;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public BigDecimal getTotalPurchaseMoney() {
        return totalPurchaseMoney;
    }

    public Timestamp getLastPurchaseTime() {
        return lastPurchaseTime;
    }
}
