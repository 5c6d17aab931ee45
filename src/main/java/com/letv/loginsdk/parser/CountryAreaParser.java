package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.CountryAreaBeanList;

public class CountryAreaParser extends LetvBaseParser<CountryAreaBeanList> {
    public CountryAreaParser() {
        super(CountryAreaBeanList.class, false);
    }
}
