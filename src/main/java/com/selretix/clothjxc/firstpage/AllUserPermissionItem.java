/*
 * Keeps one account's profile fields and builds a menu tree of permission entries from the grants
 * passed to setUserPermissionItems. That method keeps only grants whose feature entity matches and
 * is enabled. It maps each grant id through a fixed switch to a UserPermissionItem carrying an id,
 * a parent id, a display name, an activity class name string and a drawable, and stores the result
 * in all_userPermissionItems. The lookups then read that one shared list. getUserPermissionIem
 * lists the children of a level, getParentPermissionItem lists the siblings of an entry, and
 * getUserPermissionItem returns a single stored entry. Lookups return only an empty list or a lone
 * back entry until setUserPermissionItems has run on the instance that getInstance returns.
 */
package com.selretix.clothjxc.firstpage;

import android.util.Log;

import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.PermissionItemEntity;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.UserInfo;
import com.selretix.clothjxc.utils.MySharePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Nothing in this class fills the profile fields from storage itself. Callers obtain a filled
 * instance through getInstance, which delegates to MySharePreference, and then read it through the
 * plain getters below.
 */
public class AllUserPermissionItem {
    /**
     * Log tag shared by the Log.d calls in the lookups and in setUserPermissionItems.
     */
    private static final String TAG = "AllUserPermissionItem" ;
    public static AllUserPermissionItem allUserPermissionItem ;
    String account_id;
    String user_id ;
    String account_name;
    String account_phone;
    String user_name;
    String user_phone;
    int account_type;
    int user_type;
    int user_sequence;
    int has_daily_sale_statistics_permission ;
    int cost_permission ;
    int changeSalePrice ;
    String provinceCode ;
    String cityCode ;
    String districtCode ;
    int runType ;
    String address ;
    String profitRate ;
    String QRWechat ;
    /**
     * Held by reference: setShopPermissionItems stores the list it is given, and
     * getShopPermissionItems hands that same list back.
     */
    ArrayList<ShopPermissionItem> shopPermissionItems ;
    /**
     * Held by reference in the same way as shopPermissionItems, through setUserInfos and
     * getUserInfos.
     */
    ArrayList<UserInfo> userInfos ;
    /**
     * Starts as an empty list, not null, so the lookups can iterate before any grants are applied.
     * setUserPermissionItems replaces the whole list rather than editing it in place.
     */
    ArrayList<UserPermissionItem> all_userPermissionItems = new ArrayList<>();


    /**
     * Every call goes through MySharePreference.getAllPermission. This class keeps no cached
     * result, so whether two calls give the same object depends entirely on that helper.
     */
    public static AllUserPermissionItem getInstance(){
        return MySharePreference.getAllPermission();

    }

    /**
     * Returns the stored list itself, not a copy. Adding or removing through the result changes
     * what every later lookup on this instance sees.
     */
    public List<UserPermissionItem> getAllUserPermissionItem(){
        return all_userPermissionItems ;
    }

    /**
     * Returns the entries one level below id, plus a back entry when id is not the root level 0.
     * Example: with grants 1, 11 and 12 applied, id = 1 matches 11 and 12, because both were built
     * with 1 in the third argument, and then adds the back entry, giving three entries. id = 0
     * gives entry 1 alone, with no back entry.
     */
    public List<UserPermissionItem> getUserPermissionIem(int id){
        Log.d(TAG, "getUserPermissionIem: " + id);
        // A new list is built on every call, so sorting it and adding the back entry never touch
        // all_userPermissionItems.
        List<UserPermissionItem> userPermissionItems = new ArrayList<>();

        // Matches on getParentId only, so an id with no children, such as a leaf like 11, leaves
        // this list empty. The result then holds only the back entry.
        for (UserPermissionItem userPermissionItem : all_userPermissionItems){
            if (userPermissionItem.getParentId() == id){
                // Each match is wrapped in a new UserPermissionItem built from the stored one. The
                // returned objects are therefore not the instances held in
                // all_userPermissionItems.
                userPermissionItems.add(new UserPermissionItem(userPermissionItem));
            }
        }
        // Level 0 is the top of the tree, as cases 1 to 9 in setUserPermissionItems pass 0 in that
        // position, so only deeper levels get a back entry.
        if (id != 0 ) {
            // Extra entry that is never stored in all_userPermissionItems. It is built with -1
            // first, 10000 second and the current level id third, beside a fixed label and the
            // return icon. 10000 is above every id that setUserPermissionItems can create, the
            // largest being 453.
            userPermissionItems.add(new UserPermissionItem(-1,10000,id,
                    "返回上级","",R.drawable.ic_baseline_keyboard_return_24));
        }

        // Collections.sort needs UserPermissionItem to be Comparable, so the final order,
        // including where the back entry lands, follows that type's compareTo.
        Collections.sort(userPermissionItems);
        return userPermissionItems ;
    }

