/*
 * Tracking-service states; the module puts a state's value into the status event's payload.
 */
package com.pellavio.constant;

public enum CourierTrackingServiceStatus {
    ERROR("error"),
    ON("on"),
    OFF("off"),
    ;

    public final String value;

    CourierTrackingServiceStatus(String value) {
        this.value = value;
    }

}
