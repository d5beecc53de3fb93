package com.teltator.up.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CateShowInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cateId;
    private String cateName;
    private int score;
    // This device's apps of the category.
    private List<AppInfo> followApps = new ArrayList<AppInfo>();
    private int bkg_source;

    public CateShowInfo(String cateId, String cateName, int score) {
        this.cateId = cateId;
        this.cateName = cateName;
        this.score = score;
    }

    public String getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public int getScore() {
        return score;
    }

    public List<AppInfo> getFollowApps() {
        return followApps;
    }

    public int getBkg_source() {
        return bkg_source;
    }

    public void setBkg_source(int bkg_source) {
        this.bkg_source = bkg_source;
    }
}
