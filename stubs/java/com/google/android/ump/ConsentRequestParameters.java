/*
 * Stand-in for Google's User Messaging Platform SDK (com.google.android.ump, not served on Maven
 * Central). Holds only what com.gartavia.ctrls.JuHeGoogleUmpCtrl calls; see UserMessagingPlatform
 * for how the answer is chosen (system property "ump.status").
 */
package com.google.android.ump;

/** Request parameters; the stand-in only keeps the debug settings. */
public class ConsentRequestParameters {
    private final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(ConsentDebugSettings debugSettings) {
        this.debugSettings = debugSettings;
    }

    public static class Builder {
        private ConsentDebugSettings debugSettings;

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(debugSettings);
        }
    }
}
