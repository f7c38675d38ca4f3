/*
 * A shop record. The editable text fields (name, address, phone, receipt text) have setters, while
 * the id and the label layout can only be read back.
 */
package com.selretix.clothjxc.bean;

import com.selretix.clothjxc.newprint.LabelTempleNew2;

import java.sql.Timestamp;

/**
 * A shop of the account: name, contact, the text printed on its receipts and its label layout.
 */
public class ShopEntity {
    private Long shopId;
    private String shopName;
    private String address;
    private String phone;
    /**
     * Free text for receipts, stored as given; this class does not format or shorten it.
     */
    private String receiptInfo;
    /**
     * Creation time can be set here but has no getter.
     */
    private Timestamp createdTime;
    /**
     * The getter returns the template object itself, so changes made through it affect this shop
     * record.
     */
    private LabelTempleNew2 labelTemplate;

    public Long getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getReceiptInfo() {
        return receiptInfo;
    }

    public void setReceiptInfo(String receiptInfo) {
        this.receiptInfo = receiptInfo;
    }

    public void setCreatedTime(Timestamp createdTime) {
        this.createdTime = createdTime;
    }

    public LabelTempleNew2 getLabelTemplate() {
        return labelTemplate;
    }
}
