/*
 * Summary of one order for a list row: id, state, service name, date, description, price and
 * image, all read through getters only. The price is text, not a number.
 */
package com.example.orangebird.model;

/**
 * orderstate: 1 to sign in, 2 in service, 3 to be paid, 4 done.
 */
public class OrderItem {
    int id;

    int orderstate;

    String servicename;

    String servicedate;

    String servicedesc;

    String price;

    String image;

    public int getId() {
        return id;
    }

    public int getOrderstate() {
        return orderstate;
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

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}
