/*
 * Read-only holder for one order's full details: state, number, contact person and phone, address,
 * amount, service name and description, remark, one image, an image list and a list of Fee
 * entries. Fields are package-private with getters only, and the getters hand back the stored
 * lists themselves, not copies, so a change made through one caller shows up for all of them.
 */
package com.example.orangebird.model;

import java.util.List;

/**
 * orderstate: 1 to sign in, 2 in service, 3 to be paid, 4 done. image must not be null.
 */
public class OrderInfo {
    int id;

    int orderstate;

    String orderno;

    String appeptdate;

    String linkman;

    String linktel;

    String address;

    /**
     * Kept as text like the other values, so it must be parsed before any sum or comparison.
     */
    String amount;

    String servicename;

    String servicedesc;

    String orderremark;

    String image;

    List<String> images;

    List<Fee> fees;

    public int getId() {
        return id;
    }

    public int getOrderstate() {
        return orderstate;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getAppeptdate() {
        return appeptdate;
    }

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
