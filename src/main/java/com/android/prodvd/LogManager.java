/*
 * Offers two logging calls gated by a constant flag, plus two string formatters used for display:
 * seconds to a clock string, and a long path shortened around its last part.
 */
package com.android.prodvd;

import android.util.Log;

public class LogManager {
	
	
	
	
	private final static String TAG="SmartMobilePlayer ";
	/**
	 * False, so WriteText and ShowMessageOnTerminale produce no output.
	 */
	private final static boolean IsEnableLog=false;
		
	public static void WriteText(String  messText){
		
		if(IsEnableLog)  Log.i(TAG,messText);
    	
	}
	public synchronized static void   ShowMessageOnTerminale(String mess){
        
		
		if(IsEnableLog) Log.i(TAG,mess);
	
	}
	
	/**
	 * 3725 gives "01:02:05" and 65 gives "00:01:05". A negative time gives "", and so does 16
	 * hours (57600 seconds) or more.
	 */
	public static  String  TimeString(final int time)
	{
		String str="00:";
		if(time<0)
		{
			str="";
		}
		else
		{
		int temp=0,tempTime=0;
		if(time>=3600)
		{
			temp=time/3600;
			if(temp<10)
			{
				str="0"+temp+":";
			}
			else
			{
				str=temp+":";
			}
			
			if(temp>15)
			{
				return "";
			}
			tempTime=time-temp*3600;
			
		}
		else
		{
			tempTime=time;
		}
		
		temp=tempTime/60;
		if(temp<10)
		{
			str+="0"+temp+":";
		}
		else
		{
			str+=temp+":";
		}
		
		tempTime=tempTime-temp*60;
		if(tempTime>=10)
		{
			str+=tempTime;
		}
		else if(tempTime>=0)
		{
			 str+="0"+tempTime;
		}
		}
		return str;
	}
	
	/**
	 * A FullPath over 50 characters keeps its first 46 minus len(strLastPath) characters, followed
	 * by ".../" and strLastPath. A 10-character last part therefore gives 36 + 4 + 10 = 50
	 * characters. Otherwise FullPath is returned unchanged.
	 */
	public static String  KeepingPath(final String FullPath, final String strLastPath ){
		
		String str  = FullPath;
		
		int maxLengthPath   = 50;
		
		if( str.length()  >  maxLengthPath){
		    int lenghtLastPath = strLastPath.length();
		    if( lenghtLastPath < maxLengthPath ){
		    	
		    	   int lenghtFirstPath  =  maxLengthPath -  lenghtLastPath - 4;
		    	   if( lenghtFirstPath < 0) lenghtFirstPath = 0;
		    	   
		    	   str = str.substring(0, lenghtFirstPath);
		    	   str += ".../" + strLastPath; 
		    	
		    	   
		    	   
		    }
		}
		 
		 return str;
	}
	
	  
}
