package com.example.orangebird.model;

/**
 * One person the user recommended: name, mobile and the date they joined.
 */
public class ShareItem {
    String name;

    String mobile;

    String date;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDate() {
        return date;
    }
}
