/*
 * Holds two AreaItem lists, hots and list, with no initializers, so each getter returns null until
 * its setter is called.
 */
package com.example.orangebird.model;

import java.util.List;

public class Area {
    private List<AreaItem> hots;

    private List<AreaItem> list;

    public List<AreaItem> getHots() {
        return hots;
    }

    public void setHots(List<AreaItem> hots) {
        this.hots = hots;
    }

    public List<AreaItem> getList() {
        return list;
    }

    public void setList(List<AreaItem> list) {
        this.list = list;
    }
}
