/*
 * One order row that can be grabbed, read through getters only; GrabAdapter shows distance to one
 * decimal and puts a yen sign before the price.
 */
package com.example.orangebird.model;

/**
 * distance is in kilometres from the position sent with the request.
 */
public class GrabItem {
    /**
     * Sent as a string extra when the row is tapped.
     */
    int id;

    String servicename;

    String servicedate;

    String address;

    double distance;

    String price;

    String image;

    public int getId() {
        return id;
    }

    public String getServicename() {
        return servicename;
    }

    public String getServicedate() {
        return servicedate;
    }

    public String getAddress() {
        return address;
    }

    public double getDistance() {
        return distance;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}
