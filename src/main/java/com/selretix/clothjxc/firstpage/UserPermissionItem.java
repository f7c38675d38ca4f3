/*
 * Serializable, comparable entry holding a type, an id, a parent id, a display name, an activity
 * name string and an icon. MainButtonAdapter shows it as a button. Identity rests on id alone:
 * equals, hashCode and compareTo all read only id. As a result, two items that differ only in
 * name, icon or parent count as one in sets and maps and sort as a tie. Both constructors set
 * every field.
 */
package com.selretix.clothjxc.firstpage;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

public class UserPermissionItem implements Serializable, Comparable<UserPermissionItem> {
    private static final String TAG = "UserPermissionItem";
    int type;
    int id;
    int parentId;
    String name;
    String create_activity;
    /**
     * Drawable resource id, as MainButtonAdapter passes it to setImageResource.
     */
    int icon;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreate_activity() {
        return create_activity;
    }

    public void setCreate_activity(String create_activity) {
        this.create_activity = create_activity;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Field-by-field copy of another item; the strings are shared, which is fine because String is
     * immutable. A null argument throws NullPointerException.
     */
    public UserPermissionItem(UserPermissionItem item) {
        this.type = item.type;
        this.id = item.id;
        this.parentId = item.parentId;
        this.name = item.name;
        this.create_activity = item.create_activity;
        this.icon = item.icon;
    }

    public UserPermissionItem(int type, int id, int parentId, String name, String create_activity, int icon) {
        this.type = type;
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.create_activity = create_activity;
        this.icon = icon;
    }

    @Override
    public String toString() {
        // The type field is printed under the label level.
        return "UserPermissionItem{" +
                "level=" + type +
                ", id=" + id +
                ", parentId=" + parentId +
                ", name='" + name + '\'' +
                ", create_activity='" + create_activity + '\'' +
                ", icon=" + icon +
                '}';
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o)
            return true;
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain UserPermissionItem, even with the same id.
        if (o == null || getClass() != o.getClass())
            return false;
        UserPermissionItem that = (UserPermissionItem) o;
        return id == that.id  ;
    }


    @Override
    public int hashCode() {

        // Hashes id only, matching equals, so equal items land in the same hash bucket.
        return Objects.hash(id);
    }

    /**
     * Orders by id, in step with equals; equal ids compare as 0.
     */
    @Override
    public int compareTo(UserPermissionItem o) {
        // Integer.compare avoids the overflow that subtraction would give; for ids
        // Integer.MIN_VALUE and 1, MIN_VALUE minus 1 wraps to a positive number and would sort the
        // wrong way.
        return Integer.compare(this.getId(), o.getId());
    }



}
