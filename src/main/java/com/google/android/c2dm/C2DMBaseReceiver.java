package com.google.android.c2dm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;

/**
 * Receives the push service's intents: a registration (its id, an error, or the end of the
 * registration) and messages, and hands them to the subclass.
 */
public abstract class C2DMBaseReceiver extends Service {

	public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	/** The push service's package, which takes the registration requests. */
	private static final String PUSH_SERVICE_PACKAGE = "com.google.android.gsf";

	private final String senderId;

	public C2DMBaseReceiver(String senderId) {
		this.senderId = senderId;
	}

	/** Asks the push service for a registration; it answers with a REGISTRATION intent. */
	public static void register(Context context, String senderId) {
		Intent intent = new Intent(REGISTER);
		intent.setPackage(PUSH_SERVICE_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}

	public String getSenderId() {
		return senderId;
	}

	public abstract void onRegistered(Context context, String registrationId) throws IOException;

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null && REGISTRATION.equals(intent.getAction())) {
				String registrationId = intent.getStringExtra("registration_id");
				String error = intent.getStringExtra("error");
				if (error != null) {
					onError(this, error);
				} else if (registrationId != null) {
					onRegistered(this, registrationId);
				}
			} else if (intent != null && RECEIVE.equals(intent.getAction())) {
				onMessage(this, intent);
			}
		} catch (IOException e) {
			onError(this, e.getMessage());
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
