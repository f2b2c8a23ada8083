package com.fenrorex.app51zxw.android.entity;

/**
 * A V-coin top-up record: key is the amount paid, value the time, label the V-coins and visible
 * whether the row is shown.
 */
public class SettingItemEntity {
    private String key;
    private String value;
    private String label;
    private boolean visible;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
