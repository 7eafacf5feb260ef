/*
 * Stand-in for Google's User Messaging Platform SDK (com.google.android.ump, not served on Maven
 * Central). Holds only what com.gartavia.ctrls.JuHeGoogleUmpCtrl calls; see UserMessagingPlatform
 * for how the answer is chosen (system property "ump.status").
 */
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Debug settings; the stand-in only keeps them. */
public class ConsentDebugSettings {
    private final List<String> testDeviceHashedIds;

    private ConsentDebugSettings(List<String> ids) {
        this.testDeviceHashedIds = ids;
    }

    public static class Builder {
        private final List<String> ids = new ArrayList<String>();

        public Builder(Context context) {
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            ids.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(ids);
        }
    }
}
