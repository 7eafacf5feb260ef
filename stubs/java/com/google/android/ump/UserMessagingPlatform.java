/*
 * Stand-in for Google's User Messaging Platform SDK (com.google.android.ump, not served on Maven
 * Central). Holds only what com.gartavia.ctrls.JuHeGoogleUmpCtrl calls; see UserMessagingPlatform
 * for how the answer is chosen (system property "ump.status").
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Entry point. The answer of each requestConsentInfoUpdate comes from the system property
 * "ump.status" (default NOT_REQUIRED), read at request time:
 * REQUIRED / NOT_REQUIRED / UNKNOWN -> update succeeds with that privacy-options status;
 * FAIL -> update fails with a FormError. Any other value counts as UNKNOWN.
 * loadAndShowConsentFormIfRequired shows an AlertDialog ("Consent", OK) when the status is REQUIRED
 * and calls the listener with a null error when it is dismissed; otherwise it calls the listener
 * at once. All listeners run on the main looper.
 */
public class UserMessagingPlatform {

    private static StubConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new StubConsentInformation();
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(final Activity activity,
                                                        final ConsentForm.OnConsentFormDismissedListener listener) {
        final boolean required = consentInformation != null
                && consentInformation.status == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!required) {
                    listener.onConsentFormDismissed(null);
                    return;
                }
                Log.d("kxd_ump", "UMP(stub) showing consent form");
                new AlertDialog.Builder(activity)
                        .setTitle("Consent")
                        .setMessage("This app asks for your consent to use your data for ads.")
                        .setPositiveButton("OK", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                listener.onConsentFormDismissed(null);
                            }
                        })
                        .show();
            }
        });
    }

    private static class StubConsentInformation implements ConsentInformation {
        private volatile PrivacyOptionsRequirementStatus status = PrivacyOptionsRequirementStatus.UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             final OnConsentInfoUpdateSuccessListener successListener,
                                             final OnConsentInfoUpdateFailureListener failureListener) {
            final String setting = System.getProperty("ump.status", "NOT_REQUIRED");
            Log.d("kxd_ump", "UMP(stub) ump.status = " + setting);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if ("FAIL".equals(setting)) {
                        failureListener.onConsentInfoUpdateFailure(new FormError(2, "consent info update failed (stub)"));
                        return;
                    }
                    if ("REQUIRED".equals(setting)) {
                        status = PrivacyOptionsRequirementStatus.REQUIRED;
                    } else if ("NOT_REQUIRED".equals(setting)) {
                        status = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
                    } else {
                        status = PrivacyOptionsRequirementStatus.UNKNOWN;
                    }
                    successListener.onConsentInfoUpdateSuccess();
                }
            });
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return status;
        }
    }
}
