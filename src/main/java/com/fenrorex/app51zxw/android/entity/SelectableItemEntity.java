package com.fenrorex.app51zxw.android.entity;

/**
 * A choice in a filter list (a major or a course type): code identifies it, title is shown,
 * description holds its icon url and checked marks the current choice.
 */
public class SelectableItemEntity {
    private String code;
    private String title;
    private String description;
    private boolean checked;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
