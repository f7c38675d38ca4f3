/*
 * Describes one color or size attribute in a two-level catalogue of group headers and the
 * attributes inside each group, linked by group_id. Instances carry selection and default flags
 * for pickers, sort by id, and implement Serializable. getAllColors supplies the built-in color
 * catalogue in that layout.
 */
package com.selretix.clothjxc.purchase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class ColorAndSizeAttr implements Comparable<ColorAndSizeAttr>, Serializable {
    String name;
    int group_id;
    int id;
    /**
     * selected and set_default take part in equals and hashCode, so changing either one changes
     * how the object matches in lists and hash sets.
     */
    boolean selected;
    boolean set_default;

    public ColorAndSizeAttr(String name, int group_id, int id, boolean selected, boolean set_default) {
        this.name = name;
        this.group_id = group_id;
        this.id = id;
        this.selected = selected;
        this.set_default = set_default;
    }

    /**
     * Leaves set_default false.
     */
    public ColorAndSizeAttr(String name, int group_id, int id, boolean selected) {
        this.name = name;
        this.group_id = group_id;
        this.id = id;
        this.selected = selected;
    }

    /**
     * Both flags start false.
     */
    public ColorAndSizeAttr(String name, int group_id, int id) {
        this.name = name;
        this.group_id = group_id;
        this.id = id;
        this.selected = false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSet_default() {
        return set_default;
    }

    public void setSet_default(boolean set_default) {
        this.set_default = set_default;
    }

    /**
     * Orders by ascending id and returns 1 when ids are equal, so it never returns 0; sorting the
     * getAllColors list puts the headers 1, 2 and 3 first, then ids 1000 through 3004.
     */
    @Override
    public int compareTo(ColorAndSizeAttr o) {//从小到大
        if (this.getId() >= o.getId())
            return 1;
        else return -1;
    }

    public static ArrayList<ColorAndSizeAttr> getAllColors() {
        //分组项的group_id为0，id为分组号；组内属性的id为分组号*1000加自增数字。
        ArrayList<ColorAndSizeAttr> colors = new ArrayList<>();
        // Header for group 1 (group_id 0, id 1); the next entry repeats the name as the group's
        // own member with id 1000, and 红色 gets 1*1000+1 = 1001.
        colors.add(new ColorAndSizeAttr("纯色", 0, 1, false, false));
        colors.add(new ColorAndSizeAttr("纯色", 1, 1000, false, false));
        colors.add(new ColorAndSizeAttr("红色", 1, 1001, false, false));
        colors.add(new ColorAndSizeAttr("黄色", 1, 1002, false, false));
        colors.add(new ColorAndSizeAttr("绿色", 1, 1003, false, false));
        colors.add(new ColorAndSizeAttr("蓝色", 1, 1004, false, false));
        colors.add(new ColorAndSizeAttr("紫色", 1, 1005, false, false));
        colors.add(new ColorAndSizeAttr("白色", 1, 1006, false, false));
        colors.add(new ColorAndSizeAttr("黑色", 1, 1007, false, false));

        colors.add(new ColorAndSizeAttr("花色", 0, 2, false, false));
        colors.add(new ColorAndSizeAttr("花色", 2, 2000, false, false));
        colors.add(new ColorAndSizeAttr("红花色", 2, 2001, false, false));
        colors.add(new ColorAndSizeAttr("黄花色", 2, 2002, false, false));
        colors.add(new ColorAndSizeAttr("绿花色", 2, 2003, false, false));
        colors.add(new ColorAndSizeAttr("蓝花色", 2, 2004, false, false));
        colors.add(new ColorAndSizeAttr("紫花色", 2, 2005, false, false));
        colors.add(new ColorAndSizeAttr("白花色", 2, 2006, false, false));
        colors.add(new ColorAndSizeAttr("黑花色", 2, 2007, false, false));

        // Group 3 has four members after its 3000 entry, so its ids run from 3000 to 3004; a
        // further group would follow the same rule with header id 4 and members from 4000.
        colors.add(new ColorAndSizeAttr("条纹", 0, 3, false, false));
        colors.add(new ColorAndSizeAttr("条纹", 3, 3000, false, false));
        colors.add(new ColorAndSizeAttr("横条纹", 3, 3001, false, false));
        colors.add(new ColorAndSizeAttr("竖条纹", 3, 3002, false, false));
        colors.add(new ColorAndSizeAttr("粗条纹", 3, 3003, false, false));
        colors.add(new ColorAndSizeAttr("细条纹", 3, 3004, false, false));
        // A fresh list of new objects is built on every call, so one caller's selection changes do
        // not reach another caller's list.
        return colors;
    }

    @Override
    public String toString() {
        return "ColorAndSizeAttr{" +
                "name='" + name + '\'' +
                ", group_id=" + group_id +
                ", id=" + id +
                ", selected=" + selected +
                ", set_default=" + set_default +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ColorAndSizeAttr that = (ColorAndSizeAttr) o;
        // Because selected is compared, a selected copy of an attribute does not equal the
        // unselected catalogue entry; compare ids when only the attribute itself matters.
        return group_id == that.group_id && id == that.id && selected == that.selected && set_default == that.set_default && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, group_id, id, selected, set_default);
    }
}
