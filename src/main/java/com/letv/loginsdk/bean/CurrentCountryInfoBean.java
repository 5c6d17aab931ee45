/*
 * Holds an area's sign-in base address, country id, country code and flag image, exposed through
 * getters only.
 */
package com.letv.loginsdk.bean;

/** The sign-in domain and country of an area. */
public class CurrentCountryInfoBean extends LetvBaseBean {
    private String countrySsoUrl;
    private String countryID;
    private String countryCode;
    private String countryImage;

    public String getCountrySsoUrl() { return countrySsoUrl; }
    public String getCountryID() { return countryID; }
    public String getCountryCode() { return countryCode; }
    public String getCountryImage() { return countryImage; }
}
