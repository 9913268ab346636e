/*
 * Builds the About tab screen from the about layout and shows its profile section only when the
 * app's package name ends in ".bn", ".hi" or ".es", hiding it otherwise. The soft keyboard is
 * hidden each time the screen resumes.
 */
package com.ar.hi;

import android.view.View;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;

public class AboutViewController extends AbstractViewController {
	
	private View v;
	private View profileView;

	public AboutViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.about);
		
		try {
			
			v = getView();
			
			profileView = v.findViewById(R.id.profile_layout);
			
			String packageName = getActivity().getPackageName();
			if(packageName.endsWith(".bn") || packageName.endsWith(".hi") || packageName.endsWith(".es")) {
				profileView.setVisibility(View.VISIBLE);
			} else {
				profileView.setVisibility(View.GONE);
			}
					
		} catch (Exception e) {
			// Any failure during view lookup is only printed, so the controller still exists and
			// its fields may stay null.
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
