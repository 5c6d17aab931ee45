// Stand-in for the Baidu location SDK's Poi: a place near a location fix.
package com.baidu.location;

public class Poi {
    private final String name;

    Poi(String name) { this.name = name; }

    public String getName() { return name; }
}
