/*
 * Holds a qr string and a list of ShareItem; both are null until their setters are called.
 */
package com.example.orangebird.model;

import java.util.List;

public class Share {
    String qr;

    List<ShareItem> list;

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public List<ShareItem> getList() {
        return list;
    }

    public void setList(List<ShareItem> list) {
        this.list = list;
    }
}
