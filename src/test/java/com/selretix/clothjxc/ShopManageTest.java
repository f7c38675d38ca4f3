/*
 * Robolectric tests that drive the shop, employee, role and permission screens through their
 * widgets, then check what the stub server stored, either by reading Store rows or by calling its
 * endpoints as a chosen login. Most tests start from signedInAccount(30) and open a screen by its
 * menu id. A list is made to reload an edit by pausing and resuming the controller kept for it.
 * The static helpers let a test act as an employee: AccountApi.issueToken gives a login, shopsOf
 * reads that login's shops from get_shop, and menuOf runs start-up under that login, reads the
 * menu ids it saved, then puts the owner's token back.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.firstpage.PermissionItem;
import com.selretix.clothjxc.firstpage.UserPermissionItem;
import com.selretix.clothjxc.utils.MySharePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.AccountApi;
import stubserver.Store;

/** Shops, employees, roles and permissions (menu 61–63, UserPermissionActivity). */
public class ShopManageTest extends AppTestBase {
    /**
     * One shared Gson parses the JSON strings the server nests inside its answers, and the
     * permission list the picker returns in its result intent.
     */
    static final Gson gson = new Gson();

    /** The menu ids this login's start-up (MainActivity) saves; the owner's login is kept. */
    static List<Integer> menuOf(String token) {
        // The owner's token is saved first and restored after startUp, so later calls in the same
        // test still act as the owner; the ids AllUserPermissionItem holds after start-up are
        // sorted so they compare equal to a fixed list such as [3, 31].
        String owner = MySharePreference.getToken();
        MySharePreference.updateToken(token);
        startUp();
        MySharePreference.updateToken(owner);
        return AllUserPermissionItem.getInstance().getAllUserPermissionItem().stream().map(UserPermissionItem::getId)
                .sorted().collect(Collectors.toList());
    }

    /**
     * The server returns the shop list as a JSON string under "shops", so it is read with
     * getAsString and then parsed a second time into ShopPermissionItem objects.
     */
    static List<ShopPermissionItem> shopsOf(String token) throws Exception {
        return gson.fromJson(postAs(token, "/api/user/get_shop").get("shops").getAsString(), new TypeToken<List<ShopPermissionItem>>() {}.getType());
    }

    /**
     * Looks a user row up by phone; employeeIsEditedAndDeleted expects it to come back null once
     * that user is deleted.
     */
    static JsonObject user(String phone) {
        return Store.first("user", u -> u.get("phone").getAsString().equals(phone));
    }

    /**
     * Creates a user of type 2 under the account through AccountApi and returns its row.
     */
    static JsonObject employee(long accountId, String name, String phone) {
        return AccountApi.createUser(accountId, name, phone, 2);
    }

    /**
     * Adds a second shop with the rb_two label option and checks its stored address, phone,
     * receipt text and labelType 2, the 40×70 template on its ShopEntity, and that the owner now
     * holds two shops both in get_shop and in his own user row.
     */
    @Test
    public void shopIsAddedWithItsLabelSize() throws Exception {
        long accountId = id(signedInAccount(30));
        ShopManageActivity manage = fromMenu(61, ShopManageActivity.class);
        // The signed-in account starts with the single shop 测试服装店.
        waitFor(() -> itemCount(manage, R.id.rv_shop) == 1);
        assertEquals("测试服装店", text(row(manage, R.id.rv_shop, 0), R.id.tv_shop_name));

        CreateShopActivity create = tapTo(manage, R.id.btn_add, CreateShopActivity.class);
        waitFor(() -> itemCount(create, R.id.rv_employee_info) == 2); // the owner + the add footer
        type(create, R.id.tie_shop_name, "二店");
        type(create, R.id.tie_shop_address, "中山路8号");
        type(create, R.id.tie_shop_phone, "13800000002");
        type(create, R.id.et_receipt_info, "谢谢惠顾。欢迎再来");
        create.findViewById(R.id.rb_two).performClick();
        create.findViewById(R.id.btn_add).performClick();
        assertEquals("添加店铺成功", confirmMessage());
        assertTrue(create.isFinishing());

        // The new shop is looked up by name because the test does not know the id it was given.
        JsonObject shop = Store.first("shop", s -> s.get("shopName").getAsString().equals("二店"));
        assertEquals("中山路8号|13800000002|谢谢惠顾。欢迎再来|2", shop.get("address").getAsString() + "|"
                + shop.get("phone").getAsString() + "|" + shop.get("receiptInfo").getAsString() + "|" + shop.get("labelType"));
        // the owner holds it; its ShopEntity carries the 40×70 template
        String owner = MySharePreference.getToken();
        // shopEntities is a nested JSON string too; index 1 is the shop just added, after the
        // original one.
        JsonArray entities = gson.fromJson(postAs(owner, "/api/user/get_shop").get("shopEntities").getAsString(), JsonArray.class);
        JsonObject template = entities.get(1).getAsJsonObject().getAsJsonObject("labelTemplate");
        assertEquals("40x70", template.get("width") + "x" + template.get("height"));
        assertEquals(2, shopsOf(owner).size());
        // 13900000001 is the owner's phone, so his own shopPermissionItems must also have grown to
        // two.
        assertEquals(2, user("13900000001").getAsJsonArray("shopPermissionItems").size());
    }

