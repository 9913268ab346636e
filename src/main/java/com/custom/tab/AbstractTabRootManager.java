package com.custom.tab;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.ar.hi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of screens of one tab, shown in the tab's ViewAnimator.
 */
public abstract class AbstractTabRootManager {

	private final AbstractTabActivity tabActivity;
	private final LayoutInflater layoutInflater;
	private final ViewAnimator animatedViewGroup;
	private final List<AbstractViewController> viewControllers = new ArrayList<AbstractViewController>();

	public AbstractTabRootManager(AbstractTabActivity tabActivity, LayoutInflater layoutInflater,
			ViewAnimator animatedViewGroup) {
		this.tabActivity = tabActivity;
		this.layoutInflater = layoutInflater;
		this.animatedViewGroup = animatedViewGroup;
	}

	public AbstractTabActivity getActivity() {
		return tabActivity;
	}

	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	public ViewAnimator getAnimatedViewGroup() {
		return animatedViewGroup;
	}

	/** The default shared preferences, which the settings screen writes. */
	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(tabActivity);
	}

	public List<AbstractViewController> getViewControllers() {
		return new ArrayList<AbstractViewController>(viewControllers);
	}

	public AbstractViewController getTopViewController() {
		return viewControllers.isEmpty() ? null : viewControllers.get(viewControllers.size() - 1);
	}

	public void pushViewController(AbstractViewController viewController) {
		viewControllers.add(viewController);
		animatedViewGroup.setInAnimation(tabActivity, R.anim.push_right_to_middle);
		animatedViewGroup.setOutAnimation(tabActivity, R.anim.push_middle_to_left);
		animatedViewGroup.addView(viewController.getView());
		animatedViewGroup.setDisplayedChild(viewControllers.size() - 1);
		viewController.onResume();
	}

	/** Pops the screen with those above it; the screen below shows again. */
	public void popViewController(AbstractViewController viewController) {
		int index = viewControllers.indexOf(viewController);
		if (index < 0) {
			return;
		}
		animatedViewGroup.setInAnimation(tabActivity, R.anim.push_left_to_middle);
		animatedViewGroup.setOutAnimation(tabActivity, R.anim.push_middle_to_right);
		if (index > 0) {
			animatedViewGroup.setDisplayedChild(index - 1);
		}
		for (int i = viewControllers.size() - 1; i >= index; i--) {
			AbstractViewController popped = viewControllers.remove(i);
			animatedViewGroup.removeView(popped.getView());
			popped.onDestroy();
		}
		AbstractViewController top = getTopViewController();
		if (top != null) {
			top.onResume();
		}
	}

	/** Back on this tab: the top screen handles it or is popped; false when nothing is left to pop. */
	public boolean onBackPressed() {
		AbstractViewController top = getTopViewController();
		if (top == null) {
			return false;
		}
		if (top.onBackPressed()) {
			return true;
		}
		if (viewControllers.size() > 1) {
			popViewController(top);
			return true;
		}
		return false;
	}

	/** Reaches broadcastMessageReceived of every live screen in every tab. */
	public void sendBroadcastMessage(String key, String message) {
		tabActivity.sendBroadcastMessage(key, message);
	}
}
