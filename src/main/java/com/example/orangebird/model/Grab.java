package com.example.orangebird.model;

import java.util.List;

/**
 * One page of orders to grab; more is false on the last page.
 */
public class Grab {
    boolean more;

    List<GrabItem> list;

    public boolean isMore() {
        return more;
    }

    public List<GrabItem> getList() {
        return list;
    }
}
