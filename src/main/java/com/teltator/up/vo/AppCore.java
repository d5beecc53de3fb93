package com.teltator.up.vo;

// An app as the server knows it: its package and the category it belongs to.
public class AppCore {

    private String packageName;
    private String cateId;

    public String getPackageName() {
        return packageName;
    }

    public String getCateId() {
        return cateId;
    }
}
