/*
 * Describes one product picture to display: a server path and a local path, plus a
 * show_server_picture switch that tells the adapters which one to load, and selected and major
 * flags. Equality and hashing use only the server path. A list can therefore find or remove a
 * picture by its server path whatever its flags or local path. Pictures with no server path all
 * compare equal to one another.
 */
package com.selretix.clothjxc.purchase;

import java.util.Objects;

public class ProductPictureToShow{
    /**
     * Like the other flags, false unless set through a setter or the five-argument constructor.
     */
    boolean selected;
    boolean show_server_picture;

    String picture_from_server;
    String picture_from_local;
    boolean major;



    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShow_server_picture() {
        return show_server_picture;
    }

    public void setShow_server_picture(boolean show_server_picture) {
        this.show_server_picture = show_server_picture;
    }

    public String getPicture_from_server() {
        return picture_from_server;
    }

    public void setPicture_from_server(String picture_from_server) {
        this.picture_from_server = picture_from_server;
    }

    public String getPicture_from_local() {
        return picture_from_local;
    }

    public void setPicture_from_local(String picture_from_local) {
        this.picture_from_local = picture_from_local;
    }

    public boolean isMajor() {
        return major;
    }

    public void setMajor(boolean major) {
        this.major = major;
    }

    public ProductPictureToShow() {
    }

    /**
     * Copies only the server path, so the copy equals the source but has all flags false and a
     * null local path.
     */
    public ProductPictureToShow(ProductPictureToShow productPictureToShow){
        this.setPicture_from_server(productPictureToShow.getPicture_from_server());
    }
    public ProductPictureToShow(boolean selected, boolean show_server_picture,
                                String picture_from_server, String picture_from_local, boolean major) {
        this.selected = selected;
        this.show_server_picture = show_server_picture;
        this.picture_from_server = picture_from_server;
        this.picture_from_local = picture_from_local;
        this.major = major;
    }



    /**
     * Example: a server-path picture with selected true equals one with the same server path and
     * selected false, so list.remove(new copy) removes the original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductPictureToShow that = (ProductPictureToShow) o;
        return Objects.equals(picture_from_server, that.picture_from_server);
    }

    @Override
    public int hashCode() {
        return Objects.hash(picture_from_server);
    }

    @Override
    public String toString() {
        return "ProductPictureToShow{" +
                "selected=" + selected +
                ", show_server_picture=" + show_server_picture +
                ", picture_from_server='" + picture_from_server + '\'' +
                ", picture_from_local='" + picture_from_local + '\'' +
                ", major=" + major +
                '}';
    }
}
