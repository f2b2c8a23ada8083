package com.fenrorex.app51zxw.android.entity;

/**
 * A chapter (group) of a course catalogue: its title and whether the group is expanded
 * (visible and expanded are the same flag).
 */
public class NoticeEntity {
    private String title;
    private boolean visible;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setExpanded(boolean expanded) {
        this.visible = expanded;
    }
}
