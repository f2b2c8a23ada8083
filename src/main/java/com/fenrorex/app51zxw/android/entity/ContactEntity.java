package com.fenrorex.app51zxw.android.entity;

/**
 * A job (career plan) in the course lists: name holds the job id, email the job name and address
 * its image url.
 */
public class ContactEntity {
    private String name;
    private String email;
    private String address;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
