/*
 * Pairs a picture picked through the picture selector library's LocalMedia with a selected flag;
 * both are given in the constructor and can be replaced later.
 */
package com.selretix.clothjxc.purchase;

import com.luck.picture.lib.entity.LocalMedia;

public class ProductPicture {
    LocalMedia localMedia;
    boolean selected;

    public ProductPicture(LocalMedia localMedia, boolean selected) {
        this.localMedia = localMedia;
        this.selected = selected;
    }

    public LocalMedia getLocalMedia() {
        return localMedia;
    }

    public void setLocalMedia(LocalMedia localMedia) {
        this.localMedia = localMedia;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
