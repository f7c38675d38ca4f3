/*
 * Pairs a CouponReceiveEntity with a CouponEntity in one holder with getters, setters and a
 * toString that prints both.
 */
package com.selretix.clothjxc.bean;

public class CouponsForMiniProgram {
    CouponReceiveEntity couponReceiveEntity;
    CouponEntity couponEntity;

    public CouponReceiveEntity getCouponReceiveEntity() {
        return couponReceiveEntity;
    }

    public void setCouponReceiveEntity(CouponReceiveEntity couponReceiveEntity) {
        this.couponReceiveEntity = couponReceiveEntity;
    }

    public CouponEntity getCouponEntity() {
        return couponEntity;
    }

    public void setCouponEntity(CouponEntity couponEntity) {
        this.couponEntity = couponEntity;
    }

    public CouponsForMiniProgram(CouponReceiveEntity couponReceiveEntity, CouponEntity couponEntity) {
        this.couponReceiveEntity = couponReceiveEntity;
        this.couponEntity = couponEntity;
    }

    /**
     * The no-argument constructor leaves both parts null, so both setters must be called before
     * use; the two-argument constructor stores the references it is given.
     */
    public CouponsForMiniProgram() {
    }

    @Override
    public String toString() {
        return "CouponsForMiniProgram{" +
                "couponReceiveEntity=" + couponReceiveEntity +
                ", couponEntity=" + couponEntity +
                '}';
    }
}
