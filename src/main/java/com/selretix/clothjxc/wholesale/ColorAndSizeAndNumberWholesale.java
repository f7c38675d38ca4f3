/*
 * Groups retail product lines into color entries. Each entry carries the summed sale amount and
 * one size entry per product of that color, with its stock and barcode. Entries compare equal by
 * color alone, which getCASAN relies on to keep one entry per color. The selected flag drives the
 * color chip's highlighting in the color adapter.
 */
package com.selretix.clothjxc.wholesale;

import com.selretix.clothjxc.retail.ProductRetail;

import java.util.ArrayList;
import java.util.Objects;

public class ColorAndSizeAndNumberWholesale {
    String color;
    int number_this_color;
    boolean is_selected;
    ArrayList<SizeAndNumberWholesale> sizeAndNumberWholesales;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getNumber_this_color() {
        return number_this_color;
    }

    public void setNumber_this_color(int number_this_color) {
        this.number_this_color = number_this_color;
    }

    public ArrayList<SizeAndNumberWholesale> getSizeAndNumbers() {
        return sizeAndNumberWholesales;
    }

    public void setSizeAndNumbers(ArrayList<SizeAndNumberWholesale> sizeAndNumberWholesales) {
        this.sizeAndNumberWholesales = sizeAndNumberWholesales;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public ColorAndSizeAndNumberWholesale(String color, int number_this_color) {
        this.color = color;
        this.number_this_color = number_this_color;
        this.sizeAndNumberWholesales = new ArrayList<>();
    }

    /**
     * The count starts at 0 and selection at false until they are set.
     */
    public ColorAndSizeAndNumberWholesale(String color) {
        this.color = color;
        this.sizeAndNumberWholesales = new ArrayList<>();
    }

    /**
     * Only color is compared; count, selection and sizes are ignored, so two entries for the same
     * color are equal even with different totals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ColorAndSizeAndNumberWholesale ColorAndSizeAndNumberWholesale = (ColorAndSizeAndNumberWholesale) o;

        return Objects.equals(color, ColorAndSizeAndNumberWholesale.color);
    }

    @Override
    public String toString() {
        return "ColorAndSizeAndNumber{" +
                "color='" + color + '\'' +
                ", number_this_color=" + number_this_color +
                ", is_selected=" + is_selected +
                ", sizeAndNumbers=" + sizeAndNumberWholesales +
                '}';
    }

    /**
     * 将商品列表按照颜色进行分类，同时附有尺码及其数量的列表
     */
    public static ArrayList<ColorAndSizeAndNumberWholesale> getCASAN(ArrayList<ProductRetail> listProduct) {
        ArrayList<ColorAndSizeAndNumberWholesale> colorAndSizeAndNumbers = new ArrayList<>();
        // The first pass collects distinct colors in order of first appearance; contains() uses
        // the color-only equals.
        for (ProductRetail product : listProduct
        ) {
            ColorAndSizeAndNumberWholesale colorItem = new ColorAndSizeAndNumberWholesale(product.getColor());
            if (!colorAndSizeAndNumbers.contains(colorItem)) colorAndSizeAndNumbers.add(colorItem);
        }
        //将每一个色项下的数量算出，同时将相应项添加在sizeAndNumbers里面
        for (ColorAndSizeAndNumberWholesale itemColor : colorAndSizeAndNumbers
        ) {
            ArrayList<SizeAndNumberWholesale> sizeAndNumberWholesales = new ArrayList<>();
            int amountEachColor = 0;
            // Each product matching the color adds its sale amount and becomes its own size entry,
            // so a size listed twice for one color gives two entries. Example: red/S 2, blue/M 1,
            // red/M 3 gives red with 5 (S 2, M 3), then blue with 1 (M 1).
            for (ProductRetail product : listProduct
            ) {
                if (itemColor.getColor().equals(product.getColor())) {
                    amountEachColor = amountEachColor + product.getSaleAmount();
                    SizeAndNumberWholesale sizeAndNumber = new SizeAndNumberWholesale(product.getSize(), product.getSaleAmount());
                    sizeAndNumber.setStock_amount(product.getStockAmount());
                    sizeAndNumberWholesales.add(sizeAndNumber);
                    sizeAndNumber.setBarcode(product.getBarCode());
                }
            }
            itemColor.setNumber_this_color(amountEachColor);
            itemColor.setSizeAndNumbers(sizeAndNumberWholesales);
        }

        return colorAndSizeAndNumbers;
    }


    /**
     * Copies color, count and selection, but the size list is the same ArrayList object, so edits
     * to sizes show through both entries.
     */
    public ColorAndSizeAndNumberWholesale(ColorAndSizeAndNumberWholesale colorAndSizeAndNumber) {
        this.setIs_selected(colorAndSizeAndNumber.is_selected);
        this.setColor(colorAndSizeAndNumber.getColor());
        this.setNumber_this_color(colorAndSizeAndNumber.getNumber_this_color());
        this.setSizeAndNumbers(colorAndSizeAndNumber.getSizeAndNumbers());
    }
}
