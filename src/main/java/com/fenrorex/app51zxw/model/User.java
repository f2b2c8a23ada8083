/*
 * Holds one user's account, contact, social-account and medal data as a plain bean, filled and
 * read through paired getters and setters. No setter validates or transforms its input, so every
 * value is stored exactly as given. The string fields stay null and userMedal stays 0 until their
 * setters are called.
 */
package com.fenrorex.app51zxw.model;

/**
 * Fields carry no constraints; callers must treat any string here as possibly null.
 */
public class User {
    private String userId;
    private String userPw;
    private String userName;
    private String userPhone;
    private String userEmail;
    private String userHead;
    private String userQQ;
    private String userWB;
    private String userWX;
    private String userVnum;
    private String userType;
    /**
     * The only primitive field, so an unset medal reads as 0 rather than null.
     */
    private int userMedal;
    private String checkB;

    public String getCheckB() {
        return checkB;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserHead() {
        return userHead;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserMedal() {
        return userMedal;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserPw() {
        return userPw;
    }

    public String getUserQQ() {
        return userQQ;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserVnum() {
        return userVnum;
    }

    public String getUserWB() {
        return userWB;
    }

    public String getUserWX() {
        return userWX;
    }

    /**
     * Stores the value as given; null is accepted like any other value.
     */
    public void setCheckB(String checkB) {
        this.checkB = checkB;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserMedal(int userMedal) {
        this.userMedal = userMedal;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserPw(String userPw) {
        this.userPw = userPw;
    }

    public void setUserQQ(String userQQ) {
        this.userQQ = userQQ;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserVnum(String userVnum) {
        this.userVnum = userVnum;
    }

    public void setUserWB(String userWB) {
        this.userWB = userWB;
    }

    public void setUserWX(String userWX) {
        this.userWX = userWX;
    }
}
