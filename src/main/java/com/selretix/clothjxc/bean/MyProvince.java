/*
 * Mutable pair of code and name for one level of the address picker, filled in through setters.
 */
package com.selretix.clothjxc.bean;

/**
 * A province, city or district picked in the address picker: its code and name.
 */
public class MyProvince {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
