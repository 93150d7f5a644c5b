// Stand-in for the Facebook SDK 4.x (com.facebook.appevents.AppEventsLogger): plain replacement so the project's code runs; not the real SDK.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    private static final String EVENT_ACTIVATED_APP = "fb_mobile_activate_app";
    private static final List<LoggedEvent> events = new ArrayList<LoggedEvent>();

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        record(EVENT_ACTIVATED_APP, null, null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, double valueToSum) {
        record(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    // What has been logged so far, oldest first.
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<LoggedEvent>(events));
        }
    }

    /**
     * The SDK batches events and sends them to Facebook; here each event, with a copy of its
     * parameters, only joins the static list, which nothing clears.
     */
    private static void record(String name, Double valueToSum, Bundle parameters) {
        LoggedEvent event = new LoggedEvent(name, valueToSum, parameters == null ? null : new Bundle(parameters));
        synchronized (events) {
            events.add(event);
        }
    }

    public static final class LoggedEvent {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        LoggedEvent(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }
}
