/*
 * A named category of goods with a list of id and value pairs. Everything has a getter only, and
 * the nested ids are ints that default to 0.
 */
package com.ralreren.albatross.entity.mall.goods;

import java.util.List;

public class GoodsCategoryEntity {
    private String name;
    private List<Value> values;

    public String getName() {
        return name;
    }

    public List<Value> getValues() {
        return values;
    }

    /**
     * Each entry pairs an int id with its display value.
     */
    public static class Value {
        private int id;
        private String value;

        public int getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }
}
