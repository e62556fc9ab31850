/*
 * Runs a full-screen eight-key piano that reads raw touch coordinates in dispatchTouchEvent and
 * tests them against the key views, so sliding a finger across the keys plays each new key once.
 * PlayPoolSound sets the key and its top picture to their pressed images, wiggles the picture,
 * vibrates if feedback is enabled and plays a SoundPool sample; NoteFinished restores the images a
 * second later. While the lock preference is on, hardware keys show four lock numbers instead of
 * their usual action. Tapping the numbers 1 to 4 in order closes the activity, and any note played
 * hides the numbers and resets the sequence.
 */
package org.ralnebex.babypiano;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralnebex.utils.PrefsStore;

public class PianoActivity extends Activity
{
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;	
	/**
	 * All per-key arrays are indexed by note number minus one, 0 to 7, matching the key tags "1"
	 * to "8".
	 */
	View[] aiTopViews = new View[8];
	View[] aiKeys = new View[8];
	int[] nKeyDownIDs = {R.drawable.keydown1, R.drawable.keydown2, R.drawable.keydown3, R.drawable.keydown4, R.drawable.keydown5, R.drawable.keydown6, R.drawable.keydown7, R.drawable.keydown8};
	int[] nKeyUpIDs = {R.drawable.keyup1, R.drawable.keyup2, R.drawable.keyup3, R.drawable.keyup4, R.drawable.keyup5, R.drawable.keyup6, R.drawable.keyup7, R.drawable.keyup8};
	/**
	 * Listed in reverse, so the top view at index i gets the drawable numbered 8 minus i; the up
	 * list uses the same order, which keeps each down image paired with its up image.
	 */
	int[] ntopdownIDs = {R.drawable.topdown8, R.drawable.topdown7, R.drawable.topdown6, R.drawable.topdown5, R.drawable.topdown4, R.drawable.topdown3, R.drawable.topdown2, R.drawable.topdown1};
	int[] ntopupIDs = {R.drawable.topup8, R.drawable.topup7, R.drawable.topup6, R.drawable.topup5, R.drawable.topup4, R.drawable.topup3, R.drawable.topup2, R.drawable.topup1};	
	/**
	 * Indexed by lock number minus one; each lock has a normal image and a green one for when it
	 * has been tapped correctly.
	 */
	int[] anLockViews = {R.id.lock1, R.id.lock2, R.id.lock3, R.id.lock4}; 
	int[] anLockImages = {R.drawable.lock1, R.drawable.lock2, R.drawable.lock3, R.drawable.lock4};
	int[] anLockImagesGreen = {R.drawable.lock1g, R.drawable.lock2g, R.drawable.lock3g, R.drawable.lock4g};
	Animation[] aiAnimations = new Animation[8];
	Animation iAnim;
	boolean cbAnimals;
	View lastTouchedView;
	/**
	 * True while the lock numbers are showing, so repeated key presses do not show them again.
	 */
	boolean cbLockNosVisible = false;
	/**
	 * Because this is static, the unlock step survives a restart of the activity until
	 * HideLockNumbers or the accepted lock 4 resets it.
	 */
	static int nCurrentLockNo = 1;
	/**
	 * Scratch rectangle and location array reused by inViewBounds on every touch event, which only
	 * works because all calls happen on the UI thread.
	 */
	Rect outRect = new Rect();
	int[] location = new int[2];
	ArrayList<View> aiViews = new ArrayList<View>();
	ArrayList<View> locks = new ArrayList<View>();
	/**
	 * Offsets the view's local drawing rectangle by its position on screen and tests the raw point
	 * against it. Example: a 50x80 view at screen position (100,200) covers (100,200) to
	 * (150,280), so the point (120,250) is inside.
	 */
	private boolean inViewBounds(View view, int x, int y)
	{
	    view.getDrawingRect(outRect);
	    view.getLocationOnScreen(location);
	    outRect.offset(location[0], location[1]);
	    return outRect.contains(x, y);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
	    // Calling super first lets the lock views still get their clicks; a touch that falls on a
	    // lock view then returns without playing a note.
	    super.dispatchTouchEvent(event);
	    int x = (int)event.getRawX();
	    int y = (int)event.getRawY();
	    
	    for(View iView:locks)
	    {
	    	if (inViewBounds(iView, x, y))
	    	{
	    		return true;
	    	}
	    }
	    if(event.getAction() == MotionEvent.ACTION_DOWN)
	    {
		    // On touch down, every key under the finger plays and the last one becomes
		    // lastTouchedView.
		    for(View iView:aiViews)
		    {
		    	if (inViewBounds(iView, x, y))
		    	{
		    		PlayPoolSound(Integer.parseInt(iView.getTag().toString()));
		    		lastTouchedView = iView;
		    	}
		    }
		    return true;
	    }
	    else if(event.getAction() == MotionEvent.ACTION_MOVE)
	    {
		    // On move, a key plays only when the finger enters a key other than the last one, so
		    // holding still on a key does not replay it.
		    for(View iView:aiViews)
		    {
		    	if (inViewBounds(iView, x, y))
		    	{
		    		if (lastTouchedView == null || !lastTouchedView.equals(iView))
		    		{
		    			PlayPoolSound(Integer.parseInt(iView.getTag().toString()));
		    			lastTouchedView = iView;
		    		}
		    	}
		    }
	    }
	    // Every event is reported as consumed, whatever action it carries.
	    return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Set up the window layout		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		setContentView(R.layout.activity_piano);
		
			// Load the sound
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();			

		aiKeys[0] = findViewById(R.id.key1);
		aiKeys[1] = findViewById(R.id.key2);
		aiKeys[2] = findViewById(R.id.key3);
		aiKeys[3] = findViewById(R.id.key4);
		aiKeys[4] = findViewById(R.id.key5);
		aiKeys[5] = findViewById(R.id.key6);
		aiKeys[6] = findViewById(R.id.key7);
		aiKeys[7] = findViewById(R.id.key8);		
		for (int i=0; i<= 7; i++)
		{
			aiViews.add(aiKeys[i]);
		}
		aiTopViews[0] = findViewById(R.id.top1);
		aiTopViews[1] = findViewById(R.id.top2);
		aiTopViews[2] = findViewById(R.id.top3);
		aiTopViews[3] = findViewById(R.id.top4);
		aiTopViews[4] = findViewById(R.id.top5);
		aiTopViews[5] = findViewById(R.id.top6);
		aiTopViews[6] = findViewById(R.id.top7);
		aiTopViews[7] = findViewById(R.id.top8);		
		
		iAnim = AnimationUtils.loadAnimation(this, R.anim.anim); 	
		// Animal mode gives each top view its picture and the wiggle animation in PlayPoolSound;
		// the other mode uses the colour wheel and a full spin.
		cbAnimals = true;
		if (cbAnimals)
		{
			for (int i=0; i<= 7; i++)
			{
				aiTopViews[i].setBackgroundResource(ntopupIDs[i]);
				aiAnimations[i] = AnimationUtils.loadAnimation(this, R.anim.anim);
			}
		}
		else
		{
			for (int i=0; i<= 7; i++)
			{
				aiTopViews[i].setBackgroundResource(R.drawable.colorwheel);
				aiAnimations[i] = AnimationUtils.loadAnimation(this, R.anim.spin);
			}			
		}
		// Loads the raw resources note1 to note8 by name; the map key is the note number from the
		// view tags, and the value is the SoundPool sample id.
		for (int i=1; i<= 8; i++)
		{
			soundPoolMap.put
			( i, soundPool.load
					(this,getResources().getIdentifier("note"+i,"raw", getPackageName()), i)
					);	
		}
		
		View.OnClickListener iOnClickListener = new View.OnClickListener(){
			// nCurrentLockNo is the number expected next. Example: tapping 1 turns it green and
			// expects 2; tapping 1 again equals current minus one and is ignored; tapping 3 resets
			// every lock to 1 with its normal image; reaching 4 resets the counter and finishes
			// the activity.
			public void onClick(View v)
			{
				Log.e("Baby Piano", "> " + v.getTag());
				int nPressedNumber = Integer.parseInt(v.getTag().toString()); 
				if (nPressedNumber == nCurrentLockNo)
				{
					ImageView iView = (ImageView)findViewById(anLockViews[nPressedNumber -1]);
					iView.setImageResource(anLockImagesGreen[nPressedNumber-1]);
					nCurrentLockNo++;
					if (nPressedNumber == 4)
					{
						nCurrentLockNo = 1;
						finish();
					}
				}
				else
				{
					if (nPressedNumber != nCurrentLockNo - 1)
					{
						nCurrentLockNo = 1;
						for (int i=0; i<4; i++)
						{
							ImageView iView = (ImageView)findViewById(anLockViews[i]);
							iView.setImageResource(anLockImages[i]);
						}					
					}
				}
			}
		};			
		// Lock views listed here are hit-tested by dispatchTouchEvent so that their area never
		// plays a note.
		locks.add(findViewById(R.id.lock1));
		locks.add(findViewById(R.id.lock2));
		locks.add(findViewById(R.id.lock3));
		locks.add(findViewById(R.id.lock4));
		findViewById(R.id.lock1).setOnClickListener(iOnClickListener);
		findViewById(R.id.lock2).setOnClickListener(iOnClickListener);
		findViewById(R.id.lock3).setOnClickListener(iOnClickListener);
		findViewById(R.id.lock4).setOnClickListener(iOnClickListener);
	}
	
