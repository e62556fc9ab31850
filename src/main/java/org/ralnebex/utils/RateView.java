/*
 * Builds a "rate us" banner from its constructor, based on values in the preferences file named by
 * SettingsActivity.PREFS_NAME. The banner fills itself only when "showRateView" is still true and
 * the "saves" count is above three. It then holds a text prompt and a close icon. Both the close
 * icon and a tap on the banner set "showRateView" to false and hide the banner. A tap on the
 * banner also opens the rate_url resource in a viewing activity. Once that flag is false, later
 * constructions add no children and set no click handlers.
 */
package org.ralnebex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralnebex.babypiano.R;
import org.ralnebex.babypiano.SettingsActivity;

public class RateView extends LinearLayout {

    public RateView(Context context , AttributeSet attrs)
    {
        super(context, attrs);
 
       SharedPreferences settings = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
       // Once "rated" is true, "showRateView" is forced to false here, before it is read below, so
       // the banner stays empty for good.
       boolean bRated = settings.getBoolean("rated", false) ;
       if(bRated) {
			SharedPreferences.Editor iEditor = settings.edit();
			iEditor.putBoolean("showRateView",false);
			iEditor.commit();					    	   
       }

       int nSaves = settings.getInt("saves", 0); 
       boolean bShowRateView = settings.getBoolean("showRateView",true);
	
    	// Example: saves of 4 with the flag unset shows the banner, while saves of 3 leaves it
    	// empty.
    	if(bShowRateView && nSaves > 3) {
	    	this.setBackgroundColor(Color.WHITE); 
	    	
	    	TextView tv1 = new TextView(context); 
	    	tv1.setText("Like "+ getResources().getString(R.string.app_name)+ "? Rate us."); 
	    	tv1.setTextColor(Color.DKGRAY); 
	    	tv1.setTextSize(20.0f);
	    	tv1.setPadding(10, 0, 0, 0); 
	    	LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        // The text takes all the leftover width, so the 50x50 close icon sits at the far edge.
	        textparams.weight = 1.0f;
	        textparams.gravity = Gravity.CENTER_VERTICAL;
	    	tv1.setLayoutParams(textparams); 
	    	addView(tv1); 
	    	
	     	ImageView iCloseButton = new ImageView(context); 
	    	iCloseButton.setImageDrawable(getResources().getDrawable(R.drawable.close)); 
	    	LinearLayout.LayoutParams buttonparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        buttonparams.weight = 0.0f;
	        buttonparams.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
	        // The icon is fixed at 50 by 50 raw pixels, not density-scaled units.
	        buttonparams.width=50;
	        buttonparams.height=50;
	        iCloseButton.setLayoutParams(buttonparams); 
	    	addView(iCloseButton); 
	    	
	    
	   		// Giving the icon its own click handler makes it consume its taps, so closing never
	   		// reaches the banner's handler below and never opens the rating link.
	   		iCloseButton.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {	
			    	
					SharedPreferences settings = v.getContext().getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor iEditor = settings.edit();
					iEditor.putBoolean("showRateView",false);
					iEditor.commit();					    	   
			    	
			    	// Hiding with GONE also frees the banner's space in the parent layout.
			    	setVisibility(View.GONE); 
			    }
			});
	   		
	   		
	    	this.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {	
			    	
					// The flag is saved before the link is opened, so the banner stays hidden even
					// if the user never returns from the viewer.
					SharedPreferences settings = v.getContext().getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor iEditor = settings.edit();
					iEditor.putBoolean("showRateView",false);
					iEditor.commit();					    	   

					setVisibility(View.GONE); 
						
					String sURL = String.format(getResources().getString(R.string.rate_url)); 

					Intent viewIntent = new Intent(Intent.ACTION_VIEW, 
					  Uri.parse(sURL)); 				              
					v.getContext().startActivity(viewIntent); 
						
			    }     
			});   
	    	
	    	
	    	// These params replace any from XML so the banner spans the parent's full width.
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
		   	setLayoutParams(params); 
		   	setVisibility(View.VISIBLE); 
    	}
    } 
}
