/*
 * Holds the shop ids, start and end timestamps and user for a sale statistics query in one object.
 * Its constructor and setters store the given references with no copying or checks, and its
 * getters return them unchanged.
 */
package com.selretix.clothjxc.salestatistics;

import com.selretix.clothjxc.bean.UserEntity;

import java.sql.Timestamp;
import java.util.ArrayList;

public class SaleStatisticsPara {

    ArrayList<Long> shopids;
    Timestamp timestamp_start, timestamp_end;
    UserEntity userEntity;

    public ArrayList<Long> getShopids() {
        return shopids;
    }

    public void setShopids(ArrayList<Long> shopids) {
        this.shopids = shopids;
    }

    public Timestamp getTimestamp_start() {
        return timestamp_start;
    }

    public void setTimestamp_start(Timestamp timestamp_start) {
        this.timestamp_start = timestamp_start;
    }

    public Timestamp getTimestamp_end() {
        return timestamp_end;
    }

    public void setTimestamp_end(Timestamp timestamp_end) {
        this.timestamp_end = timestamp_end;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    /**
     * Any argument may be null. A list passed here stays shared with the caller.
     */
    public SaleStatisticsPara(ArrayList<Long> shopids, Timestamp timestamp_start, Timestamp timestamp_end, UserEntity userEntity) {
        this.shopids = shopids;
        this.timestamp_start = timestamp_start;
        this.timestamp_end = timestamp_end;
        this.userEntity = userEntity;
    }
}
