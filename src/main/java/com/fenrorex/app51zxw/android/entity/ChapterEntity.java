package com.fenrorex.app51zxw.android.entity;

/**
 * A recommended course: title holds its course id, code its name, kind its image url and note
 * its type ("1" a classic course, "2" a mini course). The mini-course screen fills the same
 * fields as id, name, image and type.
 */
public class ChapterEntity {
    private String title;
    private String code;
    private String kind;
    private String note;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.title = id;
    }

    public String getCourseId() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.code = name;
    }

    public String getCourseName() {
        return code;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setImage(String image) {
        this.kind = image;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getType() {
        return note;
    }

    public void setType(String type) {
        this.note = type;
    }
}
