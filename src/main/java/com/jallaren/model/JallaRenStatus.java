package com.jallaren.model;

/**
 * Account state from the latest login reply.
 */
public class JallaRenStatus {
    private static JallaRenStatus mInstance;

    /** True when the login reply's is_bind_third is 1, or after a TikTok bind. */
    public boolean isBindThirdPlatformAccount = false;

    public static JallaRenStatus instance() {
        if (mInstance == null) {
            mInstance = new JallaRenStatus();
        }
        return mInstance;
    }
}
