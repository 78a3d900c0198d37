/*
 * One message with a getter for every field; read is the only field that also has a setter.
 */
package com.example.orangebird.model;

public class NotifyItem {
    int id;

    String title;

    String content;

    String date;

    String icon;

    /**
     * A change made through setRead stays in this object, because nothing here sends it anywhere.
     */
    boolean read;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getIcon() {
        return icon;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
