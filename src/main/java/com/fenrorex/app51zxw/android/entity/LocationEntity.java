package com.fenrorex.app51zxw.android.entity;

/**
 * A teacher's net class: city holds the class id, province its name, district its cover url,
 * zipCode the lesson count, latitude the student count and longitude the start time. house and
 * street keep the teacher's user name and real name.
 */
public class LocationEntity {
    private String city;
    private String province;
    private String district;
    private String zipCode;
    private String latitude;
    private String longitude;
    private String house;
    private String street;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void noOpSetHouse(String house) {
        this.house = house;
    }

    public void noOpSetStreet(String street) {
        this.street = street;
    }
}
