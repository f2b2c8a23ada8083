package com.fenrorex.app51zxw.android.entity;

/**
 * A followed course: userId and remark hold the course id, avatar its name, email its major id,
 * nickname the latest update message, valid and visible (mini course) its flags.
 */
public class UserProfileEntity {
    private String userId;
    private String remark;
    private String avatar;
    private String email;
    private String nickname;
    private boolean valid;
    private boolean visible;
    private boolean flag;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void skipFlag(boolean flag) {
        this.flag = flag;
    }
}
