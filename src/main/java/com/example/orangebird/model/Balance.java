/*
 * Holds head_url and nick_name strings, two amounts, total and yesterday, and a notrecorded list
 * of BalanceItem.
 */
package com.example.orangebird.model;

import java.util.List;

public class Balance {
    private String head_url;

    private String nick_name;

    /**
     * Primitive double, so an unset total reads 0.0, not null; the same holds for yesterday.
     */
    private double total;

    private double yesterday;

    /**
     * Null until setNotrecorded is called, so callers iterating it need a null check.
     */
    private List<BalanceItem> notrecorded;

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getYesterday() {
        return yesterday;
    }

    public void setYesterday(double yesterday) {
        this.yesterday = yesterday;
    }

    public List<BalanceItem> getNotrecorded() {
        return notrecorded;
    }

    public void setNotrecorded(List<BalanceItem> notrecorded) {
        this.notrecorded = notrecorded;
    }
}
