package com.fenrorex.app51zxw.android.entity;

/**
 * A career plan shown on the home screen: name holds the plan id, code its name, type its logo
 * url and avatar its description.
 */
public class AccountEntity {
    private String name;
    private String code;
    private String type;
    private String avatar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
