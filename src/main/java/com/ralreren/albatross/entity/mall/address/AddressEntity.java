/*
 * A postal address that can be read and edited. The region fields and the recipient's full name
 * and mobile number each have a getter and a setter. id has only a getter, while type and userId
 * have only setters. It is Serializable, so a whole address can travel in an Intent or Bundle.
 */
package com.ralreren.albatross.entity.mall.address;

import java.io.Serializable;

public class AddressEntity implements Serializable {
    /**
     * There is no setter for id, so an address built in the app has a null id, and only a
     * reflective fill gives it a value.
     */
    private String id;
    /**
     * type and userId can only be written, so they are set on outgoing data and never read back
     * through this class.
     */
    private String type;
    /**
     * This is a primitive boolean, so a new or unfilled address starts as not default. It is read
     * through getIsDefault rather than an is-prefixed getter.
     */
    private boolean isDefault;
    private String userId;
    /**
     * The region is stored as four separate strings from country down to district, and
     * detailAddress holds the rest. Callers join them together in whatever order they choose.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String fullName;
    private String contactMobile;
    private String detailAddress;

    public String getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
}
