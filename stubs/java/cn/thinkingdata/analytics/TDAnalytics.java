/*
 * Stand-in for the ShuShu (ThinkingData) analytics SDK's cn.thinkingdata.analytics.TDAnalytics
 * (not served on Maven Central). Holds only track, which logs each event and records it in TRACKED.
 */
package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TDAnalytics {

    /** Every tracked event as {event name, properties as JSON text or null}, oldest first. */
    public static final List<String[]> TRACKED = Collections.synchronizedList(new ArrayList<String[]>());

    public static void track(String event, JSONObject props) {
        String text = props == null ? null : props.toString();
        Log.d("kxd", "TDAnalytics(stub) track " + event + " : " + text);
        TRACKED.add(new String[]{event, text});
    }
}
