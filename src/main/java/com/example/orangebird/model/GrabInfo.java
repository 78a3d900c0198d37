/*
 * Holds one order's details with getters only, and no setters or constructor, so its fields are
 * filled from outside this class, for example by Gson.
 */
package com.example.orangebird.model;

import java.util.List;

/**
 * image must not be null (the screen calls isEmpty on it); images and fees must be lists.
 */
public class GrabInfo {
    String linkman;

    String linktel;

    String address;

    /**
     * The amount is kept as text, so no rounding happens before it is shown.
     */
    String amount;

    String servicename;

    String servicedate;

    String servicedesc;

    String orderremark;

    /**
     * One image value, separate from the images list below.
     */
    String image;

    List<String> images;

    /**
     * Each Fee carries its own name text and amount text.
     */
    List<Fee> fees;

    public String getLinkman() {
        return linkman;
    }

    public String getLinktel() {
        return linktel;
    }

    public String getAddress() {
        return address;
    }

    public String getAmount() {
        return amount;
    }

    public String getServicename() {
        return servicename;
    }

    public String getServicedate() {
        return servicedate;
    }

    public String getServicedesc() {
        return servicedesc;
    }

    public String getOrderremark() {
        return orderremark;
    }

    public String getImage() {
        return image;
    }

    public List<String> getImages() {
        return images;
    }

    public List<Fee> getFees() {
        return fees;
    }
}
