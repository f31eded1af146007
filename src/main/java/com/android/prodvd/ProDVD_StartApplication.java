/*
 * Starts one of three screens by media type: 1 opens the DVD setup activity, 2 the movie explorer
 * and 3 the music explorer. Before that it sets the DLNA connection type and server name and
 * applies the default locale's language. Devices below API level 8 get only a warning toast.
 */
package com.android.prodvd;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import java.util.Locale;

public class ProDVD_StartApplication {

	String TAG = "ProDVD_StartApplication";

	public void CreatePlayer(Context activeContex, int mediaType,
			int connectionType) {

		// Below API level 8 nothing else happens; no connection type is set and no activity
		// starts.
		if (Build.VERSION.SDK_INT < 8) {
			Toast.makeText(activeContex,
					"Minimum OS should be 2.2 . Please upgrade your OS",
					Toast.LENGTH_LONG).show();
		} else {

			LogManager.WriteText("before setConnectionType()....");
			DlnaServer.setConnectionType(connectionType);

			Intent m_intent = null;
			DlnaServer.m_SelectedServerName = "SmartHub";
			if (mediaType == 1) {
				m_intent = new Intent(activeContex, ProDVD_DVDInit.class);
				m_intent.putExtra("DVD_VIDEO_MUSIC", mediaType);

			}
			else if (mediaType == 2) {
				m_intent = new Intent(activeContex, ProDVD_MovieExplorer.class);
				m_intent.putExtra("DVD_VIDEO_MUSIC", mediaType);

			} else if (mediaType == 3) {

				m_intent = new Intent(activeContex, ProDVD_MusicExplorer.class);
				m_intent.putExtra("DVD_VIDEO_MUSIC", mediaType);
			}

			// A mediaType outside 1 to 3 leaves m_intent null, so nothing starts. The result of
			// the language change is ignored and the activity starts either way.
			if (mediaType > 0
					&& mediaType <= 3) {
				
				
				Locale llocal = Locale.getDefault();
				LocalLanguage.setLanguageName(llocal);
				if (!LocalLanguage.ChangeLanguage(activeContex)) {

				}
				LogManager.WriteText("before start intent....");
				activeContex.startActivity(m_intent);
			}

		}
	}
	
	/**
	 * Returns the wrapper's server count directly.
	 */
	public int GetMovieStreamerServersCount() {
		return pfplayer.getWrapperObj().WrapperGetDVDServersCount(1);

	}
}
