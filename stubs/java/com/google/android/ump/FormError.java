/*
 * Stand-in for Google's User Messaging Platform SDK (com.google.android.ump, not served on Maven
 * Central). Holds only what com.gartavia.ctrls.JuHeGoogleUmpCtrl calls; see UserMessagingPlatform
 * for how the answer is chosen (system property "ump.status").
 */
package com.google.android.ump;

/** An error from a consent request or form. */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "FormError{errorCode=" + errorCode + ", message=" + message + "}";
    }
}
