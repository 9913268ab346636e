package com.custom.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

/**
 * One screen of a tab: it inflates its layout and lives on its tab's stack from push to pop.
 */
public abstract class AbstractViewController {

	private final AbstractTabRootManager tabRootManager;
	private final View view;

	public AbstractViewController(AbstractTabRootManager tabRootManager, int layoutId) {
		this.tabRootManager = tabRootManager;
		this.view = tabRootManager.getLayoutInflater().inflate(layoutId, tabRootManager.getAnimatedViewGroup(), false);
	}

	public View getView() {
		return view;
	}

	public Activity getActivity() {
		return tabRootManager.getActivity();
	}

	public AbstractTabRootManager getTabRootManager() {
		return tabRootManager;
	}

	public String getString(int resId) {
		return getActivity().getString(resId);
	}

	public SharedPreferences getSharedPreferences() {
		return tabRootManager.getSharedPreferences();
	}

	public void pushViewController(AbstractViewController viewController) {
		tabRootManager.pushViewController(viewController);
	}

	/** Pops this screen off its tab. */
	public void finish() {
		tabRootManager.popViewController(this);
	}

	/** The result comes back to this screen's onActivityResult. */
	public void startActivityForResult(Intent intent, int requestCode) {
		tabRootManager.getActivity().startActivityForResult(intent, requestCode, this);
	}

	/** Runs each time the screen shows. */
	public void onResume() {
	}

	/** Runs when the screen is popped. */
	public void onDestroy() {
	}

	/** True when the screen has handled back itself; false lets back pop it. */
	public boolean onBackPressed() {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void broadcastMessageReceived(String key, String message) {
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
