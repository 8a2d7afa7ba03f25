/*
 * Static entry point for the shared CarbonVideoPlayerManagerInternal. init must run before
 * internal() or setInterstitialAdUnitId, which otherwise work on a null instance. Each init
 * replaces the instance and stores the ad unit ID. It starts an advertising ID fetch only when
 * none is stored, and it starts a remote config fetch every time.
 */
package com.fentavik.carbon.videoplayer;

import android.content.Context;
import android.support.annotation.StringRes;

public final class CarbonVideoPlayerManager {
	private static CarbonVideoPlayerManagerInternal internalInstance;

	static CarbonVideoPlayerManagerInternal internal() {
		return internalInstance;
	}

	public static void init(Context context, @StringRes int interstitialAdUnitId) {
		// The resource overload resolves the string and delegates to the String version.
		init(context, context.getString(interstitialAdUnitId));
	}

	public static void init(Context context, String interstitialAdUnitId) {
		internalInstance = new CarbonVideoPlayerManagerInternal(context);
		setInterstitialAdUnitId(interstitialAdUnitId);

		if (internalInstance.getAdvertisingId() == null) {
			FetchAdvertisingIdTask fetchAdvertisingIdTask = new FetchAdvertisingIdTask(context);
			fetchAdvertisingIdTask.execute();
		}

		FetchRemoteVideoConfigTask fetchVideoConfigTask = new FetchRemoteVideoConfigTask(context);
		fetchVideoConfigTask.execute();
	}

	public static void setInterstitialAdUnitId(String interstitialAdUnitId) {
		internalInstance.setInterstitialAdUnitId(interstitialAdUnitId);
	}
}
