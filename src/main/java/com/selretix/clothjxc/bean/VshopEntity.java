/*
 * Virtual shop record with editable name, category, remark and launch state. The id can only be
 * read, and the creation time can only be set.
 */
package com.selretix.clothjxc.bean;

import java.sql.Timestamp;

/**
 * A virtual shop of the mini program; launch 1 = online.
 */
public class VshopEntity {
    private Long id;
    private String name;
    private String category;
    private String remark;
    /**
     * Boxed, so launch may be null as well as 1 or some other value; compare with equals, or unbox
     * after a null check, because == on Integer compares identity.
     */
    private Integer launch;
    private Timestamp createTime;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getLaunch() {
        return launch;
    }

    public void setLaunch(Integer launch) {
        this.launch = launch;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
}
