/*
 * Sets up Google Mobile Ads for one activity. It loads an interstitial when constructed and loads
 * it again each time it closes, and it loads a banner into the activity's layout. Both requests
 * mark every id in the devices_id array as a test device. The constructor needs an Activity whose
 * content view already holds the banner view. showAD shows the interstitial later, and only if one
 * has loaded.
 */
package com.misatra.handwarmer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv extends Application {
	private static String TAG = "GAdv";
    private Context myActivity;
    public InterstitialAd interstitial;
    Activity activity;

    public GAdv(Context _activity){
    	myActivity = _activity;
    	// The cast fails unless the Context passed in is an Activity.
    	activity = (Activity) myActivity;
		interstitial = new InterstitialAd(myActivity);
		interstitial.setAdUnitId(myActivity.getString(R.string.adv_inter));
	    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		int i;
		String[] testers = myActivity.getResources().getStringArray(R.array.devices_id);
		for (i = 0; i < testers.length; i++) {
			adRequestBuilder.addTestDevice(testers[i]);
		}
		// Final so the close listener can reuse this same request for every reload.
		final AdRequest adRequest = adRequestBuilder.build();
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}
			@Override
			public void onAdClosed() {
				// Loading again on close means a fresh ad can be ready for the next showAD.
				interstitial.loadAd(adRequest);
			}
		});
	    interstitial.loadAd(adRequest);

		// Returns null if setContentView has not run yet, and loadAd would then fail.
		final AdView adView = activity.findViewById(R.id.adv_bottom);
		AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
		for (i = 0; i < testers.length; i++) {
			adRequestBannerBuilder.addTestDevice(testers[i]);
		}
		AdRequest adRequestBanner = adRequestBannerBuilder.build();
		adView.loadAd(adRequestBanner);
	}
	
	/**
	 * The delay is in milliseconds. If no ad has loaded when the task runs, nothing is shown and
	 * there is no retry.
	 */
	public void showAD(int sleep){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(interstitial!=null && interstitial.isLoaded())
					interstitial.show();
			}
		}, sleep);				 
	}
}
