/*
 * Writes the event name and its parameter map to the log; a null map prints as null.
 */
package ddcg;

import java.util.Map;

/**
 * Stand-in for the analytics service: events and their parameters are only logged.
 */
public class EventTracker {

    public static void track(String event, Map<String, String> params) {
        Logger.log("EventTracker", event + " " + params);
    }
}
