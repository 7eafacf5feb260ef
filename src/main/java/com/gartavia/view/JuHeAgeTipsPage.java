/*
 * Shows a web page in a WebView that fills the screen above a Close button, and reports back to
 * whoever is waiting on JuHeAgeTipsCtrl. The Close button and the back key both go through
 * closeJuHePage. That method finishes the activity without a transition and, only for a first-time
 * opening, answers the stored callback a single time.
 */
package com.gartavia.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.ctrls.JuHeAgeTipsCtrl;

/**
 * Shows the age-tips page (extra JUHE_AGE_FIT_URL) with a Close button. When opened for the
 * first launch (extra JUHE_AGE_FIT_FIRST_TIME true), closing answers the callback kept by
 * JuHeAgeTipsCtrl with success "".
 */
public class JuHeAgeTipsPage extends Activity {

    private boolean firstTime;
    /**
     * Set on the first close of a first-time page. A Close tap and a back press can both arrive
     * before the activity is gone, and without this flag both would answer the callback.
     */
    private boolean answered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("JUHE_AGE_FIT_URL");
        firstTime = getIntent().getBooleanExtra("JUHE_AGE_FIT_FIRST_TIME", false);
        Log.d("kxd", "JuHeAgeTipsPage url = " + url + ", firstTime = " + firstTime);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // A height of 0 with weight 1 gives the WebView all the height the button leaves over.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeJuHePage();
            }
        });
        root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // With no URL or an empty one the WebView stays blank, but the page still opens and Close
        // still answers the callback.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        closeJuHePage();
    }

    private void closeJuHePage() {
        finish();
        // Zero for both animations removes the exit transition.
        overridePendingTransition(0, 0);
        // A page that is not first-time reports nothing. When the ctrl holds no callback, the page
        // still counts as answered.
        if (firstTime && !answered) {
            answered = true;
            JuHeCommonCb cb = JuHeAgeTipsCtrl.instance().getJuHeAgeFitCb();
            if (cb != null) {
                cb.onJuHeSuccess("");
            }
        }
    }
}
