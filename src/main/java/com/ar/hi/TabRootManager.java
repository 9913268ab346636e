package com.ar.hi;

import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabActivity;
import com.custom.tab.AbstractTabRootManager;

/**
 * The Class TabRootManager.
 */
public class TabRootManager extends AbstractTabRootManager{
	
	/**
	 * Instantiates a new tab root manager.
	 *
	 * @param tabActivity the tab activity
	 * @param layoutInflater the layout inflater
	 * @param animatedViewGroup the animated view group
	 * @param index the index
	 */
	public TabRootManager(AbstractTabActivity tabActivity, LayoutInflater layoutInflater, 
					ViewAnimator animatedViewGroup, int index)
	{
		super(tabActivity, layoutInflater, animatedViewGroup);
		
		// Each index selects the root view controller for one tab. An index outside 0 to 3 pushes
		// nothing and leaves that tab without a root controller. A construction failure is only
		// logged, which likewise leaves the tab empty.
		switch (index) {
		case 0:
			try {
				pushViewController(new WordDetailsViewController(this));
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				pushViewController(new FavoritesViewController(this));
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		case 2:
			try {
				pushViewController(new GamesViewController(this));
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		case 3:
			try {
				pushViewController(new OthersViewController(this));
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

}