    /**
     * Renames the first shop and changes its label option to rb_six, adding an employee picked
     * from EmployeeManageActivity; afterwards that employee's login must see the renamed shop as
     * his default.
     */
    @Test
    public void shopIsEditedWithAPickedEmployee() throws Exception {
        long accountId = id(signedInAccount(30));
        // An empty shopPermissionItems array keeps 小李 off the shop, so the edit screen lists only
        // the owner and the footer.
        employee(accountId, "小李", "13800000003").add("shopPermissionItems", new JsonArray());
        // The controller is kept so the list can be paused and resumed at the end, which makes it
        // reload.
        ActivityController<ShopManageActivity> controller = controller(menuIntent(61), ShopManageActivity.class);
        ShopManageActivity manage = controller.get();
        click(manage, R.id.rv_shop, 0, R.id.ib_edit);
        CreateShopActivity edit = follow(manage, CreateShopActivity.class);
        assertEquals("测试服装店", text(edit, R.id.tie_shop_name));
        waitFor(() -> itemCount(edit, R.id.rv_employee_info) == 2); // the owner holds the shop, 小李 does not

        // the footer opens the employee list in pick mode (J6), as the statistics screens do
        ((ViewGroup) row(edit, R.id.rv_employee_info, 1)).getChildAt(0).performClick();
        EmployeeManageActivity pick = follow(edit, EmployeeManageActivity.class);
        waitFor(() -> itemCount(pick, R.id.rv_employee) == 2);
        View clerk = row(pick, R.id.rv_employee, 1);
        // In pick mode the clerk's row hides its edit button and offers ib_choose; choosing
        // finishes the picker, and returnResult passes its result back to the edit screen, which
        // then lists the owner, 小李 and the footer.
        assertEquals(View.INVISIBLE, clerk.findViewById(R.id.ib_edit).getVisibility());
        clerk.findViewById(R.id.ib_choose).performClick();
        assertTrue(pick.isFinishing());
        returnResult(edit, pick);
        waitFor(() -> itemCount(edit, R.id.rv_employee_info) == 3);

        type(edit, R.id.tie_shop_name, "总店");
        edit.findViewById(R.id.rb_six).performClick();
        edit.findViewById(R.id.btn_add).performClick();
        assertEquals("修改店铺成功", confirmMessage());
        JsonObject shop = Store.all("shop").get(0);
        // rb_six is stored as labelType 6 on the one shop row.
        assertEquals("总店 6", shop.get("shopName").getAsString() + " " + shop.get("labelType"));
        String clerkLogin = AccountApi.issueToken(accountId, id(user("13800000003")));
        List<ShopPermissionItem> shops = shopsOf(clerkLogin);
        // After the edit this is 小李's only shop, and it must be marked as his default.
        assertEquals("总店 true", shops.get(0).getShop_name() + " " + shops.get(0).isDefault());

        // Pausing and resuming the list screen makes its first row show the new name 总店.
        controller.pause().resume();
        waitFor(() -> text(row(manage, R.id.rv_shop, 0), R.id.tv_shop_name).equals("总店"));
    }

