/*
 * Holds one customer record for an account: contact details, purchase totals and times, membership
 * number and type, coupon and discount settings, and several integer flags. Besides getters and
 * setters, it has a no-argument constructor that starts isDel at 0 and a copy constructor that
 * duplicates every field, so setters on the copy leave the original's fields unchanged.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class CustomerEntity {

    private Long id;

    private Long accountId;

    private String name;

    private String phone;

    /**
     * java.sql.Timestamp is a mutable Date subclass, so a setTime call on one of these objects
     * changes it for every holder of that reference.
     */
    private Timestamp createTime;

    private String address;

    private Timestamp lastBuyTime;

    /**
     * Money and ratio fields are BigDecimal and every count or flag is a boxed Integer, so all of
     * them read null until set; only isDel gets a default, and only in the no-argument
     * constructor.
     */
    private BigDecimal totalBuyMoney;

    private String vipNumber;

    private Integer vipType;

    private String picture;

    private BigDecimal coupons;

    private BigDecimal duscount;

    private Integer minSpend;

    private BigDecimal couponsRatio;

    private Timestamp couponsExpireTime;

    private Integer couponsIsMoney;

    private Integer recommendBy;

    /**
     * After the copy constructor this holds whatever the source held, which may be null.
     */
    private Integer isDel;

    private Integer appPermission;

    private Integer miniPermission;

    private Integer copyGoodsPermission;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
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

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Timestamp getLastBuyTime() {
        return lastBuyTime;
    }

    public void setLastBuyTime(Timestamp lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    public BigDecimal getTotalBuyMoney() {
        return totalBuyMoney;
    }

    public void setTotalBuyMoney(BigDecimal totalBuyMoney) {
        this.totalBuyMoney = totalBuyMoney;
    }

    public String getVipNumber() {
        return vipNumber;
    }

    public void setVipNumber(String vipNumber) {
        this.vipNumber = vipNumber;
    }

    public Integer getVipType() {
        return vipType;
    }

    public void setVipType(Integer vipType) {
        this.vipType = vipType;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public BigDecimal getCoupons() {
        return coupons;
    }

    public void setCoupons(BigDecimal coupons) {
        this.coupons = coupons;
    }

    public BigDecimal getDuscount() {
        return duscount;
    }

    public void setDuscount(BigDecimal duscount) {
        this.duscount = duscount;
    }

    public Integer getMinSpend() {
        return minSpend;
    }

    public void setMinSpend(Integer minSpend) {
        this.minSpend = minSpend;
    }

    public BigDecimal getCouponsRatio() {
        return couponsRatio;
    }

    public void setCouponsRatio(BigDecimal couponsRatio) {
        this.couponsRatio = couponsRatio;
    }

    public Timestamp getCouponsExpireTime() {
        return couponsExpireTime;
    }

    public void setCouponsExpireTime(Timestamp couponsExpireTime) {
        this.couponsExpireTime = couponsExpireTime;
    }

    public Integer getCouponsIsMoney() {
        return couponsIsMoney;
    }

    public void setCouponsIsMoney(Integer couponsIsMoney) {
        this.couponsIsMoney = couponsIsMoney;
    }

    public Integer getRecommendBy() {
        return recommendBy;
    }

    public void setRecommendBy(Integer recommendBy) {
        this.recommendBy = recommendBy;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public Integer getAppPermission() {
        return appPermission;
    }

    public void setAppPermission(Integer appPermission) {
        this.appPermission = appPermission;
    }

    public Integer getMiniPermission() {
        return miniPermission;
    }

    public void setMiniPermission(Integer miniPermission) {
        this.miniPermission = miniPermission;
    }

    public Integer getCopyGoodsPermission() {
        return copyGoodsPermission;
    }

    public void setCopyGoodsPermission(Integer copyGoodsPermission) {
        this.copyGoodsPermission = copyGoodsPermission;
    }

    @Override
    public String toString() {
        // Fields print in declaration order up to isDel; appPermission, miniPermission and
        // copyGoodsPermission do not appear, so a logged customer shows nothing of them.
        return "CustomerEntity{" +
                "id=" + id +
                ", accountId=" + accountId +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", createTime=" + createTime +
                ", address='" + address + '\'' +
                ", lastBuyTime=" + lastBuyTime +
                ", totalBuyMoney=" + totalBuyMoney +
                ", vipNumber='" + vipNumber + '\'' +
                ", vipType=" + vipType +
                ", picture='" + picture + '\'' +
                ", coupons=" + coupons +
                ", duscount=" + duscount +
                ", minSpend=" + minSpend +
                ", couponsRatio=" + couponsRatio +
                ", couponsExpireTime=" + couponsExpireTime +
                ", couponsIsMoney=" + couponsIsMoney +
                ", recommendBy=" + recommendBy +
                ", isDel=" + isDel +
                '}';
    }

    public CustomerEntity() {
        // Starting isDel at 0 gives a freshly built customer a value here, while every other
        // field, including the permission flags, is null.
        isDel=0;
    }

    /**
     * Passing null throws NullPointerException at the first field read. Each of the 22 fields is
     * copied by assignment, so the copy refers to the same objects, and both Timestamp fields are
     * shared with the source.
     */
    public CustomerEntity(CustomerEntity customersEntity) {
        this.id=customersEntity.id;
        this.accountId=customersEntity.accountId;
        this.name=customersEntity.name;
        this.phone=customersEntity.phone;
        this.createTime=customersEntity.createTime;
        this.address=customersEntity.address;
        this.lastBuyTime=customersEntity.lastBuyTime;
        this.totalBuyMoney=customersEntity.totalBuyMoney;
        this.vipNumber=customersEntity.vipNumber;
        this.vipType=customersEntity.vipType;
        this.picture=customersEntity.picture;
        this.coupons=customersEntity.coupons;
        this.duscount=customersEntity.duscount;
        this.minSpend=customersEntity.minSpend;
        this.couponsRatio=customersEntity.couponsRatio;
        this.couponsExpireTime=customersEntity.couponsExpireTime;
        this.couponsIsMoney=customersEntity.couponsIsMoney;
        this.recommendBy=customersEntity.recommendBy;
        // getIsDel() returns the same field the other lines read directly, so the result matches a
        // direct copy.
        this.isDel=customersEntity.getIsDel();
        this.appPermission = customersEntity.appPermission;
        this.miniPermission = customersEntity.miniPermission;
        this.copyGoodsPermission = customersEntity.copyGoodsPermission;
    }

}
