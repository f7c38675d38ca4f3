/*
 * Read-only count and money total for one coupon status.
 */
package com.selretix.clothjxc.coupons;

/**
 * How many coupons are in one status (1 waiting to be taken, 2 and 3 taken, 4 used) and their
 * money.
 */
public class CouponsSum {
    private int status;
    private Integer amount;
    /**
     * Money is a Long, not a BigDecimal, and it may be null.
     */
    private Long money;

    public int getStatus() {
        return status;
    }

    public Integer getAmount() {
        return amount;
    }

    public Long getMoney() {
        return money;
    }
}
