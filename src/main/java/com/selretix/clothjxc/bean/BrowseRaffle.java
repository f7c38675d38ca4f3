/*
 * Bundles a RaffleEntity with three CouponEntity prize slots, first to third, as a plain holder
 * with getters, setters and a toString that prints all four. There is no constructor, so every
 * field starts null and any prize that is never set stays null.
 */
package com.selretix.clothjxc.bean;

public class BrowseRaffle {
    RaffleEntity raffleEntity;
    CouponEntity firstPrize;
    CouponEntity secondPrize;
    CouponEntity thirdPrize;

    public RaffleEntity getRaffleEntity() {
        return raffleEntity;
    }

    public void setRaffleEntity(RaffleEntity raffleEntity) {
        this.raffleEntity = raffleEntity;
    }

    public CouponEntity getFirstPrize() {
        return firstPrize;
    }

    public void setFirstPrize(CouponEntity firstPrize) {
        this.firstPrize = firstPrize;
    }

    public CouponEntity getSecondPrize() {
        return secondPrize;
    }

    public void setSecondPrize(CouponEntity secondPrize) {
        this.secondPrize = secondPrize;
    }

    public CouponEntity getThirdPrize() {
        return thirdPrize;
    }

    public void setThirdPrize(CouponEntity thirdPrize) {
        this.thirdPrize = thirdPrize;
    }

    @Override
    public String toString() {
        // Nested values print through their own toString methods, and an unset one prints as null.
        return "BrowseRaffle{" +
                "raffleEntity=" + raffleEntity +
                ", firstPrize=" + firstPrize +
                ", secondPrize=" + secondPrize +
                ", thirdPrize=" + thirdPrize +
                '}';
    }
}
