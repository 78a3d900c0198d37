/*
 * Read-only banner entry that holds an id and an image value.
 */
package com.example.orangebird.model;

public class Banner {
    int id;

    String image;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
