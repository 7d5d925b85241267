/*
 * Hosts ads in a RelativeLayout. The constructor builds and initializes an AdLoader as the
 * AdManager and, in debug mode, checks the setup. startShowAd starts an AdRefreshThread bound to
 * this view and then adds the view to a container. release clears the active flag, empties the
 * view and detaches it.
 */
package com.dalnoria.adshow;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalnoria.core.AdLoader;
import com.dalnoria.deviceinfo.DeviceHelper;
import com.dalnoria.entity.ZmAdShowType;
import com.dalnoria.zmadapi.AdManager;
import com.dalnoria.zmadapi.AdRequest;
import com.dalnoria.zmadapi.ZmAdListen;

public class ZmAdView extends RelativeLayout {
	Context context;
	AdManager adManager;
	ZmAdListen adListener;
	AdConfig adHolder;
	AdRequest adRequest;
	ZmAdShowType showType;
	private AdRefreshThread refreshThread;
	/**
	 * Starts true, and release sets it false; nothing in this class sets it back to true.
	 */
	boolean active = true;

	public ZmAdView(Context context) {
		this(context, ZmAdShowType.BOTTOM);
	}

	public ZmAdView(Context context, ZmAdShowType showType) {
		super(context);
		this.context = context;
		this.adManager = new AdLoader(context);
		this.adManager.init(context);
		this.showType = showType;
		String key = AdConfig.getValue(context, "DEBUG_MODE");
		// The configuration check and its success message only run when DEBUG_MODE is set and ends
		// with "debug".
		if (key != null && key.endsWith("debug")) {
			if (check()) {
				DeviceHelper
						.showMessage(context, "Configuration successfully completed");
			}
		}
	}

	// Verifies that ZMAD_KEY is configured and all required permissions are granted.
	public boolean check() {
		boolean status = false;
		String appid = AdConfig.getValue(context, "ZMAD_KEY");
		// The key must be exactly 24 characters; a null key or any other length fails at once,
		// before any permission is checked.
		if (appid == null || appid.length() != 24) {
			DeviceHelper.showMessage(context,
					"Please verify if you have configured ZMAD_KEY");
			return status;
		}
		// Set true first and cleared by each denied permission, so one message lists every missing
		// one, each followed by a comma.
		status = true;
		StringBuilder sb = new StringBuilder();
		String[] checkmanifest = { Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE };
		for (int j = 0; j < checkmanifest.length; j++) {
			String per = checkmanifest[j];
			if (context.getPackageManager().checkPermission(per,
					context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				sb.append(per + ",");
				status = false;
			}
		}
		if (!status)
			DeviceHelper.showMessage(context, "Missing permission"
					+ sb.toString());
		return status;
	}

	public void release() {
		active = false;
		this.removeAllViews();
		// With no parent, as when startShowAd was never called, release only clears children and
		// state.
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
		adHolder = null;
	}

	public void setAdDalnoRiaListen(ZmAdListen adListen) {
		this.adListener = adListen;
	}

	public void startShowAd(RelativeLayout adContainer) {
		// Only the same container is rejected; any other call creates and starts a new thread,
		// replacing the refreshThread reference.
		if (getParent() == adContainer) {
			Log.e("DALNORIA" + "DALNORIA", "The view already have adcontainer");
			return;
		}		
		refreshThread = new AdRefreshThread(this);
		refreshThread.start();		
		// Full width, with the height following the ad content.
		LayoutParams adLayout = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		adContainer.addView(ZmAdView.this, adLayout);
	}
}
