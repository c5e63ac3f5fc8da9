package com.appbrain;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppBrain ad SDK, which no registry serves. It shows no ad: show() only logs
 * which placement was asked for.
 */
public class InterstitialBuilder {

	private AdId adId;

	public static InterstitialBuilder create() {
		return new InterstitialBuilder();
	}

	public InterstitialBuilder setAdId(AdId adId) {
		this.adId = adId;
		return this;
	}

	public void show(Context context) {
		Log.i("AppBrain", "interstitial " + adId);
	}
}
