package com.teltator.up.vo;

public class AppCategory {

    private String id;
    private String name;
    // 0 to 5, the grade a category's tile shows.
    private int score;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }
}
