/*
 * One fee row of an order: a name and an amount, both as text.
 */
package com.example.orangebird.model;

public class Fee {
    String name;

    String amount;

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
