package com.example.orangebird.model;

/**
 * One ledger row; amount is the signed text shown, e.g. "+80.00".
 */
public class BalanceItem {
    String title;

    String date;

    String amount;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }
}
