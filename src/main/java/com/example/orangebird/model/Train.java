/*
 * A training entry: id, title and image string, each read through a getter.
 */
package com.example.orangebird.model;

public class Train {
    int id;

    String title;

    String image;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