	@Override
	protected void onDestroy()
	{
		// Frees the loaded samples before the activity is torn down.
		soundPool.release();
		super.onDestroy();
	}

	/**
	 * sound must be 1 to 8, because it indexes the arrays as sound minus one; it first hides the
	 * lock numbers, so playing any note cancels unlock progress.
	 */
	public void PlayPoolSound(int sound)
	{
		HideLockNumbers();
		aiKeys[sound-1].setBackgroundResource(nKeyDownIDs[sound-1]);		
		aiTopViews[sound-1].setBackgroundResource(ntopdownIDs[sound-1]);	
		// The handler posts to the UI thread, and NoteFinished restores this note's images after
		// 1000 ms.
		Handler handler = new Handler();
		   handler.postDelayed(new NoteFinished(sound), 1000);
		   if (PrefsStore.isFeedbackEnabled(this))
		   {
			    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			    // Vibrate for 50 milliseconds
			    v.vibrate(50);
		   }
		if (cbAnimals)
		{
			// Wiggle from 0 to 45, to -45, to 45 and back to 0 degrees takes 150+300+300+150 = 900
			// ms in all, ending before the restore at 1000 ms.
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(aiTopViews[sound-1], "rotation", 0f,45f);			
			anim1.setDuration(150);

			ObjectAnimator anim2 = ObjectAnimator.ofFloat(aiTopViews[sound-1], "rotation", 45f,-45f);			
			anim2.setDuration(300);
			
			ObjectAnimator anim3 = ObjectAnimator.ofFloat(aiTopViews[sound-1], "rotation", -45f,45f);			
			anim3.setDuration(300);
			
			ObjectAnimator anim4 = ObjectAnimator.ofFloat(aiTopViews[sound-1], "rotation", 45f,0f);			
			anim4.setDuration(150);
			
			AnimatorSet animSet = new AnimatorSet();			
			animSet.playSequentially(anim1,anim2,anim3,anim4);
			animSet.start();			      
		}
		else
		{
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(aiTopViews[sound-1], "rotation", 0f,360f);
			
			anim1.setDuration(1000);
			anim1.start();
		}

		AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	    // Plays at priority 1 with no loop and normal rate, using the current music stream volume
	    // for both channels.
	    soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1.0f);		
	}
	/**
	 * Puts one note's key back to its up image, and its top picture too in animal mode.
	 */
	class NoteFinished implements Runnable
	{
		int note;
		NoteFinished(int nNote)
		{
			note = nNote;
		}
		public void run()
		{
			aiKeys[note - 1].setBackgroundResource(nKeyUpIDs[note-1]);
			if (cbAnimals)
				aiTopViews[note-1].setBackgroundResource(ntopupIDs[note-1]);	
		}
	}

	/**
	 * While locked, super is skipped, so the default key handling never happens and the first
	 * press shows the lock numbers.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean cbRet = false;
		if (PrefsStore.isLocked(this))
		{
			if (!cbLockNosVisible)
				ShowLockNumbers();
		}
		else
			cbRet =  super.onKeyDown(keyCode, event);
		return cbRet;
	}
	
	
	public void ShowLockNumbers()
	{
		cbLockNosVisible = true;
		findViewById(R.id.lock1).setVisibility(View.VISIBLE);
		findViewById(R.id.lock2).setVisibility(View.VISIBLE);
		findViewById(R.id.lock3).setVisibility(View.VISIBLE);
		findViewById(R.id.lock4).setVisibility(View.VISIBLE);			
	}
	
	/**
	 * Resets the unlock sequence to 1, turns every lock back to its normal image and hides them
	 * all.
	 */
	public void HideLockNumbers()
	{
		cbLockNosVisible = false;
		nCurrentLockNo = 1;
		for (int i=0; i<4; i++)
		{
			ImageView iView = (ImageView)findViewById(anLockViews[i]);
			iView.setImageResource(anLockImages[i]);
		}		
		findViewById(R.id.lock1).setVisibility(View.INVISIBLE);
		findViewById(R.id.lock2).setVisibility(View.INVISIBLE);
		findViewById(R.id.lock3).setVisibility(View.INVISIBLE);
		findViewById(R.id.lock4).setVisibility(View.INVISIBLE);	
	}

	private MediaPlayer mp;	

	/**
	 * Plays a note through MediaPlayer from the raw resource note<nSound>; any previous player is
	 * reset and released first, so only one of these plays at a time.
	 */
	protected void PlaySound(int nSound) 
	{
		// Access the raw folder
	
		Uri iUri = Uri.parse("android.resource://" + getPackageName() + "/raw/note" + nSound);
	
		// Make sure you are not playing any existing sounds
		if(mp != null){
			mp.reset();
			mp.release();
		}	
	
		// Prepare the sound	    	
		mp = MediaPlayer.create(this, iUri);	
	
		// Start playing the sound
		mp.start();
	
	}	
}
