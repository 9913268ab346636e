/*
 * Builds the tab screen of miscellaneous actions and carries them out. The constructor picks which
 * optional buttons are visible and gives each button a handler. A handler either calls into the
 * hosting DictionaryActivity, pushes another view controller onto the tab, or starts an outside
 * activity. Backup and restore open a FileDialog for a result, and onActivityResult routes the
 * chosen path to backupFile or restore by request code. While a restore runs in the background,
 * mainViewAnimator shows child 0, and child 1 otherwise. A KEY_SHOW_SETTINGS broadcast opens the
 * settings screen from any tab.
 */
package com.ar.hi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ViewAnimator;

import com.zalnotor.browser.FileDialog;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.pelnenex.util.BillingService;
import com.pelnenex.util.DevConstant;

import java.io.File;

public class OthersViewController extends AbstractViewController{
	private View view = null;
	/**
	 * Cast once in the constructor and used by the click handlers, the restore task and the
	 * broadcast handler.
	 */
	private DictionaryActivity dictionaryActivity;
	private ViewAnimator mainViewAnimator;
	/**
	 * The two request codes only need to differ from each other: onActivityResult compares the
	 * returned code against them to tell a chosen backup folder from a chosen restore file.
	 */
	private static final int REQUEST_BROWSE_FOLDER = 102120;
	private static final int REQUEST_BROWSE_FILE = 102121;
	private Button removeAd, buttonFAQ;
	/**
	 * All setup after super sits in one try. An exception at any step, such as a missing view id,
	 * is only printed, and every button wired after that step gets no listener.
	 */
	@SuppressWarnings("deprecation")
	public OthersViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager,R.layout.layout_tab_4_screen_1);
		try{
			dictionaryActivity = (DictionaryActivity)getActivity();
			dictionaryActivity.setOtherTabInitialized(true);
			view = this.getView();
			
			mainViewAnimator = (ViewAnimator)view.findViewById(R.id.main_view_flipper);
			// Child 1 holds the button list. restore switches to child 0 while it works and back
			// to 1 when it ends.
			mainViewAnimator.setDisplayedChild(1);
			removeAd = (Button)view.findViewById(R.id.button_remove_ad);
			buttonFAQ = (Button)view.findViewById(R.id.button_faq);
			
			// The remove-ads button shows only when the purchase is not recorded in the shared
			// preferences and DevConstant returns a non-null public key. Either condition alone
			// hides it.
			if(BillingService.isPurchased(tabRootManager.getSharedPreferences(), Constants.IN_APP_PURCHASE_REMOVE_ADS)){
				removeAd.setVisibility(View.GONE);
			}
			else{
				String pubKey = DevConstant.getBase64EncodedPublicKey(getActivity());
				if(pubKey == null){
					removeAd.setVisibility(View.GONE);
				}
				else{
					removeAd.setVisibility(View.VISIBLE);
				}
			}
			
			if(dictionaryActivity.isFAQAvailable()){
				buttonFAQ.setVisibility(View.VISIBLE);
			}
			else{
				buttonFAQ.setVisibility(View.GONE);
			}
			
			view.findViewById(R.id.button_rate_us).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					dictionaryActivity.showRatingOptions();
				}
			});
			
			view.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					dictionaryActivity.showSharingOption();
				}
			});
			
			view.findViewById(R.id.button_email_me).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					sendEmail();
				}
			});
			
			view.findViewById(R.id.button_about).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					showAbout();
				}
			});
			
			view.findViewById(R.id.button_add_words).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					addWords();
				}
			});
			
			view.findViewById(R.id.button_restore).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					browseFileToRestore();
				}
			});
			
			
			view.findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					settings();
				}
			});
			
			
			view.findViewById(R.id.button_more_apps).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					try{
						// If the intent cannot be started, for example because no app handles it,
						// the exception is caught and printed, so the click does nothing.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
						getActivity().startActivity(i);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			view.findViewById(R.id.button_backup).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					browseFolderToBackup();
				}
			});
			
			removeAd.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					removeAds();
				}
			});
			
			buttonFAQ.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					dictionaryActivity.showFaq();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Only RESULT_OK triggers work, and other results are just logged. A null data or a missing
	 * path extra throws, and the outer catch only prints it.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		try{
		      if(resultCode == Activity.RESULT_OK)
		      {
		    	  if(reqCode == REQUEST_BROWSE_FOLDER){
		    		  // The chosen folder is joined with the fixed Constants.BACKUP_FILE_NAME, so
		    		  // each backup to the same folder targets the same file name.
		    		  File file = new File(data.getStringExtra(FileDialog.RESULT_PATH), Constants.BACKUP_FILE_NAME);
		    		  backupFile(file);
		    	  }
		    	  else if(reqCode == REQUEST_BROWSE_FILE){
		    		  // In file mode the returned path names the file itself, so it is used
		    		  // without change.
		    		  File file = new File(data.getStringExtra(FileDialog.RESULT_PATH));
		    		  restore(file);
		    	  }
		      }
		      else if (resultCode == Activity.RESULT_CANCELED)
		      {
		        Log.i("DREG", "Popup canceled by user.");
		      }
		      else
		      {
		        Log.i("DREG", "WARNING: Unknown resultCode");
		      }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the backup on the calling thread, which is the main thread when reached from
	 * onActivityResult. On failure the alert uses the cached dictionaryActivity field, because the
	 * local copy is scoped to the try block.
	 */
	private void backupFile(File file){
		try{
			DictionaryActivity dictionaryActivity = (DictionaryActivity)getActivity();
			dictionaryActivity.getDatabaseAccessor().backupFile(file);
		}catch(Exception e){
			e.printStackTrace();
			Utils.showAlertMessage(dictionaryActivity, null, e.toString());
		}
	}
	
	/**
	 * Opens FileDialog at the external storage root in folder-selection mode. The folder comes
	 * back through onActivityResult under REQUEST_BROWSE_FOLDER.
	 */
	private void browseFolderToBackup(){
		try{
			Intent browseOutputFolder = new Intent(dictionaryActivity.getBaseContext(), FileDialog.class);
			browseOutputFolder.putExtra(FileDialog.START_PATH, Environment.getExternalStorageDirectory().getAbsolutePath());
			browseOutputFolder.putExtra(FileDialog.FILE_SELECTION_MODE, FileDialog.MODE_SELECT_FOLDER);
			startActivityForResult(browseOutputFolder, REQUEST_BROWSE_FOLDER);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as browseFolderToBackup but in open-file mode, so the result is a single file path
	 * under REQUEST_BROWSE_FILE.
	 */
	private void browseFileToRestore(){
		try{
			Intent browseFileToRestore = new Intent(dictionaryActivity.getBaseContext(), FileDialog.class);
			browseFileToRestore.putExtra(FileDialog.START_PATH, Environment.getExternalStorageDirectory().getAbsolutePath());
			browseFileToRestore.putExtra(FileDialog.FILE_SELECTION_MODE, FileDialog.MODE_OPEN_FILE);
			startActivityForResult(browseFileToRestore, REQUEST_BROWSE_FILE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		try{
			Utils.hideKeyboard(getActivity());
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * The recipient is set only when the package name ends in one of three suffixes. Otherwise
	 * EXTRA_EMAIL carries a one-element array holding null. The chooser lets the user pick which
	 * app sends the message.
	 */
	private void sendEmail(){
		String eamilAddress = null;
		String packageName = getActivity().getPackageName();
		if(packageName.endsWith(".es") || packageName.endsWith(".bn") || packageName.endsWith(".hi")){
			eamilAddress = getString(R.string.email_address_1);
		}
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { eamilAddress });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));

		getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	/**
	 * Pushes a new controller onto this tab's stack, and a failure to build it is printed.
	 * addWords and settings below follow the same pattern.
	 */
	private void showAbout(){
		try{
			pushViewController(new AboutViewController(getTabRootManager()));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void addWords(){
		try{
			pushViewController(new AddWordsViewController(getTabRootManager()));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private void settings(){
		try{
			pushViewController(new SettingsViewController(getTabRootManager()));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The dialog cannot be dismissed with Back, so the user must pick Yes or No. Yes asks the
	 * activity to start the remove-ads purchase, and No just closes the dialog.
	 */
	private void removeAds() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.message_upgrade_premium))
				.setCancelable(false).setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								((DictionaryActivity) getActivity()).requestPurchase(Constants.IN_APP_PURCHASE_REMOVE_ADS);
							}
						});
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * The database restore runs on a worker thread, with mainViewAnimator on child 0 meanwhile.
	 * onPostExecute puts child 1 back whatever the outcome, then reports either an invalid file or
	 * success.
	 */
	private void restore(final File file){
		new AsyncTask<String,String,String>() {

			// Set in doInBackground and read in onPostExecute. AsyncTask runs these two in order,
			// so the main thread sees the worker's value.
			private boolean exception = false;
			
			@Override
			protected void onPreExecute(){
				try{
					mainViewAnimator.setDisplayedChild(0);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			protected String doInBackground(String... params) {
				try {
					dictionaryActivity.getDatabaseAccessor().restoreFile(dictionaryActivity, file);
					exception = false;
				} catch (Exception e) {
					exception = true;
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(String args){
				try{
					mainViewAnimator.setDisplayedChild(1);
					if(exception){
						Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.not_a_valid_file));
					}
					else{
						// After a successful restore the activity is told its history changed. A
						// broadcast then goes out so controllers that listen for
						// KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME can react to the restored data.
						dictionaryActivity.setHistoryChanged(true);
						getTabRootManager().sendBroadcastMessage(Constants.KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME, null);
						Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.restored));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	
	/**
	 * Only KEY_SHOW_SETTINGS is acted on, and every other key is ignored. The settings screen is
	 * pushed only when the activity says it is not already showing, then tab index 3 is selected
	 * if it is not current.
	 */
	@Override
	public void broadcastMessageReceived(String key,String message){
		try{
			if(Constants.KEY_SHOW_SETTINGS.equals(key)){
				if(!dictionaryActivity.isShowingSettings()){
					pushViewController(new SettingsViewController(getTabRootManager()));
					if(dictionaryActivity.getCurrentTab() != 3){
						dictionaryActivity.setCurrentTab(3);
					}
				}
			}
		}catch(Exception e){
			LogUtils.log(dictionaryActivity,e);
		}
	}
}
