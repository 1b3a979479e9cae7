// Stand-in for the ad service's AdView, which is not served; no ad service is rebuilt here.
// A plain View that the layout inflates; loading a banner only logs it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "AdView";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "banner loaded for test devices " + request.testDevices);
    }
}
