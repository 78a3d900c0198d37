/*
 * Holds real_name, open_bank, bank_card and service_tel strings plus amount and balance values,
 * all package-private fields with getters and setters.
 */
package com.example.orangebird.model;

public class Cash {
    String real_name;

    String open_bank;

    String bank_card;

    String service_tel;

    /**
     * Boxed Double, so amount and balance are null when unset, unlike the primitive doubles in
     * Balance; unboxing them, as in arithmetic, then throws NullPointerException.
     */
    Double amount;

    Double balance;

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getOpen_bank() {
        return open_bank;
    }

    public void setOpen_bank(String open_bank) {
        this.open_bank = open_bank;
    }

    public String getBank_card() {
        return bank_card;
    }

    public void setBank_card(String bank_card) {
        this.bank_card = bank_card;
    }

    public String getService_tel() {
        return service_tel;
    }

    public void setService_tel(String service_tel) {
        this.service_tel = service_tel;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }
}
