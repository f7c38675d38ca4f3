/*
 * Pairs a shop's permission record with a selected flag for the shop permission screen, and builds
 * that list by merging all shops with the account's saved permissions. getShopPermissionToShow
 * returns one entry per shop, in the order of shopEntities, each with a fresh ShopPermissionItem
 * holding the shop's name and id. A shop is selected when a saved item carries the same shop id,
 * and only then does it keep that item's default flag.
 */
package com.selretix.clothjxc.shopmanage;

import android.util.Log;

import com.selretix.clothjxc.bean.ShopEntity;
import com.selretix.clothjxc.bean.ShopPermissionItem;

import java.util.ArrayList;

public class ShopPermissionShow {
    ShopPermissionItem shopPermissionItem;
    /**
     * ShopPermissionAdapter reads this field directly through package access, not via the getter.
     */
    boolean is_select;

    public ShopPermissionItem getShopPermissionItem() {
        return shopPermissionItem;
    }

    public void setShopPermissionItem(ShopPermissionItem shopPermissionItem) {
        this.shopPermissionItem = shopPermissionItem;
    }

    public boolean isIs_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }

    /**
     * Scans the saved list once per shop, so the work grows with shops times items; shopEntities
     * must not be null because its size is logged first.
     */
    public static ArrayList<ShopPermissionShow> getShopPermissionToShow(ArrayList<ShopEntity> shopEntities, ArrayList<ShopPermissionItem> shopPermissionItems) {
        Log.d("TAG", "getShopPermissionToShow: " + shopPermissionItems);
        ArrayList<ShopPermissionShow> shopPermissionShows = new ArrayList<>();
        Log.d("TAG", "getShopPermissionToShow: " + shopEntities.size());
        // A null or empty permission list means nothing is granted, so every shop comes out
        // unselected; for example, three shops give three unchecked rows.
        if (shopPermissionItems == null || shopPermissionItems.size() == 0) {
            for (ShopEntity shopEntity : shopEntities) {
                ShopPermissionShow shopPermissionShow = new ShopPermissionShow();
                ShopPermissionItem shopPermissionItem = new ShopPermissionItem();
                shopPermissionItem.setShop_name(shopEntity.getShopName());
                shopPermissionItem.setShop_id(shopEntity.getShopId());
                shopPermissionShow.setShopPermissionItem(shopPermissionItem);
                shopPermissionShow.setIs_select(false);
                shopPermissionShows.add(shopPermissionShow);
            }
            // Without saved permissions the first shop becomes the default one
            if (!shopPermissionShows.isEmpty()) {
                shopPermissionShows.get(0).getShopPermissionItem().setDefault(true);
            }
        } else {
            // With saved items, a shop with id 7 and a saved default item for id 7 becomes a
            // selected default row, while a shop with no matching item becomes unselected and
            // non-default.
            for (ShopEntity shopEntity : shopEntities) {
                boolean has_permission = false;
                ShopPermissionItem temp_shopPermissionItem = null;
                for (ShopPermissionItem shopPermissionItem : shopPermissionItems) {
                    Log.d("TAG", "getShopPermissionToShow: " + shopPermissionItem);
                    // Matching uses equals on the shop id and stops at the first hit, so a second
                    // entry for the same shop is ignored.
                    if (shopEntity.getShopId().equals(shopPermissionItem.getShop_id())) {
                        temp_shopPermissionItem = shopPermissionItem;
                        has_permission = true;
                        break;
                    }
                }
                // This branch forces no default, so if no matched item is a default, no row is.
                if (has_permission) {
                    ShopPermissionShow shopPermissionShow = new ShopPermissionShow();
                    ShopPermissionItem shopPermissionItem = new ShopPermissionItem();
                    shopPermissionItem.setShop_name(shopEntity.getShopName());
                    shopPermissionItem.setShop_id(shopEntity.getShopId());
                    shopPermissionItem.setDefault(temp_shopPermissionItem.isDefault());
                    shopPermissionShow.setShopPermissionItem(shopPermissionItem);
                    shopPermissionShow.setIs_select(true);
                    shopPermissionShows.add(shopPermissionShow);
                } else {
                    ShopPermissionShow shopPermissionShow = new ShopPermissionShow();
                    ShopPermissionItem shopPermissionItem = new ShopPermissionItem();
                    shopPermissionItem.setShop_name(shopEntity.getShopName());
                    shopPermissionItem.setShop_id(shopEntity.getShopId());
                    shopPermissionItem.setDefault(false);
                    shopPermissionShow.setShopPermissionItem(shopPermissionItem);
                    shopPermissionShow.setIs_select(false);
                    shopPermissionShows.add(shopPermissionShow);
                }
            }
        }
        return shopPermissionShows;
    }

    @Override
    public String toString() {
        return "ShopPermissionShow{" +
                "shopPermissionItem=" + shopPermissionItem +
                ", is_select=" + is_select +
                '}';
    }
}
