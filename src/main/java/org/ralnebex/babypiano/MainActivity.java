/*
 * Runs the home screen: it binds to the in-app billing service and, once connected, asks for owned
 * purchases on a worker thread. When that list is empty it clears Settings.NO_ADS and, back on the
 * UI thread, shows and loads the banner ad. Taps are routed by view tag to the piano, the settings
 * screen or the "no_ads" purchase flow. Opening the piano sets cbFROM_GAME, and the next onResume
 * counts that visit in a saved counter and may load an interstitial. Settings.NO_ADS is static
 * state written by the billing thread and read in onResume, so it keeps its default until the
 * query has finished.
 */
package org.ralnebex.babypiano;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;

public class MainActivity extends Activity
{
	/**
	 * Billing proxy: null until onServiceConnected runs and again after a disconnect, which is why
	 * the "noads" branch checks it before use.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
    /**
     * Title and icon pair that HomeScreenShortcutAdapter.getView turns into one labelled grid
     * cell.
     */
    class GridItem 
    {
        String title;
        Drawable icon;
         public GridItem(String sTitle, Drawable iIcon) 
         {
                title = sTitle;
                icon = iIcon;
         }
    };
    PlusOneButton mPlusOneButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_main);
    	mServiceConn = new ServiceConnection() 
    	{
    	    @Override
    	    public void onServiceDisconnected(ComponentName name) 
    	    {
    	        mService = null;
    	    }

    	    @Override
    	    public void onServiceConnected(ComponentName name, 
    	       IBinder service) 
    	    {                                                                   
    	        // The purchase query is a blocking remote call, so it runs on its own thread, and
    	        // any view change goes back through runOnUiThread.
    	        mService = IInAppBillingService.Stub.asInterface(service);
    	        new Thread(new Runnable() 
    	        {
    	            @Override
    	            public void run() 
    	            {
    	                try
    	                {
    	                	// API version 3 and item type "inapp" with a null continuation token,
    	                	// so only the first page of purchases is read.
    	                	Bundle ownedItems = mService.getPurchases(3, 
    	                             getPackageName(), "inapp", null);
    	                	int response = ownedItems.getInt("RESPONSE_CODE");
    	                	// RESPONSE_CODE 0 means success; with any other code nothing changes
    	                	// and the ad views stay as the layout left them.
    	                	if (response == 0) 
    	                	{
    	                	   ArrayList<String> ownedSkus =
    	                	      ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    	                	   // Ads are turned on only when the owned list is empty; if any item
    	                	   // at all is owned, NO_ADS keeps its value and no ad is loaded.
    	                	   if (ownedSkus.size() == 0) // No Ads not bought                	   
    	                	   {
    	                		   Settings.NO_ADS = false;
    	                		   runOnUiThread(new Runnable() 
    	                		   {
    	                			   @Override
    	                			   public void run() 
    	                			   {
    	                				    AdView iAdView = (AdView) findViewById(R.id.adView);  
    	                				    iAdView.setVisibility(View.VISIBLE);
    	                				    TextView noAdsTextView = (TextView) findViewById(R.id.noAdsTextview);
    	                				    noAdsTextView.setVisibility(View.VISIBLE);

    	                			    		AdRequest adRequest = new AdRequest.Builder().build();
    	                			    		iAdView.loadAd(adRequest);	    

    	                			   }
    	                		   });
    	                	   }

    	                	}

    	                }
    	                catch (RemoteException e) 
    	                {
    	                	e.printStackTrace();
    	                }
    	                catch (Exception e) 
    	                {
    	               	 e.printStackTrace();
    	                }
    	            }            
    	        }).start();
    	    }
    	};
    	
    	mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);    	
    	// Binding finishes asynchronously, so mService is still null right after onCreate;
    	// BIND_AUTO_CREATE starts the service if it is not already running.
    	bindService(new 
    	      Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
    	              mServiceConn, Context.BIND_AUTO_CREATE);    	
    }
    
    /**
     * Shared click handler for the home buttons; each button must carry a tag of "piano",
     * "settings" or "noads", and other tags do nothing.
     */
    public void onClick(View v) 
    {
    	String sTag = v.getTag().toString();
    	if (sTag.equals("piano"))
    	{
    		// Marks the trip to the piano so that the next onResume counts it toward an
    		// interstitial.
    		cbFROM_GAME = true;
    		Intent intent = new Intent(this, PianoActivity.class);
    		startActivity(intent);
    	}
    	else if (sTag.equals("settings"))
    	{
    		Intent intent = new Intent(this, SettingsActivity.class);
    		startActivity(intent);
    	}      	    	
    	else if (sTag.equals("noads"))
    	{
    		try 
    		{
    			if (mService != null)
    			{
					// Requests a purchase intent for the "no_ads" item with an empty developer
					// payload; request code 1001 tags the result when it comes back to this
					// activity.
					Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),                
					       "no_ads", "inapp", "");

					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					startIntentSenderForResult(pendingIntent.getIntentSender(), 1001                 
					    , new Intent(), 0, 0, 0);    			
    			}
    		} 
    		catch (RemoteException e) 
    		{
				e.printStackTrace();
			} 
    		catch (IntentSender.SendIntentException e) 
    		{
				e.printStackTrace();
			}
    	}
    }
    private InterstitialAd interstitial;
    private ArrayList<GridItem> gridItems = new ArrayList<GridItem>();
    private boolean cbFROM_GAME = false;

    @Override    
    protected void onResume() 
    {
    	super.onResume();
    	mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=org.ralnebex.babypiano", 0);
    	// Counts only returns from the piano while ads are on, and clears the flag afterwards so
    	// later resumes without playing are not counted.
    	if (!Settings.NO_ADS && cbFROM_GAME)
    	{
    		CreateInterstitial();  
    		cbFROM_GAME = false;
    	}
    }
    private void CreateInterstitial()
    {
    		// The "saves" counter is stored in the shared preferences file, so it keeps counting
    		// across app restarts; commit writes it synchronously before the check below.
    		SharedPreferences settings = getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);    		
    		int nSaves = settings.getInt("saves", 0);
    		++nSaves;
    		SharedPreferences.Editor iEditor = settings.edit();
    		iEditor.putInt("saves", nSaves);
            iEditor.commit();
    		
    		// Passes on counts 4, 8, 12 and so on. cbFROM_GAME is still true here because onResume
    		// clears it only after this call returns.
    		if (nSaves >= 3 && nSaves % 4 == 0 && cbFROM_GAME)
    		{
		        interstitial = new InterstitialAd(this);
		        
		        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");  
		        
		        AdRequest adRequest = new AdRequest.Builder()
		        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		        .build();
		
		        interstitial.loadAd(adRequest);	         
		        // The ad is shown as soon as it finishes loading; a failed load is ignored, so
		        // nothing appears that time.
		        interstitial.setAdListener(new AdListener() 
		        {
		        	public void onAdLoaded() 
		        	{ 
		        		interstitial.show();
		        	}
					@Override
					public void onAdFailedToLoad(int errorcode) 
					{
					}
		        }
		        );        
    		}

    }

    /**
     * Grid adapter backed by gridItems, using each item's position as its id.
     */
    public class HomeScreenShortcutAdapter extends BaseAdapter 
    {
   	 	HomeScreenShortcutAdapter() 
        {

        }
   	 
        public int getCount() 
        {
                return gridItems.size();
        }

        public Object getItem(int position) 
        {
                return gridItems.get(position);
        }

        public long getItemId(int position) 
        {
                return position;
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			GridItem data = (GridItem) getItem(position);
			int fontSize = 30;
			TextView tv;
			// Gravity, colour and text size are set only on newly created views, so a recycled
			// convertView keeps the styling it was given when it was first built.
			if (convertView == null) 
			{
				tv = new TextView(getApplicationContext());
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.BLACK);
				tv.setTextColor(Color.parseColor("#0000FF"));
				tv.setTextSize(fontSize);				

			} else 
			{
				tv = (TextView) convertView;
			}
			
			Drawable icon = data.icon;
			CharSequence title = data.title;

			// Places the icon above the title text.
			tv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

			tv.setText(title);
			tv.setTag(data);
			tv.setWidth(100);

			return tv;
		}    
    }
    
}
