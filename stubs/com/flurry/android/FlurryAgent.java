// Stand-in for the Flurry analytics SDK: every call is a no-op, so nothing leaves the machine.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventId) {
    }

    public static void setUserId(String userId) {
    }

    public static void setVersionName(String versionName) {
    }

    public static void setAge(int age) {
    }

    public static void setGender(byte gender) {
    }
}
