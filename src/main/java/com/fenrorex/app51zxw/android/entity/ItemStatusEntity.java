package com.fenrorex.app51zxw.android.entity;

/**
 * A course in the "my comments" and "my notes" lists: id is the course id, code its name, name
 * its cover url, score the number of comments or notes and enabled whether it is a mini course.
 */
public class ItemStatusEntity {
    private Integer id;
    private String code;
    private String name;
    private Integer score;
    private boolean enabled;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
