package com.teltator.up.vo;

// A recommended app of a category.
public class RecApp {

    private String appName;
    private String iconUrl;
    private String apkFileUrl;
    private String viewApkFileSize;
    // The sub-category name.
    private String scname;
    private String[] labels;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public String getViewApkFileSize() {
        return viewApkFileSize;
    }

    public String getScname() {
        return scname;
    }

    public String[] getLabels() {
        return labels;
    }
}
