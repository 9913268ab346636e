/*
 * Receives broadcasts and ignores them, because onReceive is empty.
 */
package com.ar.hi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduledReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
