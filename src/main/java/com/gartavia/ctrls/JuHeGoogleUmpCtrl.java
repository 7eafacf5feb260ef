/*
 * Runs the Google User Messaging Platform consent check when the manifest has an AdMob application
 * id, and reports the outcome through the callback's success method with a status string. The
 * string is "" when no id is configured, "success" after the consent form flow ends,
 * "NOT_REQUIRED", "UNKNOWN", or "fail" when the consent update fails. onJuHeFail is never called,
 * so callers branch on the string. The REQUIRED case also records analytics events before and
 * after the form through JuHeShuShuCtrl.
 */
package com.gartavia.ctrls;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.tools.JuHeAppInfo;

public class JuHeGoogleUmpCtrl {
    public static JuHeGoogleUmpCtrl googleUmpCtrl = null;

    /**
     * Kept in a field because the asynchronous success listener reads its status after
     * requestConsentInfoUpdate returns.
     */
    private ConsentInformation consentInformation;

    public static JuHeGoogleUmpCtrl instance() {
        if(googleUmpCtrl == null) {
            googleUmpCtrl = new JuHeGoogleUmpCtrl();
        }
        return googleUmpCtrl;
    }

    public void showGoogleUmpView(final Activity activity, final JuHeCommonCb cb) {
        // A null result means the manifest lacks this meta-data key; consent is then skipped
        // entirely.
        String juHeAdAppId = JuHeAppInfo.getMetaData(activity, "com.google.android.gms.ads.APPLICATION_ID");
        if(juHeAdAppId == null) {
            Log.d("kxd_ump", "com.google.android.gms.ads.APPLICATION_ID --------------------- 未配置");
            cb.onJuHeSuccess("");
        } else {
            // These debug settings are attached to the request parameters built just below.
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity).
                    addTestDeviceHashedId("").build();
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setConsentDebugSettings(debugSettings)
                    .build();
            consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            //The consent information state was updated.
                            Log.d("kxd_ump","onConsentInfoUpdateSuccess --------------------- ");
                            // The branch is chosen by the privacy-options requirement status, not
                            // by the consent status.
                            if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                                Log.d("kxd_ump","onConsentInfoUpdateSuccess --------------------- REQUIRED");
                                JuHeShuShuCtrl.instance().track("UMP_init", null);
                                // The library loads and shows the form only if consent is
                                // required; the listener fires when that flow ends.
                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                                        new ConsentForm.OnConsentFormDismissedListener() {
                                            @Override
                                            public void onConsentFormDismissed(FormError formError) {
                                                Log.d("kxd_ump","onConsentFormDismissed --------------------- ");
                                                // formError is not inspected, so this path always
                                                // reports "success"; the callback runs before the
                                                // agree event is tracked.
                                                cb.onJuHeSuccess("success");
                                                JuHeShuShuCtrl.instance().track("UMP_init_agree_success", null);
                                            }
                                        });
                            } else if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) {
                                Log.d("kxd_ump","onConsentInfoUpdateSuccess --------------------- NOT_REQUIRED");
                                cb.onJuHeSuccess("NOT_REQUIRED");
                            } else {
                                Log.d("kxd_ump","onConsentInfoUpdateSuccess --------------------- UNKNOWN");
                                cb.onJuHeSuccess("UNKNOWN");
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            //Handle the error.
                            Log.d("kxd_ump","onConsentInfoUpdateFailure --------------------- " + formError.toString());
                            Log.d("kxd_ump","onConsentInfoUpdateFailure --------------------- " + formError.getErrorCode());
                            Log.d("kxd_ump","onConsentInfoUpdateFailure --------------------- " + formError.getMessage());
                            // A failed update is still reported through onJuHeSuccess, with "fail"
                            // as the result.
                            cb.onJuHeSuccess("fail");
                        }
                    });
        }

    }
}
