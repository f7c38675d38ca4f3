/*
 * Read-only summary of one order for shared goods. Every field is an object type, so any of them
 * may be null and must be checked before unboxing or formatting.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * An order for shared goods placed with this account.
 */
public class ShareProductOrderEntity {
    private Long id;
    private Integer status;
    private Integer saleAmount;
    private BigDecimal saleMoney;
    private Timestamp createTime;

    public Long getId() {
        return id;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getSaleAmount() {
        return saleAmount;
    }

    public BigDecimal getSaleMoney() {
        return saleMoney;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }
}
