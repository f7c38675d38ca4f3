/*
 * Read-only money total for one payment type; BigDecimal keeps the sum exact.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;

/**
 * Sales money taken with one kind of payment.
 */
public class SaleStatisticsByPayType {
    private int type;
    private BigDecimal money;

    public int getType() {
        return type;
    }

    public BigDecimal getMoney() {
        return money;
    }
}
