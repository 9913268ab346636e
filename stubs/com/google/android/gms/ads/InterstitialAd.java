package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain stand-in for the ad network's full-screen ad, which can't be had here: show() puts up
 * a dialog that names the ad unit in place of an advertisement.
 */
public class InterstitialAd {

	private final Context context;
	private String adUnitId;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void show() {
		new AlertDialog.Builder(context).setTitle("Advertisement").setMessage(adUnitId)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
