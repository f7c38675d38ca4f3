/*
 * Holds the settings of one raffle owned by an account: its time window, three prize tiers each
 * with a ratio, per-day and overall limit counts, and a status. It is a plain mutable holder and
 * no method checks the values. Rules such as startTime coming before endTime, or how the ratios
 * relate, must therefore be kept by the code that fills it.
 */
package com.selretix.clothjxc.bean;

import java.sql.Timestamp;

public class RaffleEntity {
    private Long id;
    private Long accountId;
    private Timestamp startTime;
    private Timestamp endTime;
    private Timestamp createTime;
    /**
     * The three prize fields are Long values, one per tier. Each pairs with the ratio field of the
     * same tier below.
     */
    private Long firstPrize;
    private Long secondPrize;
    private Long thirdPrize;
    /**
     * Ratios are Integer and may be null. Nothing here requires the three to add up to any fixed
     * total.
     */
    private Integer firstPrizeRatio;
    private Integer secondPrizeRatio;
    private Integer thirdPrizeRatio;
    /**
     * dailyLimitTimes and totalLimitTimes are separate Integer caps. The class does not require
     * the daily cap to be at most the total.
     */
    private Integer dailyLimitTimes;
    private Integer totalLimitTimes;
    /**
     * This class defines no status values, so the meaning of each code lives with the code that
     * reads it.
     */
    private Integer status;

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

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Long getFirstPrize() {
        return firstPrize;
    }

    public void setFirstPrize(Long firstPrize) {
        this.firstPrize = firstPrize;
    }

    public Long getSecondPrize() {
        return secondPrize;
    }

    public void setSecondPrize(Long secondPrize) {
        this.secondPrize = secondPrize;
    }

    public Long getThirdPrize() {
        return thirdPrize;
    }

    public void setThirdPrize(Long thirdPrize) {
        this.thirdPrize = thirdPrize;
    }

    public Integer getFirstPrizeRatio() {
        return firstPrizeRatio;
    }

    public void setFirstPrizeRatio(Integer firstPrizeRatio) {
        this.firstPrizeRatio = firstPrizeRatio;
    }

    public Integer getSecondPrizeRatio() {
        return secondPrizeRatio;
    }

    public void setSecondPrizeRatio(Integer secondPrizeRatio) {
        this.secondPrizeRatio = secondPrizeRatio;
    }

    public Integer getThirdPrizeRatio() {
        return thirdPrizeRatio;
    }

    public void setThirdPrizeRatio(Integer thirdPrizeRatio) {
        this.thirdPrizeRatio = thirdPrizeRatio;
    }

    public Integer getDailyLimitTimes() {
        return dailyLimitTimes;
    }

    public void setDailyLimitTimes(Integer dailyLimitTimes) {
        this.dailyLimitTimes = dailyLimitTimes;
    }

    public Integer getTotalLimitTimes() {
        return totalLimitTimes;
    }

    public void setTotalLimitTimes(Integer totalLimitTimes) {
        this.totalLimitTimes = totalLimitTimes;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Includes all fourteen fields, so the output is a full snapshot of the raffle settings.
        return "RaffleEntity{" +
                "id=" + id +
                ", accountId=" + accountId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", createTime=" + createTime +
                ", firstPrize=" + firstPrize +
                ", secondPrize=" + secondPrize +
                ", thirdPrize=" + thirdPrize +
                ", firstPrizeRatio=" + firstPrizeRatio +
                ", secondPrizeRatio=" + secondPrizeRatio +
                ", thirdPrizeRatio=" + thirdPrizeRatio +
                ", dailyLimitTimes=" + dailyLimitTimes +
                ", totalLimitTimes=" + totalLimitTimes +
                ", status=" + status +
                '}';
    }
}
