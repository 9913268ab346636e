package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

/**
 * A two-sided switch: child 0 shows while the drawer is closed, child 1 while it is open. A tap
 * switches sides and tells the matching listener; setDisplayedChild from code tells none.
 */
public class SlidingDrawer extends ViewAnimator {

	public interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}

	private OnDrawerOpenListener onDrawerOpenListener;
	private OnDrawerCloseListener onDrawerCloseListener;

	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A tap anywhere on the view flips the side.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Child 0 means closed.
				if (getDisplayedChild() == 0) {
					setDisplayedChild(1);
					// Each listener is optional; with none set, the side still switches.
					if (onDrawerOpenListener != null) {
						onDrawerOpenListener.onDrawerOpened();
					}
				} else {
					setDisplayedChild(0);
					if (onDrawerCloseListener != null) {
						onDrawerCloseListener.onDrawerClosed();
					}
				}
			}
		});
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		this.onDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		this.onDrawerCloseListener = onDrawerCloseListener;
	}
}
