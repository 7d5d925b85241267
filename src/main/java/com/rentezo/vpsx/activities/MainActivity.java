package com.rentezo.vpsx.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.rentezo.vps.R;
import com.rentezo.vps.activities.BaseCropImageActivity;
import com.rentezo.vps.activities.DefaultActivity;

/**
 * The starting activity that lets the user pick the image source
 */
public class MainActivity extends DefaultActivity
{
	// indexes of the info dialogs
	public static final int DIALOG_DISCLAIMER 	= 0;
	/**
	 * Ids accepted by showInfo. Any other value gives a dialog with only the Done button.
	 */
	public static final int DIALOG_COMPANY	 	= 1;
	
	/**
	 * Preference key. The value is a time in milliseconds stored as a string.
	 */
	public static final String ADVERT_DATE="advert_date_preference1";
	
	@Override
	public void onBackPressed()
	{
		// Sends the task to the background before the default back handling runs.
		moveTaskToBack(true);
		super.onBackPressed();
	}
	
	/**
	 * common button click reactions
	 * @param v
	 */
	public void onClickFeature(View v)
	{
		// Both pickers need a mounted SD card. CropImageActivity receives the source under the
		// extra "type".
		if(v.getId() == R.id.gallery_picker)
		{
			if(isMountedSdCard())
			{
				// pick an image from the gallery and crop it
				startActivity(new Intent(this,CropImageActivity.class).putExtra("type",BaseCropImageActivity.type.GALLERY));
			}
			else
			{
				standardAlertDialog(getString(2131099660),
				 getString(R.string.NoSdcard), null);
			}
		}
		else if(v.getId() == R.id.camera_picker)
		{
			if(isMountedSdCard())
			{
				// take a picture with the camera and crop it
				startActivity(new Intent(this,CropImageActivity.class).putExtra("type",BaseCropImageActivity.type.CAMERA));
			}
			else
			{
				standardAlertDialog(getString(2131099660),
				 getString(R.string.NoSdcard), null);
			}
		}

	}
	
	/**
	 * The current activity is being started. This has to do all start up.
	 * @param savedInstanceState
	 * 			Bundle used to restore the previous state.
	 */
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			setContentView(R.layout.main);
			findViewById(R.id.menu_dislaimer).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					showInfo(DIALOG_DISCLAIMER);
				}});
			
			// Devices without a camera get a disabled camera button.
			if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			{
				findViewById(R.id.camera_picker).setEnabled(false);
			}

		}
		catch(OutOfMemoryError e)
		{
			// Running out of memory while inflating the layout shows a dialog whose button runs
			// onBackPressed.
			standardAlertDialog(getString(2131099660),
			 getString(2131099657),false,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					onBackPressed();
				}});
		}
	}


	/**
	 * Shows a different info dialog based on the dialog 
	 * id supplied to it.
	 * 
	 * @param dialogID A <code>MainActivity</code> dialog identification
	 *                 value. 
	 *                 
	 *                 Defined at the top of this class.
	 */
	public void showInfo(int dialogID)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
	    builder.setNegativeButton(getString(R.string.Done),
	    		new DialogInterface.OnClickListener() 
	    		{
	               public void onClick(DialogInterface dialog, int id) 
	               {
	                    dialog.cancel();
	               }
	    });

	    switch(dialogID)
	    {  
	    	case DIALOG_DISCLAIMER:
	    		builder.setMessage(getString(R.string.DisclaimerText));
	    		break;
	    	case DIALOG_COMPANY:
	    		builder.setMessage(getString(R.string.CompanyText));
	    		break;
	    }
	    
	    AlertDialog alert = builder.create();
	    
	    alert.show();
	}//end of showInfo()
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Determine if the user should see the advertisement...
	 * by using the preferences system, we can determine if the user
	 * has seen it within the last three hours by checking the time
	 * stored in the preference. If the preference is missing or
	 * older than that, show it.
	 * 
	 * @return Returns true if the user should see the advert.
	 */
	public boolean isShowAdvertisement()
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		String advertDate = null;
		long timeNow = System.currentTimeMillis();
		// 1000 * 60 * 60 * 3 = 10,800,000 ms, which is three hours.
		long timeDiff = 1000 * 60 * 60 * 3; // in millis
		
		// get the previous time stored in milliseconds
		advertDate = String.valueOf(getStoredTime());
		
		// Shown when the key is missing or the stored time plus three hours is at or before now. A
		// stored value of 1,000,000 shows the advert from 11,800,000 on.
		if(!preferences.contains(ADVERT_DATE) || Long.parseLong(advertDate) + timeDiff <= timeNow)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	private long getStoredTime()
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		
		// "0" is used when the key is missing. isShowAdvertisement checks for the key itself.
		String advertDate = "0";

		// get the previous time stored in milliseconds
		advertDate = preferences.getString(ADVERT_DATE, advertDate);
		
		// A stored value that is not a number makes parseLong throw NumberFormatException.
		return Long.parseLong(advertDate);
	}
	private void setStoredTime(long time)
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// commit writes synchronously, so the value is stored before this method returns.
		preferences.edit().putString(ADVERT_DATE,String.valueOf(time)).commit();
	}
}
