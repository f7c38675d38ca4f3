/*
 * Mutable holder for one raffle's settings: an id, a start and end timestamp, a spend threshold
 * and discount kept as strings, an integer status, a daily limit and three integer ratios. Every
 * field has a plain getter and setter with no checks, so nulls, negative numbers and an end before
 * the start are all stored as given. toString prints every field for logging.
 */
package com.selretix.clothjxc.raffle;

import java.sql.Timestamp;

public class BrowseRaffleEntity {
    Long id;
    Timestamp startTime, endTime;
    /**
     * Both are text, not numbers, so any parsing or arithmetic on them happens outside this class;
     * an unset value stays null.
     */
    String minSpend, discount;
    int status;
    int dailyLimitTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public String getMinSpend() {
        return minSpend;
    }

    public void setMinSpend(String minSpend) {
        this.minSpend = minSpend;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDailyLimitTime() {
        return dailyLimitTime;
    }

    public void setDailyLimitTime(int dailyLimitTime) {
        this.dailyLimitTime = dailyLimitTime;
    }

    public int getFirstRatio() {
        return firstRatio;
    }

    public void setFirstRatio(int firstRatio) {
        this.firstRatio = firstRatio;
    }

    public int getSecondRatio() {
        return secondRatio;
    }

    public void setSecondRatio(int secondRatio) {
        this.secondRatio = secondRatio;
    }

    public int getThirdRatio() {
        return thirdRatio;
    }

    public void setThirdRatio(int thirdRatio) {
        this.thirdRatio = thirdRatio;
    }

    /**
     * These are declared after the accessors but are used by them like the fields above; as ints
     * they start at 0 when never set.
     */
    int firstRatio, secondRatio, thirdRatio;

    @Override
    public String toString() {
        return "BrowseRaffleEntity{" +
                "id=" + id +
                ", dailyLimitTime=" + dailyLimitTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", minSpend='" + minSpend + '\'' +
                ", discount='" + discount + '\'' +
                ", status=" + status +
                ", firstRatio=" + firstRatio +
                ", secondRatio=" + secondRatio +
                ", thirdRatio=" + thirdRatio +
                '}';
    }
}
