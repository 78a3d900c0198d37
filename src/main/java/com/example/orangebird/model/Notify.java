package com.example.orangebird.model;

import java.util.List;

/**
 * One page of messages; more is false on the last page.
 */
public class Notify {
    boolean more;

    List<NotifyItem> list;

    public boolean getMore() {
        return more;
    }

    public List<NotifyItem> getList() {
        return list;
    }
}
