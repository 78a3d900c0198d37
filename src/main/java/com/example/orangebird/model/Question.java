/*
 * One question whose answer can be set after reading; id is stored but has no getter.
 */
package com.example.orangebird.model;

/**
 * result holds "Y" or "N".
 */
public class Question {
    int id;

    String question;

    String result;

    public String getQuestion() {
        return question;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
