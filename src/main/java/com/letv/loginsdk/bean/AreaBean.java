package com.letv.loginsdk.bean;

import java.util.List;

/** Provinces and their cities, for the address picker. */
public class AreaBean extends LetvBaseBean {
    public List<Province> provinces;

    public static class Province implements java.io.Serializable {
        public String name;
        public List<String> cities;
    }
}
