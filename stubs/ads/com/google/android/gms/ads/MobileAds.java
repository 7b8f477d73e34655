// Stand-in for the Google Mobile Ads SDK, which can't be had here: it fetches and shows no ad,
// it only tells its listeners what a loaded ad would, so the game's own code runs.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
	private static RewardedVideoAd rewardedVideoAd;

	private MobileAds() {}

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (rewardedVideoAd == null) rewardedVideoAd = new RewardedVideoAd();
		return rewardedVideoAd;
	}
}
