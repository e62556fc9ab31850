/*
 * Keeps two on/off settings in one private preferences file: a game lock flag and a feedback flag.
 * Each save method writes its flag synchronously and returns whether the write succeeded, and each
 * reader returns the stored flag or false when it was never saved.
 */
package org.ralnebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
	
	/**
	 * Name of the preferences file shared by all four methods, so writes and reads reach the same
	 * store.
	 */
	private static final String PREF_KEY = "pref_key";
	private static final String LOCK = "lock_game";
	private static final String FEEDBACK = "feedback";
	
	public static boolean saveLockSettings(boolean isLocked, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(LOCK, isLocked);
		// commit writes to disk before returning, so a true result means a later isLocked call
		// sees the new value.
		return editor.commit();
	}
	
	public static boolean isLocked(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		// Returns false when no lock value has been saved yet.
		return preferences.getBoolean(LOCK, false);
	}
	
	public static boolean saveFeedbackSettings(boolean isFeedbackEnabled, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(FEEDBACK, isFeedbackEnabled);
		return editor.commit();
	}
	
	public static boolean isFeedbackEnabled(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		// Returns false when no feedback value has been saved yet.
		return preferences.getBoolean(FEEDBACK, false);
	}
	
}
