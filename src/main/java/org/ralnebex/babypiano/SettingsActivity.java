/*
 * Settings screen whose two checkboxes are loaded from PrefsStore in onCreate and written back in
 * onPause, so changes are saved whenever the screen leaves the foreground.
 */
package org.ralnebex.babypiano;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

import org.ralnebex.utils.PrefsStore;

public class SettingsActivity extends Activity
{
	CheckBox feedBack;
	CheckBox lock;
	/**
	 * Name of the preferences file, which MainActivity also uses for its saves counter.
	 */
	public static String PREFS_NAME = "BabyPianoPref";
	public static boolean NO_ADS = true;
	
	
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_settings);
	    feedBack = (CheckBox)findViewById(R.id.feedback);
	    feedBack.setChecked(PrefsStore.isFeedbackEnabled(this));
	    lock = (CheckBox)findViewById(R.id.lock);
	    lock.setChecked(PrefsStore.isLocked(this));
	}
	
	@Override 
	public void onPause()
	{
		super.onPause();
		PrefsStore.saveFeedbackSettings(feedBack.isChecked(),this);
		PrefsStore.saveLockSettings(lock.isChecked(),this);
	}

}
