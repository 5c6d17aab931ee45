/*
 * A place attached to a moment, stored by xUtils in the location table with id as its key. The id
 * has a setter but no getter, so callers assign it before saving and can never read it back from
 * this class.
 */
package com.ralreren.albatross.entity.community;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "location")
public class LocationBean {
    @Column(name = "id", isId = true)
    private String id;
    @Column(name = "location_name")
    private String location_name;
    /**
     * Both coordinates are primitive doubles, so a location whose coordinates were never set reads
     * as 0.0, 0.0 rather than null.
     */
    @Column(name = "latitude")
    private double latitude;
    @Column(name = "longitude")
    private double longitude;

    public void setId(String id) {
        this.id = id;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
