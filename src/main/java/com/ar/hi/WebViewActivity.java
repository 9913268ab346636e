package com.ar.hi;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.c2dm.GCMConstants;

/**
 * Shows the page of the URL extra, as a dialog or with the title and message that a push
 * notification brought, and cancels that notification.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getBooleanExtra("KEY_DIALOG", false)) {
			setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);

		String title = getIntent().getStringExtra(GCMConstants.KEY_GCM_TITLE);
		if (title != null) {
			setTitle(title);
		}
		TextView messageView = (TextView) findViewById(R.id.tv_message_1);
		String message = getIntent().getStringExtra(GCMConstants.KEY_GCM_MESSAGE);
		messageView.setText(message);
		messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);

		int notificationId = getIntent().getIntExtra(GCMConstants.KEY_GCM_NOTIFICATION_ID, -1);
		if (notificationId != -1) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
		}

		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
