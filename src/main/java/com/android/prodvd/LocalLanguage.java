/*
 * Loads translated UI strings from the asset files languages/<name>.lang into a key-to-value map
 * kept on one shared instance. setLanguageName turns a Locale into the file name, ChangeLanguage
 * reads that file, and getValue looks a key up, falling back to the caller's default. The instance
 * is created lazily by whichever static method runs first, and the isLanguage flag records that it
 * exists. If setLanguageName has not been called before ChangeLanguage, the "en" file is read.
 */
package com.android.prodvd;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import junit.framework.Assert;

// Usage: LocalLanguage.ChangeLanguage(context);                          //load the language file
//        String text = LocalLanguage.getValue("Name","defaultValue");    //get value from the language file


public class LocalLanguage 
{

	private final String LOCAL_FOLDER_NAME = "languages";
	/**
	 * File name used until setLanguageName changes it.
	 */
	private String languageName = "en";
	private static String TAG = "LocalLanguage";
	/**
	 * Holds the entries from the latest read and is emptied at the start of each readTxt.
	 */
	private HashMap<String,String> langItemsArray = null;
	/**
	 * The constructor sets this to true, and the static methods test it instead of checking
	 * localObj for null.
	 */
	private static boolean isLanguage=false;
	private static LocalLanguage localObj;
	
	
	public LocalLanguage(){
		isLanguage=true;
		languageName="en";
		langItemsArray = new HashMap<String,String>();
	}
		
	/**
	 * Returns the asset names in the languages folder, or null if listing fails. readTxt only logs
	 * the names and treats null as failure.
	 */
	private String[] getLanguageList(Context con) {
		
		LogManager.WriteText("getLanguageList()...");
		String[] languagesList = null;

		try {
			languagesList = con.getResources().getAssets()
			.list(LOCAL_FOLDER_NAME);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return languagesList;
	}
	
	private boolean readTxt(Context con) {
		LogManager.WriteText("readTxt()...");
		InputStream is_s = null;

		String[] langList = getLanguageList(con);
        // Clearing comes before every check, so any failed read leaves the map empty and getValue
        // returns the caller's defaults.
        langItemsArray.clear();
        
		if (langList == null) {
			return false;
		}

		for (int i = 0; i < langList.length; i++) {
			LogManager.WriteText("Lang Name  = "+ langList[i]);
		}
		try {
			// With languageName "zh_cn" this opens "languages/zh_cn.lang".
			is_s = con.getResources().getAssets().open(
					LOCAL_FOLDER_NAME + "/" + languageName + ".lang");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (is_s == null) {
			LogManager.WriteText("Can not open language file");
			return false;
		}
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			//read the buffer
			int i = is_s.read();
			while (i != -1){
				outputStream.write(i);
				i = is_s.read();
			}

			is_s.close();

		} catch (IOException e) {
			e.printStackTrace();
		} 

		if( outputStream.size() <= 0 ){
			LogManager.WriteText("Buffer size is little");
			return false;
		}
		
		// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
		String allText = outputStream.toString();
		
		try {
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if( allText == null ) return false;

		// entries are separated by '#', each entry is "key=>value"
		String[] splitItems = allText.split("#");
		
		// A file with fewer than 10 '#'-separated pieces counts as a failed read, and the map
		// stays empty.
		if( splitItems == null || splitItems.length < 10 ) return false;
		
		for(int k=0;k<splitItems.length;k++) {
			// "Title=>Player" stores key "Title" with value "Player". Text after a second "=>" is
			// dropped, pieces without "=>" are skipped, and a later duplicate key overwrites an
			// earlier one.
			String[] Item = splitItems[k].split("=>");
			
			if( Item != null && Item.length > 1) {
				langItemsArray.put(Item[0].trim(), Item[1].trim());
			}
		}
	
		return true;
	}
	
	
	// maps a locale to the name of its language file
	private String getFileName( Locale lang){
		
		// Only the language code decides, except for "zh": country CN gives "zh_cn", TW gives
		// "zh_tw", and any other country gives "en". Most codes map to themselves, nb, nl and th
		// map to word names, and any unlisted code gives "en".
		String langEx=lang.getLanguage().toLowerCase();
		
		LogManager.WriteText("Begin getFileName ");
		if(langEx.equals("en")) return "en";
		else
		  if(langEx.equals("zh")){
			if( lang.getCountry().toLowerCase().equals("cn")) return "zh_cn";
			else if(lang.getCountry().toLowerCase().equals("tw")) return "zh_tw";
			  else return "en";
			}else
		    if(langEx.equals("ko")) return "ko"; else
			if(langEx.equals("ru")) return "ru"; else
			if(langEx.equals("ar")) return "ar"; else
		    if(langEx.equals("bg")) return "bg"; else
		    if(langEx.equals("ca")) return "ca"; else
		    if(langEx.equals("cs")) return "cs"; else
		    if(langEx.equals("da")) return "da"; else
		    if(langEx.equals("de")) return "de"; else
		   	if(langEx.equals("el")) return "el"; else
		    if(langEx.equals("es")) return "es"; else
		    if(langEx.equals("fi")) return "fi"; else
		    if(langEx.equals("fr")) return "fr"; else
		    if(langEx.equals("hi")) return "hi"; else
		    if(langEx.equals("hr")) return "hr"; else
		    if(langEx.equals("hu")) return "hu"; else
		    if(langEx.equals("in")) return "in"; else
		    if(langEx.equals("it")) return "it"; else
		    if(langEx.equals("ja")) return "ja"; else
		    if(langEx.equals("lt")) return "lt"; else
		    if(langEx.equals("lv")) return "lv"; else
		    if(langEx.equals("nb")) return "Norway"; else
		    if(langEx.equals("nl")) return "Dutch"; else
		    if(langEx.equals("pl")) return "pl"; else
		    if(langEx.equals("ro")) return "ro"; else
		    if(langEx.equals("sk")) return "sk"; else
		    if(langEx.equals("sl")) return "sl"; else
		    if(langEx.equals("sr")) return "sr"; else
		    if(langEx.equals("th")) return "Thailand"; else
		    if(langEx.equals("tr")) return "tr"; else
		    if(langEx.equals("uk")) return "uk"; else
		    if(langEx.equals("vi")) return "vi"; else
		   	     return "en";
			 
	   }
	
	/**
	 * Creates the shared instance if needed, then reads the file for the current languageName and
	 * returns whether readTxt accepted it.
	 */
	static boolean ChangeLanguage(Context con) {
		
		LogManager.WriteText(" ChangeLanguage()..."+con.toString());
		
		if(isLanguage==false)
		{
		 localObj=new LocalLanguage();
		}
		
		Assert.assertNotNull(localObj);
		return localObj.readTxt(con);
	}
	
	public static void setLanguageName(Locale  languageName) {
		
		if(isLanguage==false)
		{
			localObj=new LocalLanguage();
	    }
	  // The result is lowercased, so Locale "nb" gives "Norway", which becomes "norway" and loads
	  // languages/norway.lang.
	  localObj.languageName = localObj.getFileName(languageName).toLowerCase();
	}
	
	public static  String  getLanguageName(){
		
		if(isLanguage)
		  return  localObj.languageName;
		return  null;
	}

	/**
	 * Returns customText when no instance exists yet or when the key is missing from the map.
	 */
	public static String getValue(String Key,String customText ) {
	
	  if(isLanguage ){
		  if( localObj.langItemsArray.containsKey(Key))
			    return localObj.langItemsArray.get(Key); 		  
	  }
	  return customText;	
	}

}
