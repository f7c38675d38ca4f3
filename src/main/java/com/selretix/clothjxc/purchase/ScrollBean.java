/*
 * Models the cells of a grouped picker and builds them from a flat list of colour and size
 * attributes. getAllScrollBean turns the attributes into two JSON strings: the group names for the
 * left list, and for the right grid a header cell per group followed by that group's item cells.
 * Each item carries its group name as type. Its select flag is what the grid uses to mark it as
 * chosen.
 */
package com.selretix.clothjxc.purchase;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One cell of a two-level picker grid: either a group header (isHeader, header = group name) or
 * an item t of that group (a section row of the picker's grid adapter).
 */
public class ScrollBean extends SectionEntity<ScrollBean.ScrollItemBean> {

    public ScrollBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public ScrollBean(ScrollItemBean t) {
        super(t);
    }

    /**
     * Splits attributes into groups (entries with group_id 0 are the groups, the others belong to
     * the group whose id is their group_id). "left" is a JSON array of the group names; "right" a
     * JSON array of ScrollBean: each group's header followed by its items, whose type is the group
     * name.
     */
    public static Map<String, String> getAllScrollBean(ArrayList<ColorAndSizeAttr> attrs) {
        List<String> left = new ArrayList<>();
        List<ScrollBean> right = new ArrayList<>();
        // The outer pass picks the groups in input order, and the inner pass rescans the whole
        // list for each group. Items therefore keep their input order within a group, and the work
        // grows with groups times entries. Items whose group_id matches no group are dropped, and
        // an empty list gives "[]" for both keys. Example: Colour (id 5, group_id 0) and Red (id
        // 7, group_id 5) give left ["Colour"], and right a Colour header followed by Red with type
        // Colour.
        for (ColorAndSizeAttr group : attrs) {
            if (group.getGroup_id() != 0) {
                continue;
            }
            left.add(group.getName());
            right.add(new ScrollBean(true, group.getName()));
            for (ColorAndSizeAttr item : attrs) {
                if (item.getGroup_id() == group.getId()) {
                    right.add(new ScrollBean(new ScrollItemBean(item.getName(), group.getName())));
                }
            }
        }
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("left", gson.toJson(left));
        map.put("right", gson.toJson(right));
        return map;
    }

    @Override
    public String toString() {
        return "ScrollBean{" +
                "isHeader=" + isHeader +
                ", header='" + header + '\'' +
                ", t=" + t +
                '}';
    }

    /**
     * An item of a group: its text, the group it belongs to (type) and whether it is chosen.
     */
    public static class ScrollItemBean {
        private String text;
        private String type;
        /**
         * Starts false, so every item is unchosen when built.
         */
        private boolean select;

        public ScrollItemBean(String text, String type) {
            this.text = text;
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public String getType() {
            return type;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        @Override
        public String toString() {
            return "ScrollItemBean{" +
                    "text='" + text + '\'' +
                    ", type='" + type + '\'' +
                    ", select=" + select +
                    '}';
        }
    }
}
