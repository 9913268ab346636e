/*
 * Constants shared by the messaging code: a sender id string, three integer type codes and string
 * keys, one of which GCMUtils uses to store the registration id in default preferences.
 */
package com.google.android.c2dm;

public class GCMConstants {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Type codes are 0, 1 and 2 and must stay distinct to be told apart.
	 */
	public static final int TYPE_POPUP = 0;
	public static final int TYPE_SHOW_ON_NOTIFICATION_BAR = 1;
	public static final int TYPE_CONFIGURE_INTERSTITIAL = 2;
	
	public static final String KEY_REGISTRATION_ID = "KEY_REGISTRATION_ID";
	public static final String KEY_GCM_DATA = "KEY_GCM_DATA";
	public static final String KEY_GCM_MESSAGE = "KEY_GCM_MESSAGE";
	public static final String KEY_GCM_IS_DIALOG = "KEY_GCM_IS_DIALOG";
	public static final String KEY_GCM_IMAGE_URL = "KEY_GCM_IMAGE_URL";
	public static final String KEY_GCM_TITLE = "KEY_GCM_TITLE";
	public static final String KEY_GCM_NOTIFICATION_ID = "KEY_GCM_NOTIFICATION_ID";
	public static final String KEY_DIVISOR = "KEY_DIVISOR";
}
