/*
 * Shared string constants: a log tag and a notification channel id.
 */
package com.pellavio.constant;

public class Properties {

    public static final String TAG = "FoodyDelivery";
    public static final String NOTIFICATION_CHANNEL_BACKGROUND_ID = "background_channel_id";

}
