// Stand-in for the Google Mobile Ads SDK, which can't be had here: it fetches and shows no ad,
// it only tells its listeners what a loaded ad would, so the game's own code runs.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {}

	public static final class Builder {
		/**
		 * Builds an empty request; the SDK's builder also takes settings such as keywords and test
		 * devices.
		 */
		public AdRequest build() { return new AdRequest(); }
	}
}
