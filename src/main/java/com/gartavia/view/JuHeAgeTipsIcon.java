/*
 * Builds a square ImageView at a computed position, attaches it to the activity's content with
 * addContentView, and removes it again on dismiss. The constructor works out the size and margins
 * once, sets a placeholder drawable and starts loading the real image on a new thread. The loaded
 * image replaces the placeholder on the UI thread only when decoding produced a bitmap. show can
 * be called repeatedly because it attaches only a view that has no parent. A tap opens
 * JuHeAgeTipsPage with the content URL and the flag set to not first time.
 */
package com.gartavia.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Floating age-rating icon over the activity. x and y up to 1 are fractions of the screen width
 * and height, larger values are pixels; a missing position (NaN or null) counts as 0. Until the
 * image from iconUrl loads, a plain oval is shown. A tap opens JuHeAgeTipsPage on contentUrl.
 */
public class JuHeAgeTipsIcon {

    private final Activity activity;
    private final String contentUrl;
    private final ImageView iconView;
    private final FrameLayout.LayoutParams params;

    public JuHeAgeTipsIcon(final Activity activity, final String iconUrl, final String contentUrl, Double x, Double y) {
        this.activity = activity;
        this.contentUrl = contentUrl;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // 48 dp scaled by density: at density 2.0 the icon is 96 by 96 pixels.
        int size = (int) (48 * dm.density);
        params = new FrameLayout.LayoutParams(size, size);
        // Top-start gravity makes the two margins offsets from the top-left corner in
        // left-to-right layouts.
        params.gravity = Gravity.TOP | Gravity.START;
        params.leftMargin = toPixels(x, dm.widthPixels);
        params.topMargin = toPixels(y, dm.heightPixels);

        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setShape(GradientDrawable.OVAL);
        placeholder.setColor(0xFF3F8FD8);
        iconView = new ImageView(activity);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageDrawable(placeholder);
        iconView.setContentDescription("age tips");
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage();
            }
        });
        loadIcon(iconUrl);
    }

    /**
     * On a 1080-pixel-wide screen, 0.9 gives 972, 1 gives 1080 (exactly 1 still counts as a
     * fraction) and 200 gives 200 pixels. Null, NaN and negative values give 0, and the cast drops
     * any fraction of a pixel.
     */
    private static int toPixels(Double pos, int screen) {
        if (pos == null || pos.isNaN() || pos < 0) {
            return 0;
        }
        return (int) (pos <= 1 ? pos * screen : pos);
    }

    private void loadIcon(final String iconUrl) {
        // Without a URL no thread starts and the placeholder stays.
        if (iconUrl == null || iconUrl.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(iconUrl).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream is = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // decodeStream returns null for data that is not an image it can decode; the
                    // placeholder then stays.
                    if (bitmap != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iconView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("kxd", "age tips icon load failed: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private void openPage() {
        Intent intent = new Intent(activity, JuHeAgeTipsPage.class);
        intent.putExtra("JUHE_AGE_FIT_URL", contentUrl);
        // A page opened by a tap is marked as not the first-time page.
        intent.putExtra("JUHE_AGE_FIT_FIRST_TIME", false);
        activity.startActivity(intent);
    }

    /**
     * True only while the view is attached and visible; dismiss detaches it, so this is false
     * afterwards.
     */
    public boolean isShowing() {
        return iconView.getParent() != null && iconView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (iconView.getParent() == null) {
            activity.addContentView(iconView, params);
        }
        iconView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        // Detaches rather than hides, so a later show adds the view again with the same params;
        // the parent check makes a second dismiss do nothing.
        if (iconView.getParent() instanceof ViewGroup) {
            ((ViewGroup) iconView.getParent()).removeView(iconView);
        }
    }
}
