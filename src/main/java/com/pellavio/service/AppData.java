/*
 * Static holder for the backend address, company id, token and translation map that the location
 * senders read, with fallbacks for missing values.
 */
package com.pellavio.service;

import com.facebook.react.bridge.ReadableMap;

public class AppData {
    public static String baseUrl;
    public static String companyId;
    public static String token;
    public static ReadableMap i18n;


    public static String getLocalizedString(String key) {
        // A missing key such as "eta" comes back as "key-eta".
        String defaultMessage = "key-" + key;
        return i18n != null && i18n.getString(key) != null ? i18n.getString(key) : defaultMessage;
    }

    public static String getCompanyIdOrDefault() {
        return companyId == null ? "0" : companyId;
    }
}
