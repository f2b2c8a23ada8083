package com.fenrorex.app51zxw.android.entity;

/**
 * An article in the article lists and search results: name holds its id, code its title, note
 * its creation date and level its reading count. The article search screen fills the same
 * fields as id, title, createDate and readingCount.
 */
public class NoteEntity {
    private String name;
    private String code;
    private String note;
    private int level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.name = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.code = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCreateDate(String createDate) {
        this.note = createDate;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setReadingCount(int readingCount) {
        this.level = readingCount;
    }
}
