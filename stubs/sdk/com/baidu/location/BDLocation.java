/* Stand-in for the Baidu location SDK, which can't be had here: the device's position comes from the
 * system property "standin.location" ("latitude,longitude[,city,district,street,streetNumber]"). */
package com.baidu.location;

public class BDLocation {
    private double latitude, longitude;
    private String city, district, street, streetNumber;

    /** The position that the setting names, or null when it names none. */
    static BDLocation current() {
        String value = System.getProperty("standin.location");
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",", -1);
        BDLocation location = new BDLocation();
        location.latitude = Double.parseDouble(parts[0].trim());
        location.longitude = Double.parseDouble(parts[1].trim());
        location.city = parts.length > 2 ? parts[2] : null;
        location.district = parts.length > 3 ? parts[3] : null;
        location.street = parts.length > 4 ? parts[4] : null;
        location.streetNumber = parts.length > 5 ? parts[5] : null;
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
