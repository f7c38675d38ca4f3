/*
 * Fixed lookup from a permission id to the module label shown in permission lists.
 */
package com.selretix.clothjxc.shopmanage;

import java.util.HashMap;
import java.util.Map;

public class PermissionName {
    /**
     * Filled with ids 1 through 9 by an instance initializer of an anonymous HashMap subclass.
     */
    public static final Map<Integer,String> permission_name = new HashMap<Integer,String>(){
        {
            put(1,"进货管理");
            put(2,"发货管理");
            put(3,"零售管理");
            put(4,"库存管理");
            put(5,"商品管理");
            put(6,"店铺管理");
            put(7,"统计管理");
            put(8,"增值服务");
            put(9,"供应商和会员");
        }
    };
}
