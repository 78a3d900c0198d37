package com.example.orangebird.model;

import java.io.Serializable;

/**
 * One district: its code (sent as the "city" filter), its name and the capital letter
 * the city list groups it under. name starts as "" so a default instance reads as "no city".
 */
public class AreaItem implements Serializable {
    String code;

    String name = "";

    String letter;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }
}
