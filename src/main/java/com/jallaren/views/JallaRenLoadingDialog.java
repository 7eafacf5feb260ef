/*
 * Builds a progress dialog entirely in code, with no layout resource: one horizontal row holding a
 * spinner and the message, padded on every side.
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A not-cancelable loading dialog: a spinner and the message side by side, built in code.
 */
public class JallaRenLoadingDialog extends Dialog {

    public JallaRenLoadingDialog(Activity activity, String msg) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16dp to pixels; at density 2.0 this is 32, and the cast truncates, so density
        // 1.33 gives 21.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(msg);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        // Neither the back key nor a touch outside closes it, so the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
