/*
 * Read-only summary of a mini-program customer: identity, phone, coupon count, money spent and
 * when the record was created.
 */
package com.selretix.clothjxc.customer;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * A mini-program customer with the coupons held and the money spent.
 */
public class CustomerMiniStatistics {
    private Long id;
    private String name;
    private String phone;
    /**
     * Boxed count that may be null; check it before unboxing.
     */
    private Integer couponsAmount;
    BigDecimal total_buy_money;
    private Timestamp create_time;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getCouponsAmount() {
        return couponsAmount;
    }

    public Timestamp getCreate_time() {
        return create_time;
    }
}
