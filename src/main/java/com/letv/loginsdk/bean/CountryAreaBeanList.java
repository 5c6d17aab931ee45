/*
 * Country list returned by the server, each entry holding an area id, display name and flag image
 * that the picker screen reads through getters.
 */
package com.letv.loginsdk.bean;

import java.util.ArrayList;
import java.util.List;

/** The country list: area code and flag image per country. */
public class CountryAreaBeanList extends LetvBaseBean {
    /**
     * Starts as an empty list, not null, so callers can loop over it before anything is added.
     */
    public List<CountryAreaBean> list = new ArrayList<CountryAreaBean>();

    public static class CountryAreaBean implements java.io.Serializable {
        private String countryAreaId;
        private String countryAreaName;
        private String countryAreaImage;

        /**
         * The only way to set the fields; the bean has no setters.
         */
        public CountryAreaBean(String id, String name, String image) {
            countryAreaId = id;
            countryAreaName = name;
            countryAreaImage = image;
        }

        public String getCountryAreaId() { return countryAreaId; }
        public String getCountryAreaName() { return countryAreaName; }
        public String getCountryAreaImage() { return countryAreaImage; }
    }
}
