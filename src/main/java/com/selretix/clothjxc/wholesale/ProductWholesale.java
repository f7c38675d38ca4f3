/*
 * Turns sold items into wholesale rows, one per style, each holding a piece count, a unit price
 * and a total. Four static factories fill the rows. The first merges a list of ProductRetail lines
 * that share a style number. The other three build a single row from a style's details plus a list
 * of items, counting each item as one piece. Each time a factory adds an item it recomputes the
 * total as unit price times piece count, rather than adding up the items' own prices. sale_details
 * keeps the ProductRetail entries that went into the row.
 */
package com.selretix.clothjxc.wholesale;

import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.bean.ProductWithStyle;
import com.selretix.clothjxc.bean.StyleEntity;
import com.selretix.clothjxc.retail.ProductRetail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductWholesale {

    Long style_id;
    String product_name;
    String style_number;
    Integer sale_amount;
    BigDecimal sale_price;

    /**
     * The factories derive this as sale_price times sale_amount after every addition, so it goes
     * stale if either of those is changed through a setter.
     */
    BigDecimal total_sale_price;

    ArrayList<String> pictures;
    /**
     * Created with the object so the factories can add entries without a null check.
     */
    ArrayList<ProductRetail> sale_details = new ArrayList<>();

    /**
     * Merges retail lines by style number, keeping rows in order of first appearance, and searches
     * the rows built so far for each line. The first line with a given style number sets the row's
     * price, name, pictures and style id. Later matches only add their amount and their entry.
     * Example: line A (style X, price 10, amount 2) then B (style X, price 12, amount 3) gives one
     * row with amount 5 and total 10 × 5 = 50. An empty input gives an empty list.
     */
    public static List<ProductWholesale> getProductWholesaleByProductRetail(ArrayList<ProductRetail> productRetails) {
        List<ProductWholesale> productWholesales = new ArrayList<>();

        for (ProductRetail p : productRetails) {
            boolean isExistInWholesales = false;
            for (ProductWholesale p1 : productWholesales) {
                //如果有相同货号的产品
                if (p1.getStyle_number().equals(p.getStyle_number())) {
                    // Style numbers are unique among the rows, so the break loses no further
                    // match.
                    isExistInWholesales = true;
                    p1.getSale_details().add(p);
                    p1.setSale_amount(p1.getSale_amount() + p.getSaleAmount());
                    // Uses the row's stored price from its first line, not p's price.
                    p1.setTotal_sale_price(p1.getSale_price().multiply(BigDecimal.valueOf(p1.getSale_amount())));
                    break;
                }
            }

            //如果没有相同货号的产品
            if (!isExistInWholesales) {
                ProductWholesale productWholesale = new ProductWholesale();
                productWholesale.setPictures(p.getPictures());
                productWholesale.setSale_price(p.getSalePrice());
                productWholesale.setSale_amount(p.getSaleAmount());
                // A new row starts with this line's own amount, so its total is price × amount,
                // not price × 1.
                productWholesale.setTotal_sale_price(p.getSalePrice().multiply(BigDecimal.valueOf(p.getSaleAmount())));
                productWholesale.setProduct_name(p.getName());
                productWholesale.setStyle_number(p.getStyle_number());

                productWholesale.setStyle_id(p.getStyleId());

                productWholesale.getSale_details().add(p);
                productWholesales.add(productWholesale);
            }

        }
        return productWholesales;
    }

    /**
     * Builds one row from a list of styled products, taking style id, price, name and style number
     * from the first element; pictures are not set here. An empty list leaves amount 0, total 0
     * and a null price and name.
     */
    public static ProductWholesale getProductWholesaleByProductWithStyle(ArrayList<ProductWithStyle> productRetails) {

        ProductWholesale productWholesale = new ProductWholesale();
        productWholesale.setSale_amount(0);
        productWholesale.setTotal_sale_price(BigDecimal.valueOf(0));
        if (productRetails != null && productRetails.size() != 0) {

            productWholesale.setStyle_id(productRetails.get(0).getStyleId());
            productWholesale.setSale_price(productRetails.get(0).getSalePrice());
            productWholesale.setProduct_name(productRetails.get(0).getName());
            productWholesale.setStyle_number(productRetails.get(0).getStyle_number());
        }
        for (ProductWithStyle p : productRetails) {
            ProductRetail productRetail = new ProductRetail(p);
            productWholesale.getSale_details().add(productRetail);
            // Each element counts as one piece whatever amount it carries. Example: three elements
            // with the first priced 20 give amount 3 and total 60.
            productWholesale.setSale_amount(productWholesale.getSale_amount() + 1);
            productWholesale.setTotal_sale_price(productWholesale.getSale_price()
                    .multiply(BigDecimal.valueOf(productWholesale.getSale_amount())));
        }

        return productWholesale;
    }

    /**
     * Builds a row whose header fields come from the given style and whose pieces come from the
     * entities, one per entity, with pictures taken from the style's picture URLs.
     */
    public static ProductWholesale getProductWholesaleByProductWithStyle1(ProductWithStyle style,ArrayList<ProductEntity> productEntities) {

        ProductWholesale productWholesale = new ProductWholesale();
        productWholesale.setSale_amount(0);
        productWholesale.setTotal_sale_price(BigDecimal.valueOf(0));
        productWholesale.setPictures(style.getPictureUrls());
        if ( style!= null ) {

            productWholesale.setStyle_id(style.getStyleId());
            productWholesale.setSale_price(style.getSalePrice());
            productWholesale.setProduct_name(style.getName());
            productWholesale.setStyle_number(style.getStyle_number());
        }
        for (ProductEntity p : productEntities) {
            ProductRetail productRetail = new ProductRetail(p);
            productWholesale.getSale_details().add(productRetail);
            productWholesale.setSale_amount(productWholesale.getSale_amount() + 1);
            productWholesale.setTotal_sale_price(productWholesale.getSale_price()
                    .multiply(BigDecimal.valueOf(productWholesale.getSale_amount())));
        }
        productWholesale.setPictures(style.getPictureUrls());

        return productWholesale;
    }

    /**
     * Same as the overload above, but the header comes from a StyleEntity. Example: price 15 with
     * 4 entities gives amount 4 and total 60; an empty list gives amount 0 and total 0.
     */
    public static ProductWholesale getProductWholesaleByProductWithStyle1(StyleEntity styleEntity, ArrayList<ProductEntity> productEntities){
        ProductWholesale productWholesale = new ProductWholesale();
        productWholesale.setSale_amount(0);
        productWholesale.setTotal_sale_price(BigDecimal.valueOf(0));

        //style
        productWholesale.setPictures(styleEntity.getPictures());
        productWholesale.setStyle_id(styleEntity.getStyleId());
        productWholesale.setSale_price(styleEntity.getSalePrice());
        productWholesale.setProduct_name(styleEntity.getName());
        productWholesale.setStyle_number(styleEntity.getStyle_number());
        productWholesale.setPictures(styleEntity.getPictures());
        //product

        for (ProductEntity productEntity:productEntities ) {
            ProductRetail productRetail = new ProductRetail(productEntity);
            productWholesale.getSale_details().add(productRetail);
            // The running count is both the piece total and the multiplier for the price on the
            // next line.
            productWholesale.setSale_amount(productWholesale.getSale_amount() + 1);
            productWholesale.setTotal_sale_price(productWholesale.getSale_price()
                    .multiply(BigDecimal.valueOf(productWholesale.getSale_amount())));
        }

        return productWholesale;
    }


    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getStyle_number() {
        return style_number;
    }

    public void setStyle_number(String style_number) {
        this.style_number = style_number;
    }

    public Integer getSale_amount() {
        return sale_amount;
    }

    public void setSale_amount(Integer sale_amount) {
        this.sale_amount = sale_amount;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public void setSale_price(BigDecimal sale_price) {
        this.sale_price = sale_price;
    }

    public BigDecimal getTotal_sale_price() {
        return total_sale_price;
    }

    public void setTotal_sale_price(BigDecimal total_sale_price) {
        this.total_sale_price = total_sale_price;
    }

    /**
     * Returns the row's own list, so adding to it changes sale_details without updating
     * sale_amount or total_sale_price.
     */
    public ArrayList<ProductRetail> getSale_details() {
        return sale_details;
    }

    /**
     * Replacing the list leaves sale_amount and total_sale_price as they were.
     */
    public void setSale_details(ArrayList<ProductRetail> sale_details) {
        this.sale_details = sale_details;
    }

    public ArrayList<String> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<String> pictures) {
        this.pictures = pictures;
    }

    public Long getStyle_id() {
        return style_id;
    }

    public void setStyle_id(Long style_id) {
        this.style_id = style_id;
    }

    @Override
    public String toString() {
        return "ProductWholesale{" +
                "style_id=" + style_id +
                ", product_name='" + product_name + '\'' +
                ", style_number='" + style_number + '\'' +
                ", sale_amount=" + sale_amount +
                ", sale_price=" + sale_price +
                ", total_sale_price=" + total_sale_price +
                ", pictures=" + pictures +
                ", sale_details=" + sale_details +
                '}';
    }
}
