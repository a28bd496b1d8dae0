/*
 * Names the single tracking event; its value is the event name emitted to JavaScript.
 */
package com.pellavio.constant;

public enum CourierTrackingServiceEvent {
    STATUS_CHANGED("COURIER_TRACKING_SERVICE_STATUS_CHANGED"),
    ;

    public final String value;

    CourierTrackingServiceEvent(String value) {
        this.value = value;
    }

}
