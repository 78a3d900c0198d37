/*
 * Holds Url, the base address string, which ends in a slash.
 */
package com.example.orangebird.constant;

public final class Const {
    public static final String Url = "https://service.example/";
}
