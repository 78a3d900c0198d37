package com.example.orangebird.model;

/**
 * Body of the SendCode request.
 */
public class Message {
    String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
