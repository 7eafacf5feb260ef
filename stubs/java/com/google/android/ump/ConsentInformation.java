/*
 * Stand-in for Google's User Messaging Platform SDK (com.google.android.ump, not served on Maven
 * Central). Holds only what com.gartavia.ctrls.JuHeGoogleUmpCtrl calls; see UserMessagingPlatform
 * for how the answer is chosen (system property "ump.status").
 */
package com.google.android.ump;

import android.app.Activity;

/** Consent state of this app; obtained from UserMessagingPlatform.getConsentInformation. */
public interface ConsentInformation {

    enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener successListener,
                                  OnConsentInfoUpdateFailureListener failureListener);

    /** UNKNOWN until an update has succeeded. */
    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();
}
