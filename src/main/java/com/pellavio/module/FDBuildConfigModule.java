/*
 * A React Native native module that reads the app's string resources and hands them to JavaScript
 * in one promise. getBuildConfigs builds a map of 16 uppercase keys, each filled by
 * getResourcesAsString from a com.ralrizo.R string id. It then resolves the promise with that map.
 * The module is stateless, so calls can be repeated in any order.
 */
package com.pellavio.module;

import com.ralrizo.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class FDBuildConfigModule extends ReactContextBaseJavaModule {
    /**
     * Package-private, so only code in com.pellavio.module can construct it.
     */
    FDBuildConfigModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so renaming it breaks the JS side.
        return "FDBuildConfigModule";
    }

    /**
     * Resolves the id through the application context's Resources; getString throws if the id is
     * absent, which the caller's catch turns into a rejection.
     */
    private String getResourcesAsString(int resourceId){
        return getReactApplicationContext().getResources().getString(resourceId);
    }

    @ReactMethod
    public void getBuildConfigs(Promise promise) {
        // All-or-nothing: if any lookup throws, the promise is rejected and JavaScript gets no
        // partial map.
        try {
            WritableMap params = Arguments.createMap();
            params.putString("APP_NAME",getResourcesAsString(R.string.app_name));
            params.putString("BASE_URL",getResourcesAsString(R.string.base_url));
            params.putString("SHORT_COMPANY_NAME",getResourcesAsString(R.string.short_company_name));
            params.putString("COMPANY_NAME",getResourcesAsString(R.string.company_name));
            params.putString("WHITELABEL_APP",getResourcesAsString(R.string.whitelabel_app));
            params.putString("STYLES_BRAND_COLOR_AND_BUTTONS_BACKGROUND",getResourcesAsString(R.string.styles_brand_color_and_buttons_background));
            params.putString("STYLES_BRAND_COLOR_AND_BUTTONS_TEXT",getResourcesAsString(R.string.styles_brand_color_and_buttons_text));
            params.putString("STYLES_BACKGROUND",getResourcesAsString(R.string.styles_background));
            params.putString("STYLES_TEXT",getResourcesAsString(R.string.styles_text));
            params.putString("STYLES_HEADING_BACKGROUND",getResourcesAsString(R.string.styles_heading_background));
            params.putString("STYLES_HEADING_PRIMARY_TEXT",getResourcesAsString(R.string.styles_heading_primary_text));
            params.putString("STYLES_HEADING_SECONDARY_TEXT",getResourcesAsString(R.string.styles_heading_secondary_text));
            params.putString("STYLES_LIGHT_TEXT",getResourcesAsString(R.string.styles_light_text));
            params.putString("STYLES_LIGHT_BORDER",getResourcesAsString(R.string.styles_light_border));
            params.putString("STYLES_LIGHT_BACKGROUND",getResourcesAsString(R.string.styles_light_background));
            params.putString("PRIVACY_POLICY_URL",getResourcesAsString(R.string.privacy_policy_url));

            // Resolved only after every key is set, so a successful result always contains all 16
            // entries.
            promise.resolve(params);

        } catch (Exception e) {
            // The exception message doubles as the rejection code, and it may be null.
            promise.reject(e.getMessage(), e);
        }
    }
}
