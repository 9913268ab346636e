package com.custom.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity of tabs, each a stack of screens: it hands them back presses, activity results,
 * broadcasts and changes to the default shared preferences.
 */
public abstract class AbstractTabActivity extends Activity {

	private final List<AbstractTabRootManager> tabRootManagers = new ArrayList<AbstractTabRootManager>();
	private final Map<Integer, AbstractViewController> resultReceivers = new HashMap<Integer, AbstractViewController>();

	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			for (AbstractViewController viewController : getLiveViewControllers()) {
				viewController.onSharedPreferenceChanged(sharedPreferences, key);
			}
		}
	};

	protected void addTabRootManager(AbstractTabRootManager tabRootManager) {
		if (tabRootManagers.isEmpty()) {
			PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(
					preferenceChangeListener);
		}
		tabRootManagers.add(tabRootManager);
	}

	public AbstractTabRootManager getTabRootManager(int index) {
		return tabRootManagers.get(index);
	}

	/** The tab that is shown. */
	public abstract int getCurrentTab();

	private List<AbstractViewController> getLiveViewControllers() {
		List<AbstractViewController> viewControllers = new ArrayList<AbstractViewController>();
		for (AbstractTabRootManager tabRootManager : tabRootManagers) {
			viewControllers.addAll(tabRootManager.getViewControllers());
		}
		return viewControllers;
	}

	public void sendBroadcastMessage(String key, String message) {
		for (AbstractViewController viewController : getLiveViewControllers()) {
			viewController.broadcastMessageReceived(key, message);
		}
	}

	/** The result comes back to the controller's onActivityResult. */
	public void startActivityForResult(Intent intent, int requestCode, AbstractViewController viewController) {
		resultReceivers.put(requestCode, viewController);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AbstractViewController viewController = resultReceivers.remove(requestCode);
		if (viewController != null) {
			viewController.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeCurrentTab();
	}

	/** Runs onResume of the current tab's top screen. */
	protected void resumeCurrentTab() {
		if (getCurrentTab() < tabRootManagers.size()) {
			AbstractViewController top = tabRootManagers.get(getCurrentTab()).getTopViewController();
			if (top != null) {
				top.onResume();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (getCurrentTab() >= tabRootManagers.size() || !tabRootManagers.get(getCurrentTab()).onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(
				preferenceChangeListener);
		super.onDestroy();
	}
}
