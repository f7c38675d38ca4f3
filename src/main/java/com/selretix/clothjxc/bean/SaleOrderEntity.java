/*
 * Represents one sale order as a mutable record. It holds who placed and created the order; when
 * it was created, committed or rejected; how many pieces and how much money it covers; and the
 * discounts, coupon and payment details applied. Every field is a boxed type, BigDecimal, String
 * or Timestamp with no default, so unlike SaleBscInfo each value is null until set. The class
 * holds no logic, and its type and status codes are plain Integers whose meanings are not defined
 * here.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class SaleOrderEntity {
    private Long id;
    private Long accountId;
    private Long customerId;
    /**
     * commitTime, createTime and rejectTime are independent timestamps. Nothing here orders them
     * or sets any of them automatically.
     */
    private Timestamp commitTime;
    //订单创建时间
    private Timestamp createTime;
    private Timestamp rejectTime;
    /**
     * status is a bare Integer code. rejectReason and rejectTime sit beside it, but no method
     * links the three.
     */
    private Integer status;
    private String rejectReason;
    /**
     * createBy is a Long separate from accountId and customerId, so an order keeps three distinct
     * ids.
     */
    private Long createBy;
    /**
     * saleAmount is an Integer count while saleMoney is a BigDecimal amount, so piece totals and
     * money totals are kept separately.
     */
    private Integer saleAmount;
    private BigDecimal saleMoney;
    private Long shopId;
    /**
     * saleType, vipType, payType and createType are Integer codes with no constants or checks in
     * this class.
     */
    private Integer saleType;
    /**
     * discountMoney, vipDiscount, vipCoupon and couponsDiscount are separate BigDecimal amounts.
     * No field holds their sum, and the class does not derive saleMoney from them.
     */
    private BigDecimal discountMoney;
    private Integer vipType;
    private BigDecimal vipDiscount;
    private BigDecimal vipCoupon;
    private Integer payType;
    private BigDecimal couponsDiscount;
    /**
     * couponsId is a Long set independently of couponsDiscount. Nothing ties a non-null amount to
     * a non-null id.
     */
    private Long couponsId;
    private Integer createType;
    /**
     * remark has accessors but toString does not print it.
     */
    private String remark;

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

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Timestamp getCommitTime() {
        return commitTime;
    }

    public void setCommitTime(Timestamp commitTime) {
        this.commitTime = commitTime;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Timestamp getRejectTime() {
        return rejectTime;
    }

    public void setRejectTime(Timestamp rejectTime) {
        this.rejectTime = rejectTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public Long getCreateBy() {
        return createBy;
    }

    public void setCreateBy(Long createBy) {
        this.createBy = createBy;
    }

    public Integer getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(Integer saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getSaleMoney() {
        return saleMoney;
    }

    public void setSaleMoney(BigDecimal saleMoney) {
        this.saleMoney = saleMoney;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public Integer getSaleType() {
        return saleType;
    }

    public void setSaleType(Integer saleType) {
        this.saleType = saleType;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public Integer getVipType() {
        return vipType;
    }

    public void setVipType(Integer vipType) {
        this.vipType = vipType;
    }

    public BigDecimal getVipDiscount() {
        return vipDiscount;
    }

    public void setVipDiscount(BigDecimal vipDiscount) {
        this.vipDiscount = vipDiscount;
    }

    public BigDecimal getVipCoupon() {
        return vipCoupon;
    }

    public void setVipCoupon(BigDecimal vipCoupon) {
        this.vipCoupon = vipCoupon;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public BigDecimal getCouponsDiscount() {
        return couponsDiscount;
    }

    public void setCouponsDiscount(BigDecimal couponsDiscount) {
        this.couponsDiscount = couponsDiscount;
    }

    public Long getCouponsId() {
        return couponsId;
    }

    public void setCouponsId(Long couponsId) {
        this.couponsId = couponsId;
    }

    public Integer getCreateType() {
        return createType;
    }

    public void setCreateType(Integer createType) {
        this.createType = createType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // Prints every field except remark, in declaration order, so remark text never appears in
        // logs built from this method.
        return "SaleOrderEntity{" +
                "id=" + id +
                ", accountId=" + accountId +
                ", customerId=" + customerId +
                ", commitTime=" + commitTime +
                ", createTime=" + createTime +
                ", rejectTime=" + rejectTime +
                ", status=" + status +
                ", rejectReason='" + rejectReason + '\'' +
                ", createBy=" + createBy +
                ", saleAmount=" + saleAmount +
                ", saleMoney=" + saleMoney +
                ", shopId=" + shopId +
                ", saleType=" + saleType +
                ", discountMoney=" + discountMoney +
                ", vipType=" + vipType +
                ", vipDiscount=" + vipDiscount +
                ", vipCoupon=" + vipCoupon +
                ", payType=" + payType +
                ", couponsDiscount=" + couponsDiscount +
                ", couponsId=" + couponsId +
                ", createType=" + createType +
                '}';
    }
}
