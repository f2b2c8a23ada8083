/*
 * Stores one teacher in six string fields. Many accessor pairs are aliases: each one reads or
 * writes the same field as its plain-named accessor, so a value set through any name is seen
 * through all the names for that field. A few getters (getUserId, getOwnerName, getHeadUrl,
 * getAvatarUrl, getNickName) have no matching setter.
 */
package com.fenrorex.app51zxw.android.entity;

/**
 * A teacher: id, name, tag (title), avatar (image url), about (profile) and nickname. The
 * screens fill and read these under several names (teacherId, teacherImg, imageUrl, profile,
 * ...), each kept here on the one field it stands for.
 */
public class TeacherInfo {
    private String id;
    private String name;
    private String tag;
    private String avatar;
    private String about;
    private String nickname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeacherId() {
        return id;
    }

    public void setTeacherId(String teacherId) {
        this.id = teacherId;
    }

    /**
     * Returns the teacher id, not a separate user id; set it through setId or setTeacherId.
     */
    public String getUserId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacherName() {
        return name;
    }

    public void setTeacherName(String teacherName) {
        this.name = teacherName;
    }

    /**
     * Same value as getName and getTeacherName; there is no setOwnerName.
     */
    public String getOwnerName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTeacherTag() {
        return tag;
    }

    public void setTeacherTag(String teacherTag) {
        this.tag = teacherTag;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Six getters return avatar and four setters write it, so whichever setter ran last decides
     * what all six return.
     */
    public String getImageUrl() {
        return avatar;
    }

    public void setImageUrl(String imageUrl) {
        this.avatar = imageUrl;
    }

    public String getImage() {
        return avatar;
    }

    public void setImage(String image) {
        this.avatar = image;
    }

    public String getTeacherImg() {
        return avatar;
    }

    public void setTeacherImg(String teacherImg) {
        this.avatar = teacherImg;
    }

    public String getHeadUrl() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getProfile() {
        return about;
    }

    public void setProfile(String profile) {
        this.about = profile;
    }

    public String getTeacherAbout() {
        return about;
    }

    public void setTeacherAbout(String teacherAbout) {
        this.about = teacherAbout;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Differs from getNickname only in the capital N; both return nickname, and only setNickname
     * writes it.
     */
    public String getNickName() {
        return nickname;
    }
}
