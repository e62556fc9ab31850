/*
 * Robolectric tests of the piano screen. start writes the feedback and lock flags through
 * PrefsStore and then builds a new PianoActivity, so each test picks its setup per start. touch
 * dispatches a synthetic MotionEvent at the centre of a view through the activity, so routing goes
 * by screen position. Results are read back through shadows: sounds from the activity's soundPool
 * field, the drawable resource each view was made from, and the vibration length.
 * PianoActivity.nCurrentLockNo is static lock progress shared by every instance.
 */
package org.ralnebex.babypiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnebex.utils.PrefsStore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PianoActivityTest {
    /**
     * The four lock views in the order they must be tapped to leave.
     */
    private static final int[] LOCKS = {R.id.lock1, R.id.lock2, R.id.lock3, R.id.lock4};
    private PianoActivity piano;

    @Before
    public void resetLock() {
        // The counter is static and would carry progress from one test into the next; 1 means
        // lock1 is the next expected lock.
        PianoActivity.nCurrentLockNo = 1;
    }

    private void start(boolean feedback, boolean locked) {
        Context app = RuntimeEnvironment.getApplication();
        // Saved before the activity is built so the new instance sees these flags; calling start
        // again replaces the piano field with a fresh instance.
        PrefsStore.saveFeedbackSettings(feedback, app);
        PrefsStore.saveLockSettings(locked, app);
        piano = Robolectric.buildActivity(PianoActivity.class).setup().get();
    }

    private void touch(int action, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        piano.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched, since it is not used again.
        event.recycle();
    }

    private void tap(int id) {
        touch(MotionEvent.ACTION_DOWN, piano.findViewById(id));
        touch(MotionEvent.ACTION_UP, piano.findViewById(id));
        // Idling runs click handlers that are posted after ACTION_UP.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowSoundPool sounds() {
        // Reads the private soundPool field by reflection, so renaming that field breaks these
        // tests.
        return shadowOf((SoundPool) ReflectionHelpers.getField(piano, "soundPool"));
    }

    private static int drawn(View view) {
        // An ImageView is judged by its src drawable and any other view by its background; the
        // result is the resource id that drawable was loaded from.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground())
                .getCreatedFromResId();
    }

    private long vibrated() {
        // Length in milliseconds of the vibration that was requested.
        return shadowOf((Vibrator) piano.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void keyPlaysItsNoteAndShowsItUntilReleased() {
        start(false, false);
        View key = piano.findViewById(R.id.key3);
        View top = piano.findViewById(R.id.top3);
        // With the choreographer paused, animation frames run only as the looper clock is moved
        // forward below.
        ShadowChoreographer.setPaused(true);
        touch(MotionEvent.ACTION_DOWN, key);
        assertTrue(sounds().wasResourcePlayed(R.raw.note3));
        assertFalse(sounds().wasResourcePlayed(R.raw.note5));
        assertEquals(R.drawable.keydown3, drawn(key));
        // Pressing key3 shows the pressed drawable on the key and the topdown6 drawable on the top
        // above it.
        assertEquals(R.drawable.topdown6, drawn(top));
        // Animation frames start on the first frame after the touch: two steps reach the swing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals(0f, top.getRotation(), 0.1f);
        // By about 1000 ms in total, both drawables are back to their up state even though no
        // ACTION_UP was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(R.drawable.keyup3, drawn(key));
        assertEquals(R.drawable.topup6, drawn(top));

        // Another key still plays while key3 never got its ACTION_UP.
        touch(MotionEvent.ACTION_DOWN, piano.findViewById(R.id.key5));
        assertTrue(sounds().wasResourcePlayed(R.raw.note5));
    }

    @Test
    public void glidePlaysEachEnteredKeyOnce() {
        start(false, false);
        touch(MotionEvent.ACTION_DOWN, piano.findViewById(R.id.key1));
        // Moves that stay on key1 do not replay it; entering key2 plays note2 once, so each note
        // counts exactly one playback.
        touch(MotionEvent.ACTION_MOVE, piano.findViewById(R.id.key1));
        touch(MotionEvent.ACTION_MOVE, piano.findViewById(R.id.key1));
        touch(MotionEvent.ACTION_MOVE, piano.findViewById(R.id.key2));
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.note1).size());
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.note2).size());
    }

    @Test
    public void feedbackVibratesOnlyWhenChecked() {
        start(false, false);
        touch(MotionEvent.ACTION_DOWN, piano.findViewById(R.id.key1));
        assertEquals(0, vibrated());
        start(true, false);
        touch(MotionEvent.ACTION_DOWN, piano.findViewById(R.id.key1));
        // With feedback on, a key press vibrates for 50 ms.
        assertEquals(50, vibrated());
    }

    @Test
    public void backLeavesOnlyWithoutLock() {
        start(false, false);
        back();
        assertTrue(piano.isFinishing());
        start(false, true);
        // With the lock on, back does not leave; it shows all four locks instead.
        back();
        assertFalse(piano.isFinishing());
        for (int lock : LOCKS) {
            assertEquals(View.VISIBLE, piano.findViewById(lock).getVisibility());
        }
    }

    @Test
    public void locksTappedInOrderLeave() {
        start(false, true);
        back();
        tap(R.id.lock1);
        assertEquals(R.drawable.lock1g, drawn(piano.findViewById(R.id.lock1)));
        // A repeated tap on lock1 does not break the sequence, since lock2 still turns green next.
        tap(R.id.lock1);
        tap(R.id.lock2);
        assertEquals(R.drawable.lock2g, drawn(piano.findViewById(R.id.lock2)));
        // An out-of-order tap resets progress, turning the green locks back to their plain
        // drawables.
        tap(R.id.lock4);
        assertEquals(R.drawable.lock1, drawn(piano.findViewById(R.id.lock1)));
        assertEquals(R.drawable.lock2, drawn(piano.findViewById(R.id.lock2)));
        tap(R.id.lock1);
        tap(R.id.lock2);
        tap(R.id.lock3);
        assertFalse(piano.isFinishing());
        // Only the fourth lock, tapped in order, finishes the activity.
        tap(R.id.lock4);
        assertTrue(piano.isFinishing());
    }

    @Test
    public void keyPressHidesAndResetsLocks() {
        start(false, true);
        back();
        tap(R.id.lock1);
        // A key press hides the locks and resets their drawables.
        touch(MotionEvent.ACTION_DOWN, piano.findViewById(R.id.key1));
        assertEquals(View.INVISIBLE, piano.findViewById(R.id.lock1).getVisibility());
        assertEquals(R.drawable.lock1, drawn(piano.findViewById(R.id.lock1)));
        back();
        // After the reset lock2 is not accepted, so progress starts again from lock1.
        tap(R.id.lock2);
        assertEquals(R.drawable.lock2, drawn(piano.findViewById(R.id.lock2)));
    }
}
