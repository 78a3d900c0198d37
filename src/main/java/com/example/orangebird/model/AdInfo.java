/*
 * Holds one adcode string, null until setAdcode is called.
 */
package com.example.orangebird.model;

public class AdInfo {
    String adcode;

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }
}