    /**
     * Returns every entry that shares a parent with the entry whose id is given, including that
     * entry itself, plus a back entry unless that shared parent is 0. Example: id 341 finds entry
     * 341 with parent 34 and collects the granted 341 to 344. Because 34 is not 0, it adds a back
     * entry carrying 34.
     */
    public List<UserPermissionItem> getParentPermissionItem(int id){
        Log.d(TAG, "getUserPermissionIem: " + id);
        List<UserPermissionItem> userPermissionItems = new ArrayList<>();
        // Stays null when no stored entry has the given id. The second loop then dereferences it,
        // so id must belong to all_userPermissionItems. The back entry's 10000 is never stored and
        // does not qualify.
        UserPermissionItem userPermissionItem1 = null ;
        for (UserPermissionItem userPermissionItem : all_userPermissionItems){
            // Stops at the first entry with this id. If duplicate ids were present, only the first
            // one's parent would decide the sibling set.
            if (userPermissionItem.getId() == id){
                userPermissionItem1 = userPermissionItem ;
                break ;
            }
        }

        // The entry found above has its own parent id, so it always matches here and the list
        // cannot be empty. That guarantee is what makes get(0) below valid.
        for (UserPermissionItem userPermissionItem : all_userPermissionItems){
            if (userPermissionItem.getParentId() == userPermissionItem1.getParentId()){
                userPermissionItems.add(new UserPermissionItem(userPermissionItem));
            }
        }
        // All collected entries share one parent id, so reading it from index 0 gives the level
        // these siblings sit on. A second call with that entry's id, such as 34, climbs one more
        // level: it finds entry 34 with parent 3 and returns the children of 3.
        if (userPermissionItems.get(0).getParentId() != 0 ) {
            userPermissionItems.add(new UserPermissionItem(-1,10000, userPermissionItems.get(0).getParentId(),
                    "返回上级","",R.drawable.ic_baseline_keyboard_return_24));
        }

        // Sorted the same way as getUserPermissionIem, so both views list their entries in one
        // order.
        Collections.sort(userPermissionItems);
        return userPermissionItems ;
    }

    /**
     * Unlike the two list lookups, this returns the stored instance itself, so changes made to it
     * show up in later lookups. It returns null when no entry has the id, including the back
     * entry's 10000.
     */
    public UserPermissionItem getUserPermissionItem(int id){
        List<UserPermissionItem> userPermissionItemList = getAllUserPermissionItem();
        for (UserPermissionItem userPermissionItem : userPermissionItemList){
            if (userPermissionItem.getId() == id)
                return userPermissionItem ;
        }
        return null ;
    }




