package com.syvatia.xueliang.model;

import java.io.Serializable;

/**
 * A point picked on the map with its address; passed whole in an extra.
 */
public class Location implements Serializable {
    private String address;
    private double lat;
    private double lng;

    public Location(String address, double lat, double lng) {
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
