package com.example.orangebird.model;

import java.util.List;

/**
 * One page of orders; more is false on the last page.
 */
public class Order {
    boolean more;

    List<OrderItem> list;

    public boolean getMore() {
        return more;
    }

    public List<OrderItem> getList() {
        return list;
    }
}
