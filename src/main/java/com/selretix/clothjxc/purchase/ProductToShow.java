/*
 * Holds one display entry for a style: a product name and one picture, given as a path string or
 * as an Android Uri, each set on its own.
 */
package com.selretix.clothjxc.purchase;

import android.net.Uri;

/*
商品图片展示时,需要展示款号的图片，如果一个款有多个不同的图片
，则选取一张用于展示
*/
public class ProductToShow {
    String picture;
    String product_name;
    Uri uri;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}
