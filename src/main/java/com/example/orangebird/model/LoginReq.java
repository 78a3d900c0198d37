/*
 * Write-only login request: setters fill the mobile, check code and client id, and no getter reads
 * them back.
 */
package com.example.orangebird.model;

public class LoginReq {
    String mobile;

    String check_code;

    String client_id;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCheck_code(String check_code) {
        this.check_code = check_code;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }
}
