package com.fenrorex.app51zxw.android.entity;

/**
 * A teacher's course: name holds the course id, email its name, phone its cover url, remark its
 * description and online whether it is a mini course.
 */
public class UserContactEntity {
    private String name;
    private String email;
    private String phone;
    private String remark;
    private boolean online;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
