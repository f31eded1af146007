/*
 * Shows a splash screen for 1.5 seconds and then replaces itself with MainActivity. onCreate first
 * classifies the display into a resolution code stored in Globals, along with the maker and model,
 * and then picks the splash layout from that code. Every code the classifier can assign has a
 * branch. initialize schedules the switch on a Handler, and onDestroy detaches background
 * drawables from the layout tree before its views are removed.
 */
package tsst.app.wifiportabledvddrive;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import tsst.app.wifiportabledvddrive.Globals.Globals;

public class Intro extends Activity 
{
	SharedPreferences defaultSharedPref;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        // This must run before the layout choice below, which reads the code it stores.
        getDeviceResolutinType();	
	    
		if(Globals.mDeviceResolutionType == Globals.DEVICE_RESOLUTION_1024_PHONE)
    	{
			// Only the two 1280 codes get their own layouts; every other code uses intro_1024.
			setContentView(R.layout.intro_1024);
    	}
		else if(Globals.mDeviceResolutionType == Globals.DEVICE_RESOLUTION_1024_TABLET)
    	{
			setContentView(R.layout.intro_1024);
    	}
		else if(Globals.mDeviceResolutionType == Globals.DEVICE_RESOLUTION_800)
    	{
			setContentView(R.layout.intro_1024);
    	}
		else if(Globals.mDeviceResolutionType == Globals.DEVICE_RESOLUTION_1280_PHONE)
    	{
			setContentView(R.layout.intro_1280_phone);
    	}
		else if(Globals.mDeviceResolutionType == Globals.DEVICE_RESOLUTION_1280_TABLET)
    	{
			setContentView(R.layout.intro_1280_tablet);
    	}
		else if(Globals.mDeviceResolutionType == Globals.DEVICE_RESOLUTION_480)
    	{     
			setContentView(R.layout.intro_1024);
    	}
		
        initialize();
    }
    
    private void initialize()
    {
        // The Handler is created during onCreate, so it runs on the main thread; the message
        // content is ignored.
        Handler handler = new Handler() 
        {
			@Override
			public void handleMessage(Message msg) 
			{
			    // Finishing the splash keeps it off the back stack, so Back from MainActivity does
			    // not return to it.
			    Intro.this.finish();

				Intent intent = new Intent(Intro.this, MainActivity.class);
				startActivity(intent);
			}
        };
    	
        handler.sendEmptyMessageDelayed(0, 1500);
    }
    
    private void getDeviceResolutinType()
    {   
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();

        // The longer side picks the size band whatever the orientation.
        int deviceHeight = Math.max(height, width);
      
  
        int portrait_width_pixel = Math.min( getResources().getDisplayMetrics().widthPixels,  getResources().getDisplayMetrics().heightPixels);
        int dots_per_virtual_inch = getResources().getDisplayMetrics().densityDpi;

        // Integer division happens before the float conversion, so widths round down to whole
        // inches: 720 px at 320 dpi gives 2, which is not above 2, so phone; 800 px at 160 dpi
        // gives 5, so tablet.
        float portrait_width_inch = (portrait_width_pixel/dots_per_virtual_inch);
        boolean isTablet = false;

        if (portrait_width_inch > 2) {

         isTablet = true;

        }
        
        // Bands by longer side: 1025 to 1280 and 961 to 1024 split on isTablet, 861 to 960 counts
        // as a 1024 phone, 481 to 860 is 800, and up to 480 is 480. Anything above 1280, for
        // example 1920, reaches the final branch as 800 and then gets intro_1024.
        if(deviceHeight > 1024 && deviceHeight <= 1280)
        {
        	if (isTablet)
        		Globals.mDeviceResolutionType = Globals.DEVICE_RESOLUTION_1280_TABLET;
			else
				Globals.mDeviceResolutionType = Globals.DEVICE_RESOLUTION_1280_PHONE;
        }
        else if(deviceHeight > 960 && deviceHeight <= 1024)
        {
        	if (isTablet)
        		Globals.mDeviceResolutionType = Globals.DEVICE_RESOLUTION_1024_TABLET;
        	else
        		Globals.mDeviceResolutionType = Globals.DEVICE_RESOLUTION_1024_PHONE;
        }
        else if(deviceHeight > 860 && deviceHeight <= 960)
        {
    		Globals.mDeviceResolutionType = Globals.DEVICE_RESOLUTION_1024_PHONE;
        }
        else if(deviceHeight > 480 && deviceHeight <= 860)
        {
        	Globals.mDeviceResolutionType = Globals.DEVICE_RESOLUTION_800;
        }
        else if(deviceHeight <= 480)
        {
        	Globals.mDeviceResolutionType = Globals.DEVICE_RESOLUTION_480;
        }
        else
        {
        	Globals.mDeviceResolutionType = Globals.DEVICE_RESOLUTION_800;
        }

		Globals.MANUFACTURER_NAME = Build.MANUFACTURER;
		Globals.DEVICE_NAME = Build.MODEL;
    }
    
    private void getMainTheme()
    {
    	defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    	String tempTheme = defaultSharedPref.getString("MainTheme", "icon");
    	    	
    	// The stored string does not affect the result; the theme is set to 1, the
    	// MAINMENU_THEME_ICON_TYPE1 code.
    	Globals.mMainTheme = 1;
    }

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// The walk starts from the intro layout's root container, found by id.
		unbindDrawables(findViewById(R.id.layoutIntro));
		System.gc();
	}
	
	private void unbindDrawables(View view) 
	{
		// Clearing the callback stops the background drawable from keeping a reference to this
		// view.
		if (view.getBackground() != null) 
		{
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) 
		{
			// Children are handled before removeAllViews, because removing first would leave the
			// count at zero and skip them.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
			{
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
