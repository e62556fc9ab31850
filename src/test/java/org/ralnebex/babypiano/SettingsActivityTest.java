/*
 * Checks that the settings screen shows the saved feedback and lock flags as checkbox states and
 * writes changed states back to PrefsStore only once the activity pauses.
 */
package org.ralnebex.babypiano;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnebex.utils.PrefsStore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void showsSavedStatesAndStoresThemWhenLeft() {
        Context app = RuntimeEnvironment.getApplication();
        PrefsStore.saveFeedbackSettings(true, app);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        CheckBox feedback = settings.get().findViewById(R.id.feedback);
        CheckBox lock = settings.get().findViewById(R.id.lock);
        assertTrue(feedback.isChecked());
        // Lock was never saved in this test, so it shows unchecked.
        assertFalse(lock.isChecked());

        feedback.performClick();
        lock.performClick();
        // Clicking alone does not save anything: feedback still reads true until the pause.
        assertTrue(PrefsStore.isFeedbackEnabled(app));
        settings.pause();
        // The pause stores both toggled states, flipping feedback to false and lock to true.
        assertFalse(PrefsStore.isFeedbackEnabled(app));
        assertTrue(PrefsStore.isLocked(app));
    }
}