    /**
     * Rebuilds the whole entry list from two inputs. An entry is made for a grant only when some
     * entity in permissionItemEntites has the same id with feature status 1, and the grant itself
     * reports hasPermission. The list follows the order of permissionItems; the lookups sort their
     * own results later.
     */
    public void setUserPermissionItems(ArrayList<PermissionItem> permissionItems,
                                       ArrayList<PermissionItemEntity> permissionItemEntites) {
        // Read once, before the loops, because only cases 52 and 53 use it, for labels built from
        // the "size" and "color" keys.
        Map<String,String> attrs = MySharePreference.getAttr();
        // Built locally and assigned to the field only at the end, so the old entries stay in
        // place while the loops run.
        ArrayList<UserPermissionItem> userPermissionItemList = new ArrayList<>();

        // Nested loops compare every grant with every entity, so the work grows as the product of
        // the two list sizes. An empty list on either side leaves the result empty.
        for (PermissionItem permissionItem : permissionItems){
            for (PermissionItemEntity permissionItemEntity : permissionItemEntites) {
                // getId() is called on a reference and is compared with equals, so an entity whose
                // id is null makes this call throw. Only an entity with feature status exactly 1
                // lets the grant through.
                if (permissionItemEntity.getId().equals(permissionItem.getPermission_item_id())
                        && permissionItemEntity.getFeatureStatus() == 1)
                if (permissionItem.isHasPermission()) {
                    // Any grant id without a case here, such as 10, 13 or 23, is passed over
                    // silently and yields no entry.
                    switch (permissionItem.getPermission_item_id()) {
                        // Cases 1 to 9 build the top level: each passes 0 in third place and 1 in
                        // first place, with an empty class string. The lookups treat 0 as the
                        // root, so these are what getUserPermissionIem(0) returns.
                        case 1:
                            UserPermissionItem userPermissionItem1 = new UserPermissionItem(1, 1, 0,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_purchase);
                            // contains relies on UserPermissionItem.equals. This check stops a
                            // second entry with the same data when several entities match one
                            // grant, or when one grant id appears twice in permissionItems.
                            if (!userPermissionItemList.contains(userPermissionItem1)){
                                userPermissionItemList.add(userPermissionItem1);
                            }

                            break;
                        case 2:
                            UserPermissionItem userPermissionItem2 = new UserPermissionItem(1, 2, 0,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_delivery);
                            if (!userPermissionItemList.contains(userPermissionItem2)){
                                userPermissionItemList.add(userPermissionItem2);
                            }
                            break;
                        case 3:
                            UserPermissionItem userPermissionItem3 = new UserPermissionItem(1, 3, 0,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_goods);
                            if (!userPermissionItemList.contains(userPermissionItem3)){
                                userPermissionItemList.add(userPermissionItem3);
                            }
                            break;
                        case 4:
                            UserPermissionItem userPermissionItem4 = new UserPermissionItem(1, 4, 0,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_stock);
                            if (!userPermissionItemList.contains(userPermissionItem4)){
                                userPermissionItemList.add(userPermissionItem4);
                            }
                            break;
                        case 5:
                            UserPermissionItem userPermissionItem5 = new UserPermissionItem(1, 5, 0,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_goods_manage);
                            if (!userPermissionItemList.contains(userPermissionItem5)){
                                userPermissionItemList.add(userPermissionItem5);
                            }
                            break;
                        case 6:
                            UserPermissionItem userPermissionItem6 = new UserPermissionItem(1, 6, 0,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_shop_manage);
                            if (!userPermissionItemList.contains(userPermissionItem6)){
                                userPermissionItemList.add(userPermissionItem6);
                            }
                            break;
                        case 7:
                            UserPermissionItem userPermissionItem7 = new UserPermissionItem(1, 7, 0,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_pie_chart_24);
                            if (!userPermissionItemList.contains(userPermissionItem7)){
                                userPermissionItemList.add(userPermissionItem7);
                            }
                            break;
                        case 8:
                            UserPermissionItem userPermissionItem8 = new UserPermissionItem(1, 8, 0,
                                    permissionItemEntity.getName(), "", R.drawable.miniprogram);
                            if (!userPermissionItemList.contains(userPermissionItem8)){
                                userPermissionItemList.add(userPermissionItem8);
                            }
                            break;
                        case 9:
                            UserPermissionItem userPermissionItem9 = new UserPermissionItem(1, 9, 0,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_people_24);
                            if (!userPermissionItemList.contains(userPermissionItem9)){
                                userPermissionItemList.add(userPermissionItem9);
                            }
                            break;
                        // Cases 11 to 17 pass 1 in third place, so they form the children of entry
                        // 1 and appear when getUserPermissionIem(1) is called.
                        case 11:
                            UserPermissionItem userPermissionItem11 = new UserPermissionItem(2, 11, 1,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.PurchaseOrderCreateActivity",
                                    R.drawable.ic_baseline_add_24);
                            if (!userPermissionItemList.contains(userPermissionItem11)){
                                userPermissionItemList.add(userPermissionItem11);
                            }
                            break;
                        case 12:
                            UserPermissionItem userPermissionItem12 = new UserPermissionItem(2, 12, 1,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowsePurchaseOrderActivity",
                                    R.drawable.ic_baseline_draft_24);
                            if (!userPermissionItemList.contains(userPermissionItem12)){
                                userPermissionItemList.add(userPermissionItem12);
                            }
                            break;
                        // Uses the same class name string as case 12. The two entries differ only
                        // in id, name and icon, so anything that opens them can tell them apart
                        // only by those values.
                        case 14:
                            UserPermissionItem userPermissionItem14 = new UserPermissionItem(2, 14, 1,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowsePurchaseOrderActivity",
                                    R.drawable.ic_baseline_done_all_24);
                            if (!userPermissionItemList.contains(userPermissionItem14)){
                                userPermissionItemList.add(userPermissionItem14);
                            }
                            break;
                        case 15:
                            UserPermissionItem userPermissionItem15 = new UserPermissionItem(2, 15, 1,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.CreatePurchaseOrderBySupplierActivity",
                                    R.drawable.ic_baseline_cloud_download_24);
                            if (!userPermissionItemList.contains(userPermissionItem15)){
                                userPermissionItemList.add(userPermissionItem15);
                            }
                            break;
                        case 16:
                            UserPermissionItem userPermissionItem16 = new UserPermissionItem(2, 16, 1,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.PurchaseFromSupActivity",
                                    R.drawable.ic_baseline_search_24);
                            if (!userPermissionItemList.contains(userPermissionItem16)){
                                userPermissionItemList.add(userPermissionItem16);
                            }
                            break;
                        case 17:
                            UserPermissionItem userPermissionItem17 = new UserPermissionItem(2, 17, 1,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.ChooseGoodsLstActivity",
                                    R.drawable.ic_baseline_view_list_24);
                            if (!userPermissionItemList.contains(userPermissionItem17)){
                                userPermissionItemList.add(userPermissionItem17);
                            }
                            break;
                        // Cases 21, 22 and 24 hang under entry 2. Cases 22 and 24 repeat one class
                        // name string, just as cases 12 and 14 do.
                        case 21:
                            UserPermissionItem userPermissionItem21 = new UserPermissionItem(2, 21, 2,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.WholesaleActivity", R.drawable.ic_baseline_add_24);
                            if (!userPermissionItemList.contains(userPermissionItem21)){
                                userPermissionItemList.add(userPermissionItem21);
                            }
                            break;
                        case 22:
                            UserPermissionItem userPermissionItem22 = new UserPermissionItem(2, 22, 2,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowseWholesaleOrderActivity",
                                    R.drawable.ic_baseline_draft_24);
                            if (!userPermissionItemList.contains(userPermissionItem22)){
                                userPermissionItemList.add(userPermissionItem22);
                            }
                            break;
                        case 24:
                            UserPermissionItem userPermissionItem24 = new UserPermissionItem(2, 24, 2,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowseWholesaleOrderActivity",
                                    R.drawable.ic_baseline_done_all_24);
                            if (!userPermissionItemList.contains(userPermissionItem24)){
                                userPermissionItemList.add(userPermissionItem24);
                            }
                            break;
                        // Cases 31 to 34 hang under entry 3. Cases 32 and 33 share one class name
                        // string and differ in id, name and icon.
                        case 31:
                            UserPermissionItem userPermissionItem31 = new UserPermissionItem(2, 31, 3,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.RetailActivity", R.drawable.ic_baseline_add_24);
                            if (!userPermissionItemList.contains(userPermissionItem31)){
                                userPermissionItemList.add(userPermissionItem31);
                            }
                            break;
                        case 32:
                            UserPermissionItem userPermissionItem32 = new UserPermissionItem(2, 32, 3,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowseRetailOrderActivity",
                                    R.drawable.ic_baseline_pause_circle_outline_24);
                            if (!userPermissionItemList.contains(userPermissionItem32)){
                                userPermissionItemList.add(userPermissionItem32);
                            }
                            break;
                        case 33:
                            // The local name does not follow the case number here or in case 34.
                            // Only the arguments decide the entry, and this one has id 33 and
                            // parent 3.
                            UserPermissionItem userPermissionItem34 = new UserPermissionItem(2, 33, 3,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowseRetailOrderActivity",
                                    R.drawable.ic_baseline_done_all_24);
                            if (!userPermissionItemList.contains(userPermissionItem34)){
                                userPermissionItemList.add(userPermissionItem34);
                            }
                            break;
                        case 34:
                            // Built with 1 in first place and an empty class string like the
                            // top-level entries, but its parent is 3. It is a middle level whose
                            // own children are cases 341 to 344.
                            UserPermissionItem userPermissionItem35 = new UserPermissionItem(1, 34, 3,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_stock_check);
                            if (!userPermissionItemList.contains(userPermissionItem35)){
                                userPermissionItemList.add(userPermissionItem35);
                            }
                            break;
                        // Cases 341 to 344 carry 34 in third place, so they show up under
                        // getUserPermissionIem(34). Cases 342, 343 and 344 share one class name
                        // string.
                        case 341:
                            UserPermissionItem userPermissionItem341 = new UserPermissionItem(2, 341, 34,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.CreateStockCheckActivity",
                                    R.drawable.ic_baseline_add_24);
                            if (!userPermissionItemList.contains(userPermissionItem341)){
                                userPermissionItemList.add(userPermissionItem341);
                            }
                            break;
                        case 342:
                            UserPermissionItem userPermissionItem342 = new UserPermissionItem(2, 342, 34,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowseCheckOrderActivity",
                                    R.drawable.ic_baseline_draft_24);
                            if (!userPermissionItemList.contains(userPermissionItem342)){
                                userPermissionItemList.add(userPermissionItem342);
                            }
                            break;
                        case 343:
                            UserPermissionItem userPermissionItem343 = new UserPermissionItem(2, 343, 34,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowseCheckOrderActivity",
                                    R.drawable.ic_baseline_done_24);
                            if (!userPermissionItemList.contains(userPermissionItem343)){
                                userPermissionItemList.add(userPermissionItem343);
                            }
                            break;
                        case 344:
                            UserPermissionItem userPermissionItem344 = new UserPermissionItem(2, 344, 34,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowseCheckOrderActivity",
                                    R.drawable.ic_baseline_done_all_24);
                            if (!userPermissionItemList.contains(userPermissionItem344)){
                                userPermissionItemList.add(userPermissionItem344);
                            }
                            break;
                        // Cases 41 to 45 hang under entry 4. Cases 43, 44 and 45 are again middle
                        // levels built with 1 in first place, each with a block of three-digit
                        // children below it.
                        case 41:
                            UserPermissionItem userPermissionItem41 = new UserPermissionItem(2, 41, 4,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.StockStatisticsActivity",
                                    R.drawable.ic_baseline_stock_query);
                            if (!userPermissionItemList.contains(userPermissionItem41)){
                                userPermissionItemList.add(userPermissionItem41);
                            }
                            break;
                        // Built with 2 in first place but an empty class string, unlike most
                        // entries that start with 2.
                        case 42:
                            UserPermissionItem userPermissionItem42 = new UserPermissionItem(2, 42, 4,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_stock_overstock_24);
                            if (!userPermissionItemList.contains(userPermissionItem42)){
                                userPermissionItemList.add(userPermissionItem42);
                            }
                            break;
                        case 43:
                            UserPermissionItem userPermissionItem43 = new UserPermissionItem(1, 43, 4,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_stock_check);
                            if (!userPermissionItemList.contains(userPermissionItem43)){
                                userPermissionItemList.add(userPermissionItem43);
                            }
                            break;
                        // Cases 431 to 434 sit under 43 and reuse the class name strings of cases
                        // 341 to 344 under a different parent. The same screens are therefore
                        // reachable from two branches of the tree.
                        case 431:
                            UserPermissionItem userPermissionItem431 = new UserPermissionItem(2, 431, 43,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.CreateStockCheckActivity",
                                    R.drawable.ic_baseline_add_24);
                            if (!userPermissionItemList.contains(userPermissionItem431)){
                                userPermissionItemList.add(userPermissionItem431);
                            }
                            break;
                        case 432:
                            UserPermissionItem userPermissionItem432 = new UserPermissionItem(2, 432, 43,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowseCheckOrderActivity",
                                    R.drawable.ic_baseline_draft_24);
                            if (!userPermissionItemList.contains(userPermissionItem432)){
                                userPermissionItemList.add(userPermissionItem432);
                            }
                            break;
                        case 433:
                            UserPermissionItem userPermissionItem433 = new UserPermissionItem(2, 433, 43,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowseCheckOrderActivity",
                                    R.drawable.ic_baseline_done_24);
                            if (!userPermissionItemList.contains(userPermissionItem433)){
                                userPermissionItemList.add(userPermissionItem433);
                            }
                            break;
                        case 434:
                            UserPermissionItem userPermissionItem434 = new UserPermissionItem(2, 434, 43,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowseCheckOrderActivity",
                                    R.drawable.ic_baseline_done_all_24);
                            if (!userPermissionItemList.contains(userPermissionItem434)){
                                userPermissionItemList.add(userPermissionItem434);
                            }
                            break;
                        case 44:
                            UserPermissionItem userPermissionItem44 = new UserPermissionItem(1, 44, 4,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_stock_transfer);
                            if (!userPermissionItemList.contains(userPermissionItem44)){
                                userPermissionItemList.add(userPermissionItem44);
                            }
                            break;
                        // Cases 441 to 444 sit under 44 and all have an empty class string.
                        case 441:
                            UserPermissionItem userPermissionItem441 = new UserPermissionItem(2, 441, 44,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_stock_transfer);
                            if (!userPermissionItemList.contains(userPermissionItem441)){
                                userPermissionItemList.add(userPermissionItem441);
                            }
                            break;
                        case 442:
                            UserPermissionItem userPermissionItem442 = new UserPermissionItem(2, 442, 44,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_draft_24);
                            if (!userPermissionItemList.contains(userPermissionItem442)){
                                userPermissionItemList.add(userPermissionItem442);
                            }
                            break;
                        case 443:
                            UserPermissionItem userPermissionItem443 = new UserPermissionItem(2, 443, 44,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_done_24);
                            if (!userPermissionItemList.contains(userPermissionItem443)){
                                userPermissionItemList.add(userPermissionItem443);
                            }
                            break;
                        case 444:
                            UserPermissionItem userPermissionItem444 = new UserPermissionItem(2, 444, 44,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_done_all_24);
                            if (!userPermissionItemList.contains(userPermissionItem444)){
                                userPermissionItemList.add(userPermissionItem444);
                            }
                            break;
                        case 45:
                            UserPermissionItem userPermissionItem45 = new UserPermissionItem(1, 45, 4,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_stock_adjust_24);
                            if (!userPermissionItemList.contains(userPermissionItem45)){
                                userPermissionItemList.add(userPermissionItem45);
                            }
                            break;
                        // Cases 451 to 453 sit under 45. Cases 452 and 453 share a class name
                        // string.
                        case 451:
                            UserPermissionItem userPermissionItem451 = new UserPermissionItem(2, 451, 45,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.StockAdjustActivity", R.drawable.ic_baseline_add_24);
                            if (!userPermissionItemList.contains(userPermissionItem451)){
                                userPermissionItemList.add(userPermissionItem451);
                            }
                            break;
                        case 452:
                            UserPermissionItem userPermissionItem452 = new UserPermissionItem(2, 452, 45,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowseAdjustOrderActivity",
                                    R.drawable.ic_baseline_draft_24);
                            if (!userPermissionItemList.contains(userPermissionItem452)){
                                userPermissionItemList.add(userPermissionItem452);
                            }
                            break;
                        case 453:
                            UserPermissionItem userPermissionItem453 = new UserPermissionItem(2, 453, 45,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.BrowseAdjustOrderActivity",
                                    R.drawable.ic_baseline_done_all_24);
                            if (!userPermissionItemList.contains(userPermissionItem453)){
                                userPermissionItemList.add(userPermissionItem453);
                            }
                            break;
                        // Cases 51 to 53 all carry the same class name string and differ in id,
                        // label and icon.
                        case 51:
                            UserPermissionItem userPermissionItem51 = new UserPermissionItem(2, 51, 5,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.SizeManageActivity",
                                    R.drawable.ic_baseline_category_24);
                            if (!userPermissionItemList.contains(userPermissionItem51)){
                                userPermissionItemList.add(userPermissionItem51);
                            }
                            break;
                        case 52:
                            // The label comes from the stored attribute map plus a fixed suffix,
                            // not from the entity name. If the "size" key is absent, get returns
                            // null and string concatenation puts the text "null" in front of the
                            // suffix.
                            UserPermissionItem userPermissionItem52 = new UserPermissionItem(2, 52, 5,
                                    attrs.get("size") + "管理", "com.selretix.clothjxc.SizeManageActivity",
                                    R.drawable.ic_baseline_format_size_24);
                            if (!userPermissionItemList.contains(userPermissionItem52)){
                                userPermissionItemList.add(userPermissionItem52);
                            }
                            break;
                        case 53:
                            // Built like case 52 but keyed on "color", with the same result when
                            // the key is absent.
                            UserPermissionItem userPermissionItem53 = new UserPermissionItem(2, 53, 5,
                                    attrs.get("color") + "管理", "com.selretix.clothjxc.SizeManageActivity",
                                    R.drawable.ic_baseline_color_lens_24);
                            if (!userPermissionItemList.contains(userPermissionItem53)) {
                                userPermissionItemList.add(userPermissionItem53);
                            }
                            break;
                        case 54:
                            UserPermissionItem userPermissionItem54 = new UserPermissionItem(2, 54, 5,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.ProductManageActivity",
                                    R.drawable.ic_baseline_goods_manage);
                            if (!userPermissionItemList.contains(userPermissionItem54)) {
                                userPermissionItemList.add(userPermissionItem54);
                            }
                            break;
                        case 55:
                            UserPermissionItem userPermissionItem55 = new UserPermissionItem(2, 55, 5,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.ChangeAttrActivity",
                                    R.drawable.ic_baseline_miscellaneous_services_24);
                            if (!userPermissionItemList.contains(userPermissionItem55)) {
                                userPermissionItemList.add(userPermissionItem55);
                            }
                            break;

                        // Cases 61 to 65 hang under entry 6. Case 64 has an empty class string.
                        case 61:
                            UserPermissionItem userPermissionItem61 = new UserPermissionItem(2, 61, 6,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.ShopManageActivity",
                                    R.drawable.ic_baseline_shop_manage);
                            if (!userPermissionItemList.contains(userPermissionItem61)) {
                                userPermissionItemList.add(userPermissionItem61);
                            }
                            break;
                        case 62:
                            UserPermissionItem userPermissionItem62 = new UserPermissionItem(2, 62, 6,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.EmployeeManageActivity", R.drawable.ic_baseline_person_add_24);
                            if (!userPermissionItemList.contains(userPermissionItem62)) {
                                userPermissionItemList.add(userPermissionItem62);
                            }
                            break;
                        case 63:
                            UserPermissionItem userPermissionItem63 = new UserPermissionItem(2, 63, 6,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.RoleManageActivity",
                                    R.drawable.ic_baseline_people_alt_24);
                            if (!userPermissionItemList.contains(userPermissionItem63)) {
                                userPermissionItemList.add(userPermissionItem63);
                            }
                            break;
                        case 64:
                            UserPermissionItem userPermissionItem64 = new UserPermissionItem(2, 64, 6,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_print_24);
                            if (!userPermissionItemList.contains(userPermissionItem64)) {
                                userPermissionItemList.add(userPermissionItem64);
                            }
                            break;
                        case 65:
                            UserPermissionItem userPermissionItem65 = new UserPermissionItem(2, 65, 6,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.InviteMoneyActivity",
                                    R.drawable.invite_money);
                            if (!userPermissionItemList.contains(userPermissionItem65)) {
                                userPermissionItemList.add(userPermissionItem65);
                            }
                            break;
                        // Cases 71 to 74 hang under entry 7. Case 74 has an empty class string.
                        case 71:
                            UserPermissionItem userPermissionItem71 = new UserPermissionItem(2, 71, 7,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.SaleStatisticsActivity",
                                    R.drawable.ic_baseline_statistics_sell);
                            if (!userPermissionItemList.contains(userPermissionItem71)){
                                userPermissionItemList.add(userPermissionItem71);
                            }
                            break;
                        case 72:
                            UserPermissionItem userPermissionItem72 = new UserPermissionItem(2, 72, 7,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.ProfitStatisticsActivity",
                                    R.drawable.ic_baseline_statistics_profit);
                            if (!userPermissionItemList.contains(userPermissionItem72)){
                                userPermissionItemList.add(userPermissionItem72);
                            }
                            break;
                        case 73:
                            UserPermissionItem userPermissionItem73 = new UserPermissionItem(2, 73, 7,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.PurchaseStatisticsActivity",
                                    R.drawable.ic_baseline_purchase);
                            if (!userPermissionItemList.contains(userPermissionItem73)){
                                userPermissionItemList.add(userPermissionItem73);
                            }
                            break;
                        case 74:
                            UserPermissionItem userPermissionItem74 = new UserPermissionItem(2, 74, 7,
                                    permissionItemEntity.getName(), "", R.drawable.ic_baseline_transform_24);
                            if (!userPermissionItemList.contains(userPermissionItem74)){
                                userPermissionItemList.add(userPermissionItem74);
                            }
                            break;
                        // Cases 81 to 88 hang under entry 8. Cases 82 and 83 share one class name
                        // string and differ only in id, name and icon.
                        case 81:
                            UserPermissionItem userPermissionItem81 = new UserPermissionItem(2, 81, 8,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.MiniProgramHomeActivity", R.drawable.miniprogram);
                            if (!userPermissionItemList.contains(userPermissionItem81)){
                                userPermissionItemList.add(userPermissionItem81);
                            }
                            break;
                        case 82:
                            UserPermissionItem userPermissionItem82 = new UserPermissionItem(2, 82, 8,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.ProductMiniProgLaunchActivity", R.drawable.online);
                            if (!userPermissionItemList.contains(userPermissionItem82)){
                                userPermissionItemList.add(userPermissionItem82);
                            }
                            break;
                        case 83:
                            UserPermissionItem userPermissionItem83 = new UserPermissionItem(2, 83, 8,
                                    permissionItemEntity.getName(), "com.selretix.clothjxc.ProductMiniProgLaunchActivity", R.drawable.offline);
                            if (!userPermissionItemList.contains(userPermissionItem83)){
                                userPermissionItemList.add(userPermissionItem83);
                            }
                            break;
                        case 84:
                            UserPermissionItem userPermissionItem84 = new UserPermissionItem(2, 84,
                                    8,permissionItemEntity.getName(),
                                    "com.selretix.clothjxc.CouponsManageActivity", R.drawable.coupoun_manage);
                            if (!userPermissionItemList.contains(userPermissionItem84)){
                                userPermissionItemList.add(userPermissionItem84);
                            }
                            break;
                        case 85:
                            UserPermissionItem userPermissionItem85 = new UserPermissionItem(2, 85,
                                    8,permissionItemEntity.getName(),
                                    "com.selretix.clothjxc.CouponsLogActivity", R.drawable.coupoun_user);
                            if (!userPermissionItemList.contains(userPermissionItem85)){
                                userPermissionItemList.add(userPermissionItem85);
                            }
                            break;
                        case 86:
                            UserPermissionItem userPermissionItem86 = new UserPermissionItem(2, 86,
                                    8,permissionItemEntity.getName(),
                                    "com.selretix.clothjxc.PromotionActivity", R.drawable.sale_promotion);
                            if (!userPermissionItemList.contains(userPermissionItem86)){
                                userPermissionItemList.add(userPermissionItem86);
                            }
                            break;
                        case 87:
                            UserPermissionItem userPermissionItem87 = new UserPermissionItem(2, 87,
                                    8,permissionItemEntity.getName(),
                                    "com.selretix.clothjxc.CustomerStatisticsActivity", R.drawable.customer_statistics);
                            if (!userPermissionItemList.contains(userPermissionItem87)){
                                userPermissionItemList.add(userPermissionItem87);
                            }
                            break;
                        case 88:
                            UserPermissionItem userPermissionItem88 = new UserPermissionItem(2, 88,
                                    8,permissionItemEntity.getName(),
                                    "com.selretix.clothjxc.BrowseOnlineOrderActivity", R.drawable.online_order_24);
                            if (!userPermissionItemList.contains(userPermissionItem88)){
                                userPermissionItemList.add(userPermissionItem88);
                            }
                            break;
                        // Cases 91 to 97 hang under entry 9. Each has its own class name string,
                        // and cases 91 and 92 share an icon.
                        case 91:
                            UserPermissionItem userPermissionItem91 = new UserPermissionItem(2, 91,
                                    9,permissionItemEntity.getName(),
                                    "com.selretix.clothjxc.BrowseCustomerActivity", R.drawable.ic_baseline_people_alt_24);
                            if (!userPermissionItemList.contains(userPermissionItem91)){
                                userPermissionItemList.add(userPermissionItem91);
                            }
                            break;
                        case 92:
                            UserPermissionItem userPermissionItem92 = new UserPermissionItem(2, 92,
                                    9,permissionItemEntity.getName(),
                                    "com.selretix.clothjxc.BrowseSupplierActivity", R.drawable.ic_baseline_people_alt_24);
                            if (!userPermissionItemList.contains(userPermissionItem92)){
                                userPermissionItemList.add(userPermissionItem92);
                            }
                            break;
                        case 93:
                            UserPermissionItem userPermissionItem93 = new UserPermissionItem(2, 93,
                                    9,permissionItemEntity.getName(),
                                    "com.selretix.clothjxc.VShopActivity", R.drawable.ic_baseline_store_24);
                            if (!userPermissionItemList.contains(userPermissionItem93)){
                                userPermissionItemList.add(userPermissionItem93);
                            }
                            break;
                        case 94:
                            UserPermissionItem userPermissionItem94 = new UserPermissionItem(2, 94,
                                    9,permissionItemEntity.getName(),
                                    "com.selretix.clothjxc.ProductShareLaunchActivity", R.drawable.ic_baseline_online_prediction_24);
                            if (!userPermissionItemList.contains(userPermissionItem94)){
                                userPermissionItemList.add(userPermissionItem94);
                            }
                            break;
                        case 95:
                            UserPermissionItem userPermissionItem95 = new UserPermissionItem(2, 95,
                                    9,permissionItemEntity.getName(),
                                    "com.selretix.clothjxc.ChooseShareProductActivity", R.drawable.ic_baseline_add_shopping_cart_24);
                            if (!userPermissionItemList.contains(userPermissionItem95)){
                                userPermissionItemList.add(userPermissionItem95);
                            }
                            break;
                        case 96:
                            UserPermissionItem userPermissionItem96 = new UserPermissionItem(2, 96,
                                    9,permissionItemEntity.getName(),
                                    "com.selretix.clothjxc.CommissionStatistics", R.drawable.commission);
                            if (!userPermissionItemList.contains(userPermissionItem96)){
                                userPermissionItemList.add(userPermissionItem96);
                            }
                            break;
                        case 97:
                            UserPermissionItem userPermissionItem97 = new UserPermissionItem(2, 97,
                                    9,permissionItemEntity.getName(),
                                    "com.selretix.clothjxc.BrowseShareProductOrderActivity", R.drawable.online_order);
                            if (!userPermissionItemList.contains(userPermissionItem97)){
                                userPermissionItemList.add(userPermissionItem97);
                            }
                            break;
                    }
                }
            }
        }
        // Logs the finished list through its toString before it replaces the field.
        Log.d(TAG, "setUserPermissionItems: " + userPermissionItemList);
        // A single assignment swaps in the new list. The previous list is no longer referenced by
        // this instance, but any caller holding it from getAllUserPermissionItem keeps the old
        // entries.
        this.all_userPermissionItems =  userPermissionItemList;

    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getAccount_phone() {
        return account_phone;
    }

    public void setAccount_phone(String account_phone) {
        this.account_phone = account_phone;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getUser_sequence() {
        return user_sequence;
    }

    public void setUser_sequence(int user_sequence) {
        this.user_sequence = user_sequence;
    }

    public int getHas_daily_sale_statistics_permission() {
        return has_daily_sale_statistics_permission;
    }

    public void setHas_daily_sale_statistics_permission(int has_daily_sale_statistics_permission) {
        this.has_daily_sale_statistics_permission = has_daily_sale_statistics_permission;
    }

    public int getCost_permission() {
        return cost_permission;
    }

    public void setCost_permission(int cost_permission) {
        this.cost_permission = cost_permission;
    }

    /**
     * Returns the same list object that setShopPermissionItems stored, or null if it was never
     * set.
     */
    public ArrayList<ShopPermissionItem> getShopPermissionItems() {
        return shopPermissionItems;
    }

    public void setShopPermissionItems(ArrayList<ShopPermissionItem> shopPermissionItems) {
        this.shopPermissionItems = shopPermissionItems;
    }

    public int getChangeSalePrice() {
        return changeSalePrice;
    }

    public void setChangeSalePrice(int changeSalePrice) {
        this.changeSalePrice = changeSalePrice;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    /**
     * Returns the stored reference unchanged, or null if setUserInfos was never called.
     */
    public ArrayList<UserInfo> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(ArrayList<UserInfo> userInfos) {
        this.userInfos = userInfos;
    }

    public String getQRWechat() {
        return QRWechat;
    }

    public void setQRWechat(String QRWechat) {
        this.QRWechat = QRWechat;
    }

    public int getRunType() {
        return runType;
    }

    public void setRunType(int runType) {
        this.runType = runType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getProfitRate() {
        return profitRate;
    }

    public void setProfitRate(String profitRate) {
        this.profitRate = profitRate;
    }

    /**
     * Prints only the account and user names, phones, types and sequence, plus the entry list.
     * Ids, region codes, address, profit rate, the permission flags and the shop and user lists
     * are left out of the string.
     */
    @Override
    public String toString() {
        return "AllUserPermissionItem{" +
                ", account_name='" + account_name + '\'' +
                ", account_phone='" + account_phone + '\'' +
                ", user_name='" + user_name + '\'' +
                ", user_phone='" + user_phone + '\'' +
                ", account_type=" + account_type +
                ", user_type=" + user_type +
                ", user_sequence=" + user_sequence +
                "all_userPermissionItems=" + all_userPermissionItems +
                '}';
    }
}
