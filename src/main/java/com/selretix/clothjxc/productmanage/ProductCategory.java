/*
 * Holds one category pair and has getters only, so its fields can be set only by reflection, such
 * as JSON parsing.
 */
package com.selretix.clothjxc.productmanage;

/**
 * A first-level category and its second-level categories as a comma list.
 */
public class ProductCategory {
    private String firstCategory;
    private String secondCategory;

    public String getFirstCategory() {
        return firstCategory;
    }

    public String getSecondCategory() {
        return secondCategory;
    }
}
