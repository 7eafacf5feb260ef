/*
 * Stand-in for Google's User Messaging Platform SDK (com.google.android.ump, not served on Maven
 * Central). Holds only what com.gartavia.ctrls.JuHeGoogleUmpCtrl calls; see UserMessagingPlatform
 * for how the answer is chosen (system property "ump.status").
 */
package com.google.android.ump;

/** The consent form; only its dismissal listener is used. */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form was shown and closed normally. */
        void onConsentFormDismissed(FormError formError);
    }
}
