/*
 * Holds one courier position report; its fields become the JSON keys companyId, latitude,
 * longitude and status, where status is on, heart_beat or off in the tests.
 */
package com.pellavio.domain;

/**
 * One position report, turned by Gson into the body of the update location request.
 */
public class CourierGeoUpdate {
    private Long companyId;
    private double latitude;
    private double longitude;
    private String status;

    public CourierGeoUpdate(Long companyId, double latitude, double longitude, String status) {
        this.companyId = companyId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.status = status;
    }
}
