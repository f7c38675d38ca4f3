/*
 * Model for one category row in the stock check category picker, holding a name, an item count and
 * a chosen flag that the picker's checkbox reflects.
 */
package com.selretix.clothjxc.stockCheck;

public class ChooseCategory {
    String category_name;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    Integer amount;
    boolean choice;
/**
 * Every category starts unchosen here; the no-arg constructor leaves amount null.
 */
public ChooseCategory(String category_name,Integer amount){
    this.category_name = category_name;
    this.amount = amount;
    this.choice = false;
}
public ChooseCategory(){

}

}
