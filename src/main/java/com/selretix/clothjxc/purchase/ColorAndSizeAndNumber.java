/*
 * Groups purchase lines by color. Each instance is one color with its total quantity, a selection
 * flag for the color list and the per-size rows under it. The static getCASAN builders fold flat
 * product or purchase-detail lists into these groups in two passes: first they collect distinct
 * colors in order of first appearance, then they scan the whole input again for each color to fill
 * its size rows and total. Because equals compares only color, ArrayList.contains is what drops
 * duplicate colors.
 */
package com.selretix.clothjxc.purchase;

import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.bean.PurchaseDetailEntity;
import com.selretix.clothjxc.chooseproduct.PurchaseDetailEntityWithShop;
import com.selretix.clothjxc.wholesale.ColorAndSizeAndNumberWholesale;
import com.selretix.clothjxc.wholesale.SizeAndNumberWholesale;

import java.util.ArrayList;
import java.util.Objects;

public class ColorAndSizeAndNumber {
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

    public String color;

    public ArrayList<SizeAndNumber> getSizeAndNumbers() {
        return sizeAndNumbers;
    }

    public void setSizeAndNumbers(ArrayList<SizeAndNumber> sizeAndNumbers) {
        this.sizeAndNumbers = sizeAndNumbers;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public int number_this_color;
    /**
     * ChooseColorAdapter reads this field directly as well as through isIs_selected; the
     * constructors leave it false.
     */
    public boolean is_selected;
    public ArrayList<SizeAndNumber> sizeAndNumbers;

    public ColorAndSizeAndNumber(String color, int number_this_color) {
        this.color = color;
        this.number_this_color = number_this_color;
        sizeAndNumbers = new ArrayList<>();
    }

    /**
     * Leaves number_this_color at 0; the builders fill it in afterwards.
     */
    public ColorAndSizeAndNumber(String color) {
        this.color = color;
        sizeAndNumbers = new ArrayList<>();
    }


    /**
     * Two groups are equal when their color strings match, whatever their counts, selection or
     * size rows; a null color equals only another null color.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ColorAndSizeAndNumber that = (ColorAndSizeAndNumber) o;
        return Objects.equals(color, that.color);
    }

    @Override
    public String toString() {
        return "ColorAndSizeAndNumber{" +
                "color='" + color + '\'' +
                ", number_this_color=" + number_this_color +
                ", is_selected=" + is_selected +
                ", sizeAndNumbers=" + sizeAndNumbers +
                '}';
    }

    /**
     * Builds groups from single products, each counting as one piece: a color with three products
     * of sizes S, M, M gets number_this_color 3 and three rows S=1, M=1, M=1, which are not merged
     * by size. Each row is a SizeAndNumberWithShop carrying that product's shop id. Work grows
     * with colors times products.
     */
    public static ArrayList<ColorAndSizeAndNumber> getCASAN(ArrayList<ProductEntity> productEntityArrayList) {
        ArrayList<ColorAndSizeAndNumber> colorAndSizeAndNumbers = new ArrayList<>();
        for (ProductEntity item : productEntityArrayList) {
            ColorAndSizeAndNumber temp = new ColorAndSizeAndNumber(item.getColor());
            // This first pass only fixes which colors exist and their order; quantities are filled
            // in by the second loop.
            if (!colorAndSizeAndNumbers.contains(temp)) {
                colorAndSizeAndNumbers.add(temp);
            }
        }
        for (ColorAndSizeAndNumber item : colorAndSizeAndNumbers) {
            ArrayList<SizeAndNumber> sizeAndNumbers = new ArrayList<>();
            int number_this_color = 0;
            for (ProductEntity entity : productEntityArrayList) {
                // An input with a null color creates a group with a null color in the first pass,
                // and this call then throws NullPointerException; the same holds in every builder
                // below.
                if (item.getColor().equals(entity.getColor())) {
                    number_this_color++;
                    SizeAndNumberWithShop sizeAndNumber = new SizeAndNumberWithShop(entity.getBarCode(), entity.getSize(), 1);
                    sizeAndNumber.setShopId(entity.getShopId());
                    sizeAndNumbers.add(sizeAndNumber);
                }
            }
            item.setNumber_this_color(number_this_color);
            item.setSizeAndNumbers(sizeAndNumbers);
        }
        return colorAndSizeAndNumbers;
    }

    //商品详情转型须要的格式
    public static ArrayList<ColorAndSizeAndNumber> getCASAN2(ArrayList<PurchaseDetailEntity> shoppingCarEntities) {
        ArrayList<ColorAndSizeAndNumber> colorAndSizeAndNumbers = new ArrayList<>();
        for (PurchaseDetailEntity item : shoppingCarEntities) {
            ColorAndSizeAndNumber temp = new ColorAndSizeAndNumber(item.getColor());
            if (!colorAndSizeAndNumbers.contains(temp)) {
                colorAndSizeAndNumbers.add(temp);
            }
        }
        for (ColorAndSizeAndNumber item : colorAndSizeAndNumbers) {
            ArrayList<SizeAndNumber> sizeAndNumbers = new ArrayList<>();
            int number_this_color = 0;
            for (PurchaseDetailEntity entity : shoppingCarEntities) {
                if (item.getColor().equals(entity.getColor())) {
                    // Unlike getCASAN, quantities come from each line's purchase amount through
                    // intValue(): lines red/S 2 and red/M 3 give red a total of 5 with rows S=2
                    // and M=3. Rows are plain SizeAndNumber objects with no shop id.
                    number_this_color += entity.getPurchaseAmount().intValue();
                    SizeAndNumber sizeAndNumber = new SizeAndNumber(entity.getBarCode(), entity.getSize(), entity.getPurchaseAmount().intValue());
                    sizeAndNumbers.add(sizeAndNumber);
                }
            }
            item.setNumber_this_color(number_this_color);
            item.setSizeAndNumbers(sizeAndNumbers);
        }
        return colorAndSizeAndNumbers;
    }

    /**
     * Same folding as getCASAN2 but for lines that carry a shop, so each size row is a
     * SizeAndNumberWithShop holding that line's shop id; two lines with the same color and size
     * from different shops stay separate rows.
     */
    public static ArrayList<ColorAndSizeAndNumber> getCASAN4(ArrayList<PurchaseDetailEntityWithShop> shoppingCarEntities) {
        ArrayList<ColorAndSizeAndNumber> colorAndSizeAndNumbers = new ArrayList<>();
        for (PurchaseDetailEntityWithShop item : shoppingCarEntities) {
            ColorAndSizeAndNumber temp = new ColorAndSizeAndNumber(item.getColor());
            if (!colorAndSizeAndNumbers.contains(temp)) {
                colorAndSizeAndNumbers.add(temp);
            }
        }
        for (ColorAndSizeAndNumber item : colorAndSizeAndNumbers) {
            ArrayList<SizeAndNumber> sizeAndNumbers = new ArrayList<>();
            int number_this_color = 0;
            for (PurchaseDetailEntityWithShop entity : shoppingCarEntities) {
                if (item.getColor().equals(entity.getColor())) {
                    number_this_color += entity.getPurchaseAmount().intValue();
                    SizeAndNumberWithShop temp = new SizeAndNumberWithShop(entity.getBarCode(), entity.getSize(), entity.getPurchaseAmount().intValue());
                    temp.setShopId(entity.getShopId());
                    sizeAndNumbers.add(temp);
                }
            }
            item.setNumber_this_color(number_this_color);
            item.setSizeAndNumbers(sizeAndNumbers);
        }
        return colorAndSizeAndNumbers;
    }

    /**
     * Wholesale form of getCASAN2 that produces ColorAndSizeAndNumberWholesale groups with
     * SizeAndNumberWholesale rows; its duplicate check depends on that class's equals.
     */
    public static ArrayList<ColorAndSizeAndNumberWholesale> getCASAN3(ArrayList<PurchaseDetailEntity> shoppingCarEntities) {
        ArrayList<ColorAndSizeAndNumberWholesale> colorAndSizeAndNumbers = new ArrayList<>();
        for (PurchaseDetailEntity item : shoppingCarEntities) {
            ColorAndSizeAndNumberWholesale temp = new ColorAndSizeAndNumberWholesale(item.getColor());
            if (!colorAndSizeAndNumbers.contains(temp)) {
                colorAndSizeAndNumbers.add(temp);
            }
        }
        for (ColorAndSizeAndNumberWholesale item : colorAndSizeAndNumbers) {
            ArrayList<SizeAndNumberWholesale> sizeAndNumbers = new ArrayList<>();
            int number_this_color = 0;
            for (PurchaseDetailEntity entity : shoppingCarEntities) {
                if (item.getColor().equals(entity.getColor())) {
                    number_this_color += entity.getPurchaseAmount().intValue();
                    SizeAndNumberWholesale sizeAndNumber = new SizeAndNumberWholesale(entity.getBarCode(), entity.getSize(), entity.getPurchaseAmount().intValue());
                    sizeAndNumbers.add(sizeAndNumber);
                }
            }
            item.setNumber_this_color(number_this_color);
            item.setSizeAndNumbers(sizeAndNumbers);
        }
        return colorAndSizeAndNumbers;
    }

    /**
     * Copies the fields but shares the size-row list itself, so adding, removing or editing rows
     * through the copy changes the original too.
     */
    public ColorAndSizeAndNumber(ColorAndSizeAndNumber copy) {
        setIs_selected(copy.is_selected);
        setColor(copy.getColor());
        setNumber_this_color(copy.getNumber_this_color());
        setSizeAndNumbers(copy.getSizeAndNumbers());
    }
}
