// Stand-in for the Google Mobile Ads SDK, which can't be had here: it fetches and shows no ad,
// it only tells its listeners what a loaded ad would, so the game's own code runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that shows nothing: an empty view. */
public class AdView extends View {
	private String adUnitId;
	private AdSize adSize;
	private boolean paused, destroyed;

	public AdView(Context context) { super(context); }

	public void setAdUnitId(String id) { adUnitId = id; }
	public void setAdSize(AdSize size) { adSize = size; }
	/**
	 * Does nothing here, where the SDK's banner fetches an ad and reports to its listener.
	 */
	public void loadAd(AdRequest request) {}
	public void pause() { paused = true; }
	public void resume() { paused = false; }
	public boolean isPaused() { return paused; }
	public void destroy() { destroyed = true; }
	public boolean isDestroyed() { return destroyed; }
}