    /**
     * A second shop is put straight into the store, with its shopId set to the id the store gave
     * it, so the clerk created next holds both shops. Taking him off the first shop on its edit
     * screen must leave him only 二店, now as his default, while the owner keeps both.
     */
    @Test
    public void employeeTakenOffAShopLosesItAndHisDefaultMoves() throws Exception {
        long accountId = id(signedInAccount(30));
        JsonObject second = new JsonObject();
        second.addProperty("account_id", accountId);
        second.addProperty("shopName", "二店");
        Store.insert("shop", second).addProperty("shopId", id(second));
        JsonObject clerk = employee(accountId, "小李", "13800000003"); // holds both shops, the first as default
        String login = AccountApi.issueToken(accountId, id(clerk));
        assertEquals("测试服装店 true", shopsOf(login).get(0).getShop_name() + " " + shopsOf(login).get(0).isDefault());

        ShopManageActivity manage = fromMenu(61, ShopManageActivity.class);
        click(manage, R.id.rv_shop, 0, R.id.ib_edit);
        CreateShopActivity edit = follow(manage, CreateShopActivity.class);
        waitFor(() -> itemCount(edit, R.id.rv_employee_info) == 3);
        // The edit screen lists the owner, the clerk and the footer, so row 1 is the clerk.
        click(edit, R.id.rv_employee_info, 1, R.id.ib_delete);
        edit.findViewById(R.id.btn_add).performClick();
        assertEquals("修改店铺成功", confirmMessage());
        List<ShopPermissionItem> shops = shopsOf(login);
        assertEquals(1, shops.size());
        assertEquals("二店 true", shops.get(0).getShop_name() + " " + shops.get(0).isDefault());
        assertEquals(2, shopsOf(MySharePreference.getToken()).size()); // the owner keeps every shop
    }

    /**
     * Creates 小王 through CreateEmployeeActivity. The save first fails on an empty name, then on
     * the owner's phone. Only the grants still ticked at the final save may reach the menu of his
     * login.
     */
    @Test
    public void employeeIsCreatedAndHisLoginSeesHisMenuAndShops() throws Exception {
        long accountId = id(signedInAccount(30));
        EmployeeManageActivity manage = fromMenu(62, EmployeeManageActivity.class);
        waitFor(() -> itemCount(manage, R.id.rv_employee) == 1);
        View owner = row(manage, R.id.rv_employee, 0);
        // The owner's own row can be neither deleted nor chosen.
        assertEquals(View.INVISIBLE, owner.findViewById(R.id.ib_delete).getVisibility());
        assertEquals(View.INVISIBLE, owner.findViewById(R.id.ib_choose).getVisibility());

        CreateEmployeeActivity create = tapTo(manage, R.id.btn_add, CreateEmployeeActivity.class);
        // Nine permission rows while every group is closed, and one shop row for the account's
        // single shop.
        waitFor(() -> itemCount(create, R.id.rv_permission) == 9 && itemCount(create, R.id.rv_shop_permission) == 1);
        type(create, R.id.tie_employee_phone, "13900000001"); // the owner's phone
        row(create, R.id.rv_permission, 2).performClick(); // 零售 opens: 新建零售单, 挂单, 已结算零售单, 盘点
        click(create, R.id.rv_permission, 3, R.id.cb_permission);
        click(create, R.id.rv_permission, 6, R.id.cb_permission);
        click(create, R.id.rv_shop_permission, 0, R.id.cb_permission);
        create.findViewById(R.id.btn_add).performClick();
        assertEquals("用户名称不能为空！", confirmMessage());
        // After a refused save both buttons must be usable again, so the user can correct the form
        // and retry.
        assertTrue(create.findViewById(R.id.btn_add).isEnabled() && create.findViewById(R.id.btn_cancel).isEnabled());
        click(create, R.id.rv_permission, 6, R.id.cb_permission); // 盘点 unticked: the first tap's grant must not stay
        type(create, R.id.tie_employee_name, "小王");
        create.findViewById(R.id.btn_add).performClick();
        assertEquals("该手机号码已被使用", confirmMessage());
        assertTrue(create.findViewById(R.id.btn_add).isEnabled() && create.findViewById(R.id.btn_cancel).isEnabled());
        // A duplicate phone leaves the screen open and sets no OK result.
        assertFalse(create.isFinishing() || shadowOf(create).getResultCode() == Activity.RESULT_OK);
        type(create, R.id.tie_employee_phone, "13800000004");
        create.findViewById(R.id.btn_add).performClick();
        assertEquals("添加用户成功", confirmMessage());

        JsonObject clerk = user("13800000004");
        assertEquals("小王 2", clerk.get("userName").getAsString() + " " + clerk.get("userType"));
        String login = AccountApi.issueToken(accountId, id(clerk));
        // With 盘点 unticked before the successful save, the menu his own login loads at start-up
        // holds exactly 3 and 31, and his single shop is his default.
        assertEquals(List.of(3, 31), menuOf(login));
        assertEquals(1, shopsOf(login).size());
        assertTrue(shopsOf(login).get(0).isDefault());
    }

