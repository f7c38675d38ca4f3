/*
 * Describes one label to print: its width, its height and the items placed on it. The item list
 * starts empty and is returned directly, so callers add items through the getter.
 */
package com.selretix.clothjxc.print;

import java.util.ArrayList;

/**
 * 标签模板：标签宽高（毫米）和要打印的元素
 */
public class LabelTemplate {
    int width;
    int height;
    ArrayList<PrintItemNew> printItemNews = new ArrayList<>();

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ArrayList<PrintItemNew> getPrintItemNews() {
        return printItemNews;
    }
}
