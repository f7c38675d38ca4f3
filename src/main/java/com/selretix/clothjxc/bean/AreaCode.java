/*
 * Holds only a province code, which can be set here but not read back.
 */
package com.selretix.clothjxc.bean;

/**
 * Area codes of an address.
 */
public class AreaCode {
    private String provinceCode;

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }
}