    /**
     * Grants a fresh employee the 员工 entry and turns off his cost permission, checking his menu
     * before and after. It then deletes him from the reloaded list.
     */
    @Test
    public void employeeIsEditedAndDeleted() throws Exception {
        long accountId = id(signedInAccount(30));
        JsonObject clerk = employee(accountId, "小李", "13800000003");
        String login = AccountApi.issueToken(accountId, id(clerk));
        // A newly created employee starts with no menu ids at all.
        assertEquals(List.of(), menuOf(login));
        ActivityController<EmployeeManageActivity> controller = controller(menuIntent(62), EmployeeManageActivity.class);
        EmployeeManageActivity manage = controller.get();
        click(manage, R.id.rv_employee, 1, R.id.ib_edit);
        CreateEmployeeActivity edit = follow(manage, CreateEmployeeActivity.class);
        // When editing, the phone can't be changed, and the employee's one shop is shown already
        // ticked.
        assertFalse(edit.findViewById(R.id.tie_employee_phone).isEnabled());
        waitFor(() -> itemCount(edit, R.id.rv_permission) == 9 && itemCount(edit, R.id.rv_shop_permission) == 1);
        assertTrue(((CheckBox) row(edit, R.id.rv_shop_permission, 0).findViewById(R.id.cb_permission)).isChecked());
        row(edit, R.id.rv_permission, 5).performClick(); // 店铺管理 opens: 店铺, 员工, 角色, 打印设置, 邀请有礼
        click(edit, R.id.rv_permission, 7, R.id.tv_name); // 员工
        ((CheckBox) edit.findViewById(R.id.cb_cost_permission)).setChecked(false);
        edit.findViewById(R.id.btn_add).performClick();
        assertEquals("修改用户成功", confirmMessage());
        // Unticking cb_cost_permission saves costPermission as 0 on the user row.
        assertEquals(0, clerk.get("costPermission").getAsInt());
        // Tapping the name of 员工 grants it, so his menu gains 6 and 62, the same id this test uses
        // to open EmployeeManageActivity.
        assertEquals(List.of(6, 62), menuOf(login));

        controller.pause().resume();
        waitFor(() -> itemCount(manage, R.id.rv_employee) == 2);
        click(manage, R.id.rv_employee, 1, R.id.ib_delete);
        waitFor(() -> itemCount(manage, R.id.rv_employee) == 1);
        // Deleting from the list removes the user row from the store.
        assertNull(user("13800000003"));
        assertEquals("1", postAs(login, "/api/user/verifyToken").get("result").getAsString());
    }

