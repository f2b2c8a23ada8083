/*
 * Carries the signed-in user's details across screens as a Parcelable. writeToParcel writes the
 * six strings in declaration order and the Parcel constructor reads them back in that same order,
 * so the two lists must stay aligned. Values go in only through the server-named setters and come
 * out only through the plain getters, so setUserPhone fills the value that getRemark returns.
 */
package com.fenrorex.app51zxw.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user handed to the pay screens: id is the user id, name the user name, avatar
 * the e-mail, phone the user type, email the V-coin count and remark the phone number.
 */
public class PersonPar implements Parcelable {
    private String id;
    private String name;
    private String avatar;
    private String phone;
    private String email;
    private String remark;

    public PersonPar() {
    }

    /**
     * Reads in the order id, name, avatar, phone, email, remark; since every value is a string,
     * swapping two reads would silently exchange their values instead of failing.
     */
    protected PersonPar(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        phone = in.readString();
        email = in.readString();
        remark = in.readString();
    }

    public static final Creator<PersonPar> CREATOR = new Creator<PersonPar>() {
        @Override
        public PersonPar createFromParcel(Parcel in) {
            return new PersonPar(in);
        }

        @Override
        public PersonPar[] newArray(int size) {
            return new PersonPar[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(remark);
    }

    public String getId() {
        return id;
    }

    public void setUserId(String userId) {
        this.id = userId;
    }

    public String getName() {
        return name;
    }

    public void setUserName(String userName) {
        this.name = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setUserEmail(String userEmail) {
        this.avatar = userEmail;
    }

    public String getPhone() {
        return phone;
    }

    public void setUserType(String userType) {
        this.phone = userType;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The V-coin count is stored as a string and not parsed here.
     */
    public void setUserVnum(String userVnum) {
        this.email = userVnum;
    }

    public String getRemark() {
        return remark;
    }

    public void setUserPhone(String userPhone) {
        this.remark = userPhone;
    }
}
