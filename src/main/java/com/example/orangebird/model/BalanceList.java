package com.example.orangebird.model;

import java.util.List;

/**
 * One page of the balance detail; more is false on the last page.
 */
public class BalanceList {
    boolean more;

    List<BalanceItem> list;

    public boolean getMore() {
        return more;
    }

    public List<BalanceItem> getList() {
        return list;
    }
}
