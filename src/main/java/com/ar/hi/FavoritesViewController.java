/*
 * Tab screen with two buttons that push either the study-plan list or the history list onto the
 * same tab's controller stack. The soft keyboard is hidden whenever the screen resumes.
 */
package com.ar.hi;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;

public class FavoritesViewController extends AbstractViewController {

	private View v;
	
	private Button buttonStudyPlan;
	private Button buttonHistory;
	
	public FavoritesViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.layout_tab_2_screen_1);

		try {
			v = getView();
			
			buttonStudyPlan = (Button) v.findViewById(R.id.button_study_plan);
			buttonHistory = (Button) v.findViewById(R.id.button_history);
			
			buttonStudyPlan.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Each tap builds a new controller instance, so every tap pushes its own
					// screen.
					pushViewController(new StudyPlanViewController(getTabRootManager()));
				}
			});
			
			buttonHistory.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pushViewController(new HistoryViewController(getTabRootManager()));
				}
			});
			
		} catch (Exception e) {
			// If a button id is missing, setup stops here and the later button gets no listener.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