    /**
     * Creates a role, renames it and turns one group off, then deletes it through a confirm
     * dialog; each time, the list is reloaded by pausing and resuming its controller.
     */
    @Test
    public void roleIsCreatedEditedAndDeleted() {
        signedInAccount(30);
        ActivityController<RoleManageActivity> controller = controller(menuIntent(63), RoleManageActivity.class);
        RoleManageActivity manage = controller.get();
        CreateRoleActivity create = tapTo(manage, R.id.btn_add, CreateRoleActivity.class);
        // A new role's name field starts as 新增角色.
        assertEquals("新增角色", text(create, R.id.tie_role_name));
        type(create, R.id.tie_role_name, "收银员");
        click(create, R.id.rv_permission, 0, R.id.cb_permission); // 采购 on; 批发 and 零售 are on already
        create.findViewById(R.id.btn_add).performClick();
        assertEquals("添加角色成功", confirmMessage());

        controller.pause().resume();
        waitFor(() -> itemCount(manage, R.id.rv_role) == 1);
        click(manage, R.id.rv_role, 0, R.id.ib_edit);
        CreateRoleActivity edit = follow(manage, CreateRoleActivity.class);
        type(edit, R.id.tie_role_name, "店长");
        click(edit, R.id.rv_permission, 1, R.id.tv_permission_name); // 批发 off
        edit.findViewById(R.id.btn_add).performClick();
        assertEquals("修改角色成功", confirmMessage());
        JsonObject role = Store.all("account_role").get(0);
        assertEquals("店长", role.get("role_name").getAsString());
        // Eight groups in stored order: index 0, 采购, was ticked on create; index 1, 批发, was turned
        // off by tapping its name; index 2 stayed on; the remaining five were never on.
        assertEquals("[true, false, true, false, false, false, false, false]", granted(role).toString());

        controller.pause().resume();
        waitFor(() -> text(row(manage, R.id.rv_role, 0), R.id.tv_role_name).equals("角色名称：店长"));
        click(manage, R.id.rv_role, 0, R.id.ib_delete);
        pressOk(dialog());
        waitFor(() -> itemCount(manage, R.id.rv_role) == 0);
        assertTrue(Store.all("account_role").isEmpty());
    }

    /**
     * Collects each permission item's hasPermission in stored order, so a whole role can be
     * compared as one list of booleans.
     */
    static List<Boolean> granted(JsonObject role) {
        List<Boolean> out = new ArrayList<>();
        role.getAsJsonArray("permissionItems").forEach(p -> out.add(p.getAsJsonObject().get("hasPermission").getAsBoolean()));
        return out;
    }

    /**
     * Opening 统计 shows its children from row 7 on. The tick on row 7 must come back as id 71
     * granted and 72 ungranted, inside the permissionItems JSON of the RESULT_OK intent.
     */
    @Test
    public void userPermissionPickerReturnsTheTickedPermissions() {
        signedInAccount(30);
        UserPermissionActivity picker = Robolectric.buildActivity(UserPermissionActivity.class).setup().get();
        waitFor(() -> itemCount(picker, R.id.rv_user_permission) == 9);
        row(picker, R.id.rv_user_permission, 6).performClick(); // 统计 opens
        click(picker, R.id.rv_user_permission, 7, R.id.cb_permission);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<PermissionItem> items = gson.fromJson(shadowOf(picker).getResultIntent().getStringExtra("permissionItems"),
                new TypeToken<List<PermissionItem>>() {}.getType());
        assertTrue(items.contains(new PermissionItem(71, true)));
        assertTrue(items.contains(new PermissionItem(72, false)));
    }

    /**
     * As above, but the 统计 group is closed again before confirming; the tick on 71 must survive
     * the collapse.
     */
    @Test
    public void userPermissionPickerKeepsATickInAClosedGroup() {
        signedInAccount(30);
        UserPermissionActivity picker = Robolectric.buildActivity(UserPermissionActivity.class).setup().get();
        waitFor(() -> itemCount(picker, R.id.rv_user_permission) == 9);
        row(picker, R.id.rv_user_permission, 6).performClick(); // 统计 opens
        click(picker, R.id.rv_user_permission, 7, R.id.cb_permission);
        row(picker, R.id.rv_user_permission, 6).performClick(); // and closes
        picker.findViewById(R.id.btn_confirm).performClick();
        List<PermissionItem> items = gson.fromJson(shadowOf(picker).getResultIntent().getStringExtra("permissionItems"),
                new TypeToken<List<PermissionItem>>() {}.getType());
        assertTrue(items.contains(new PermissionItem(71, true)));
    }
}
