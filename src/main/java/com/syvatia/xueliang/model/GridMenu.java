package com.syvatia.xueliang.model;

/**
 * One entry of the home menu grid: its icon and its title.
 */
public class GridMenu {
    private int iconRes;
    private String title;

    public GridMenu(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
