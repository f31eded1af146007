/*
 * Background task that shows text subtitle lines in step with playback. doInBackground polls the
 * playback clock, asks the subtitle object for the line at that time and publishes it as a (text,
 * "show") pair, which onProgressUpdate hands to the listener on the UI thread. While a line is
 * shown, the task counts its display time down in 100 ms steps on the shared
 * SubtitleShowTimeControl and publishes ("", "clear") when it runs out. NeedExit or cancellation
 * clears isRunning, which both loops check.
 */
package com.android.prodvd;

import android.media.MediaPlayer;
import android.os.AsyncTask;

public class SrtSmiSubtitleThread extends AsyncTask<Void, String, String> {
	
    /**
     * Static, so all instances share the listener; when none is set, the loop ends instead of
     * publishing.
     */
    public static updateDataListener m_listener = null;
    /**
     * Chooses the clock: true reads player, false reads the wrapper's position info.
     */
    public static boolean m_isHardware = true;
    SubtitleShowTimeControl m_showTimeControl;
    private ProDVD_Subtitle subtitle;
    private String subtitleText;
    public static MediaPlayer player =  null;
    /**
     * Index 1 holds the playback time passed to GetText.
     */
    private long[] m_timeInfo = new long[2];
    /**
     * false tells the loop to stop.
     */
    private volatile boolean isRunning = true;
    
    public void SetOnUpdateDataListener(updateDataListener _listener) {
 	  m_listener = _listener;
    }
    
    public void SetSubtitleObject(ProDVD_Subtitle _subtitle) {
   	  subtitle = _subtitle;
    }
   
    public void SetIsHardware(boolean isHardware) {
   	  m_isHardware = isHardware;
    }
   
    public void setShowTimeControl(SubtitleShowTimeControl _showTimeControl) {
   	  this.m_showTimeControl = _showTimeControl;
    }

    @Override
    protected void onCancelled() {
   	  isRunning = false;
   	  super.onCancelled();
    }
    
    public void NeedExit() {
  	  synchronized(this)  {
  		 isRunning = false;
  	  }
    }
    
    @Override
    protected String doInBackground(Void... params) {
		LogManager.WriteText("srt subtitle Thread start");
		SubtitleItem item = null;
		int Status  = 1;
		m_showTimeControl.setShowing(true);
		
		// Starts from whatever display time the control already holds.
		long displaytime =  m_showTimeControl.getDisplayTime();
		isRunning = true;
			while (Status >= 0 && isRunning) {
				try {
					if (displaytime > 0) {
						while (isRunning)  {
							synchronized (m_showTimeControl) {
								if (m_showTimeControl.getDisplayTime() - 100 < 0 || !m_showTimeControl.isShowing()) {
									break;
								}
							}

							try {
								Thread.sleep(100);
							} catch (Exception ex) {

							}
							synchronized (m_showTimeControl) {
								m_showTimeControl.setDisplayTime(m_showTimeControl.getDisplayTime() - 100);
							}
						}
						// Example: a line shown for 1250 ms counts down to 50 and is then cleared.
						if (m_showTimeControl.getDisplayTime() < 100) {
							if (m_listener != null) {
								LogManager.WriteText("Before  Event clear");
								publishProgress(new String[] { "", "clear" });
								LogManager.WriteText("After  Event clear");
							} else {
								break;
							}
						}
					}
					// A thread told to exit while a line was showing takes no line of the next file.
					if (!isRunning)
						break;
					if (!m_isHardware) {
						pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(ProDVD_SmartMobileMoviePlayer.m_changeTime.m_CurrentPositionInfo);
						m_timeInfo[1] = ProDVD_SmartMobileMoviePlayer.m_changeTime.m_CurrentPositionInfo[1] / 1000;
					} else {
						m_timeInfo[1] = player.getCurrentPosition();
					}
					item = subtitle.GetText(m_timeInfo[1]);
					Status = subtitle.getStatus();
					// Status 2 or 4 ends the task. Status 3, or no line at this time, waits 500 ms
					// and skips the next countdown.
					if (Status == 2 || Status == 4)
						break;
					if (Status != 3 && item != null) {
						subtitleText = subtitle.updateText(item.getText());
						// Example: a line from 12000 to 14500 is shown for 2500 ms.
						displaytime = item.getEndTime() - item.getStartTime();
						if (m_listener != null) {
							LogManager.WriteText("Before  Event");
							publishProgress(new String[] { subtitleText, "show" });
							LogManager.WriteText("After  Event");
							synchronized (m_showTimeControl) {
								m_showTimeControl.setDisplayTime((int) displaytime);
								m_showTimeControl.setShowing(true);
							}
						} else {
							break;
						}
					} else {
						try {
							Thread.sleep(500);
						} catch (Exception ex1) {
							LogManager.WriteText("  exception of Thread.sleep");
						}
						displaytime = 0;
					}
				} catch (ArrayIndexOutOfBoundsException ex) {
					LogManager.WriteText("----------------------------------srt Exeption Thread" + ex.toString());
					break;
				}
			}
			LogManager.WriteText("srt subtitle Thread end<br/>");
    	return null;
    }
    
    @Override
    protected void onPostExecute(String result) {
         super.onPostExecute(result);
    }
    
    @Override
    protected void onProgressUpdate(String... values) {
   	  if(m_listener != null)
   		 m_listener.OnUpdateDataListener(values[0], values[1]);
   	  super.onProgressUpdate(values);
    }
 }
