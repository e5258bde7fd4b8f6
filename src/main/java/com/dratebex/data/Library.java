/*
 * A value object for one library: a name, a drawable resource id, city, country, a coordinate pair
 * and meeting-location text. The name is set only through the one-argument constructor, and the
 * other fields are set through setters.
 */
package com.dratebex.data;

import com.dratebex.dratebex.R;

import java.io.Serializable;

/**
 * A DrateBex library shown in the libraries tab. Without setImage it shows the default book image.
 */
public class Library implements Serializable {
    private String name;
    /**
     * A drawable resource id, not a bitmap; every new Library starts with the default book image.
     */
    private int image = R.drawable.book_default;
    private String city;
    private String country;
    /**
     * Stored as given, with no check on its length.
     */
    private double[] latLong;
    private String meetingLocationDetails;

    public Library() {
    }

    public Library(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Latitude first, then longitude.
     */
    public void setLatLong(double[] latLong) {
        this.latLong = latLong;
    }

    public void setMeetingLocationDetails(String meetingLocationDetails) {
        this.meetingLocationDetails = meetingLocationDetails;
    }
}
