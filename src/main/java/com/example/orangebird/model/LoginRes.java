package com.example.orangebird.model;

/**
 * Names the login answer; the server sends the token itself as the data.
 */
public class LoginRes {
    String token;
}
