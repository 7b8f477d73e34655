// Stand-in for the Google Mobile Ads SDK, which can't be had here: it fetches and shows no ad,
// it only tells its listeners what a loaded ad would, so the game's own code runs.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
	private RewardedVideoAdListener listener;
	private boolean loaded, paused, destroyed;

	public void setRewardedVideoAdListener(RewardedVideoAdListener l) { listener = l; }

	/**
	 * Succeeds at once inside this call, where the SDK loads asynchronously and can report
	 * onRewardedVideoAdFailedToLoad.
	 */
	public void loadAd(String adUnitId, AdRequest request) {
		loaded = true;
		if (listener != null) listener.onRewardedVideoAdLoaded();
	}

	public boolean isLoaded() { return loaded; }

	/** The video is used up: the listener hears it open, start, reward and close. */
	public void show() {
		if (!loaded) return;
		loaded = false;
		if (listener == null) return;
		listener.onRewardedVideoAdOpened();
		listener.onRewardedVideoStarted();
		listener.onRewarded(new RewardItem() {});
		listener.onRewardedVideoAdClosed();
	}

	public void pause(Context context) { paused = true; }
	public void resume(Context context) { paused = false; }
	public boolean isPaused() { return paused; }
	public void destroy(Context context) { destroyed = true; }
	public boolean isDestroyed() { return destroyed; }
}
