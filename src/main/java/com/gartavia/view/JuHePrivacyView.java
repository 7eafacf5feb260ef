package com.gartavia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.ctrls.JuHePrivacyCtrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Privacy-terms page opened by JuHePrivacyCtrl with extra "JuHe_Privacy" (the server data object
 * as JSON text: privacy_content, agreement_url, policy_url). Agree stores privacy_ok = true in
 * preferences "jh_privacy" and answers the ctrl's privacy callback with success; Disagree answers
 * with failure. Back does nothing, so the page is left only through one of the two buttons.
 */
public class JuHePrivacyView extends Activity {

    /** Set by the first tap on Agree or Disagree; a second tap before the page closes is ignored. */
    private boolean answered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject privacy;
        try {
            privacy = new JSONObject(String.valueOf(getIntent().getStringExtra("JuHe_Privacy")));
        } catch (JSONException e) {
            Log.d("kxd", "JuHePrivacyView bad JuHe_Privacy: " + e);
            privacy = new JSONObject();
        }
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        ScrollView scroll = new ScrollView(this);
        TextView content = new TextView(this);
        content.setText(privacy.optString("privacy_content"));
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        addLink(root, "User Agreement", privacy.optString("agreement_url"));
        addLink(root, "Privacy Policy", privacy.optString("policy_url"));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button disagree = new Button(this);
        disagree.setText("Disagree");
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answered) {
                    return;
                }
                answered = true;
                JuHeCommonCb cb = JuHePrivacyCtrl.getInstance().getJuHePrivacyCb();
                if (cb != null) {
                    cb.onJuHeFail("disagree");
                }
                finish();
            }
        });
        Button agree = new Button(this);
        agree.setText("Agree");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answered) {
                    return;
                }
                answered = true;
                getSharedPreferences("jh_privacy", Context.MODE_PRIVATE).edit().putBoolean("privacy_ok", true).commit();
                JuHeCommonCb cb = JuHePrivacyCtrl.getInstance().getJuHePrivacyCb();
                if (cb != null) {
                    cb.onJuHeSuccess("agree");
                }
                finish();
            }
        });
        buttons.addView(disagree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(agree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** A tappable line opening url by ACTION_VIEW; left out when the url is empty. */
    private void addLink(LinearLayout root, String label, final String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        TextView link = new TextView(this);
        link.setText(label);
        link.setTextColor(0xFF1E6FD9);
        link.setPadding(0, 12, 0, 12);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.d("kxd", "JuHePrivacyView cannot open " + url + ": " + e);
                }
            }
        });
        root.addView(link);
    }

    @Override
    public void onBackPressed() {
        // An answer is required; back does not close the page.
    }
}
