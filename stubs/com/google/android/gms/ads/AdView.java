// Stand-in for the ad network's banner (the ad SDK is not served): a plain box that shows the
// keywords it was asked for, instead of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 236, 179));
        setTextColor(Color.rgb(60, 40, 0));
        setGravity(Gravity.CENTER);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
        setText("Ad: " + TextUtils.join(", ", request.getKeywords()));
    }

    /** A placeholder has nothing to refresh. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        setText("");
    }
}
