package com.example.orangebird.model;

import java.util.List;

/**
 * Body of UploadVoucher: the order id and the uploaded file URLs.
 */
public class Upload {
    String id;

    List<String> files;

    public void setId(String id) {
        this.id = id;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }
}
