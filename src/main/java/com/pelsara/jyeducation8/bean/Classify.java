package com.pelsara.jyeducation8.bean;

/**
 * A category of the market; its type names the app list <type>.json.
 */
public class Classify {
    private String name;
    /**
     * Boxed, so it stays null when a category's JSON has no type.
     */
    private Integer type;

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
