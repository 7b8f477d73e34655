// Stand-in for the Google Mobile Ads SDK, which can't be had here: it fetches and shows no ad,
// it only tells its listeners what a loaded ad would, so the game's own code runs.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;
	private int shows;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String id) { adUnitId = id; }
	public void setAdListener(AdListener l) { listener = l; }

	/**
	 * Succeeds at once, calling onAdLoaded inside this call; the SDK loads asynchronously and may
	 * fail.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
		if (listener != null) listener.onAdLoaded();
	}

	public boolean isLoaded() { return loaded; }
	public int getShows() { return shows; }

	/** The ad is used up: the listener hears it open and close. */
	public void show() {
		if (!loaded) return;
		loaded = false;
		shows++;
		if (listener != null) {
			listener.onAdOpened();
			listener.onAdClosed();
		}
	}
}
