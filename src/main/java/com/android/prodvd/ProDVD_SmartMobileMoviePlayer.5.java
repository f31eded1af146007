package com.android.prodvd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener, 
MediaPlayer.OnBufferingUpdateListener,  
MediaPlayer.OnCompletionListener,                                                            
MediaPlayer.OnPreparedListener,                                                              
MediaPlayer.OnVideoSizeChangedListener,                                                      
PlaybackFinishedListener,                                                                                                                                        
AdapterView.OnItemClickListener,
UpdateTimeListener{
	
	public static List<MediaItemsOptions> mediaItemsOptions;
	ListView m_DVD_controlListView;
	ListView m_LowResSelection;
	ImageView m_info_LowRess;
	DVDOptions m_selectedObject;
	private MediaState mediaState;
	String path;
	ProDVD_VobSubRenderer vobSubRender = null;
	CursorProperty m_CursorDirection = null;
	String[] items = null;

	Panel viewForSubtitle;
	ProDVD_Subtitle subtitle;
	TextView m_srtSubtitleControl;
	WebView subtitleBrowser;

	private String getTimeString(int time_sec)
	{
		LogManager.WriteText("getTime()");
		// Negative input is logged and rejected by throwing, so callers must pass zero or more;
		// zero gives "00:00:00".
		if(time_sec < 0)
		{
			LogManager.WriteText("getTime WRONG input: " + Integer.toHexString(time_sec) + " seconds");
			throw new IllegalArgumentException("Negative value");
		}


		// Splits whole seconds into hours, minutes and seconds; e.g. 3725 gives hours 1, remainder
		// 125, then min 2, remainder 5, formatted "01:02:05".
		int hours = (int) ((double) time_sec / 3600);
		// The remainder is taken only when the quotient is nonzero, since below one unit the value
		// already is the remainder.
		if (hours > 0) time_sec = (int) ((double) time_sec % 3600);

		int min = (int) ((double) time_sec / 60);
		if (min > 0) time_sec = (int) ((double) time_sec % 60);

		String hoursStr = null, minStr = null, secStr = null;
		String retValue = null;
		try
		{
			hoursStr = Integer.toString(hours);
			minStr = Integer.toString(min);
			secStr = Integer.toString(time_sec);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if(hoursStr != null && minStr != null && secStr != null)
		{
			// Pads each field to two digits; hours of 100 or more are left at their full width.
			if (hoursStr.length() < 2) 	hoursStr = "0" + hoursStr;
			if (minStr.length() < 2) 	minStr = "0" + minStr;
			if (secStr.length() < 2) 	secStr = "0" + secStr;

			retValue = hoursStr +":"+ minStr +":"+ secStr;
		}

		LogManager.WriteText("getTime: " + retValue);
		return retValue;
	}

	private void setTitleInfo(String TitleName, String Duration)
	{
		TextView tvName = (TextView) this.findViewById(res.GetId(this.getBaseContext(), "selectedtitleName"));
		tvName.setText(TitleName);

		TextView tvDuration = (TextView) this.findViewById(res.GetId(this.getBaseContext(), "selectedtitleDuration"));
		tvDuration.setText(Duration);

	}
	private static int itemsFontSize = 22;

	private void setDefaultValue()
	{
		int TitlesCount = pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();
		LogManager.WriteText("  ============pfplayer.getWrapperObj().WrapperDVDGetTitlesCount() ===" + TitlesCount);

		// With no titles, or when selecting title 0 fails and the wrapper reports corrupted media,
		// dialog 1 is shown; a failed selection on uncorrupted media shows nothing.
		if (TitlesCount > 0)
		{
			int ret =pfplayer.getWrapperObj().WrapperDVDSelectTitle(0);
			if(ret >= 0)
			{
				pfplayer.getWrapperObj().WrapperDVDSelectChapter(0);
				LogManager.WriteText("stage 3");
				// Labels are numbered from 1 while wrapper title indexes start at 0, so entry k
				// shows "Title k+1" with the duration of title k.
				items = new String[TitlesCount];
				for(int k=0;k < TitlesCount; k++)
				{
					items[k] = LocalLanguage.getValue("id_62","Title") + " " + String.valueOf(k+1) + " [" + LogManager.TimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(k)) + "]" ;
				}

				setTitleInfo(LocalLanguage.getValue("id_62","Title") + " " + "1", LogManager.TimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(0)) );
				LogManager.WriteText("stage 4");

				m_DVD_controlListView.setAdapter(new TextItemsAdapter(this, items));
				((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(0, itemsFontSize);
				m_selectedObject = DVDOptions.Title;

				// One-element out-array filled by the wrapper call; slot 0 is preset to "" so it
				// is non-null if the call leaves it untouched.
				String[] mProviderName = new String[2];
				mProviderName[0] = "";
				LogManager.WriteText("stage 5");
				pfplayer.getWrapperObj().WrapperDVDGetProviderName(mProviderName);
				try
				{
					// The != "" tests compare references, not contents, so only the trimmed-length
					// test reliably catches blank names; a null entry throws and is caught below.
					if(mProviderName[0].trim() != "" && mProviderName[0] != "" && mProviderName[0].trim().length() != 0)
					{
					  	m_srtSubtitleControl.setText(mProviderName[0]);
					}
					else
					{
					  	m_srtSubtitleControl.setText("");
					}
				}
				catch (Exception ex)
				{
					LogManager.WriteText(" DVDGET ProviderName " + ex.getMessage());
				} 
				LogManager.WriteText("stage 6");
			}
			else
			{
				LogManager.WriteText("stage 1");
				int wUserHacker=0;
				wUserHacker= pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
				if (wUserHacker==1)
				{
					LogManager.WriteText("stage 2");
					ShowDialogBox(1);
				}
			}
		}
		else
		{
			ShowDialogBox(1);
		}
	}

	/**
	 * For non-DVD media, looks for a subtitle file beside the movie in the order .srt, .smi, then
	 * an .idx/.sub pair; the first one found wins and returns.
	 */
	private void SrtSubtitleTools()
	{	

		LogManager.WriteText("bEGIN SrtSubTitle ");
		if (m_isDVD == false)
		{
			if (subtitleBrowser!=null)
			{
				subtitleBrowser.setVisibility(View.GONE);
			}
			// Media state 4 clears the subtitle instead of searching for a file.
			if (mediaState.getStateMedia()==4)
			{
				SelectSubtitleThrough(-1,"");
			}else{
				String m_srtFilePath;

				// Falls back to the plain path when the cursor index is past the item list or the
				// list is null.
				if ((mediaItemsOptions!=null) && (m_CursorDirection.currentMovieIndex < mediaItemsOptions.size()))
				{
					m_srtFilePath = mediaItemsOptions.get(m_CursorDirection.currentMovieIndex).fullPath;
				}
				else
				{
					m_srtFilePath = path;
				}

				// Cleared first so a stale subtitle from the previous movie is not kept when no
				// file is found.
				subtitle.m_srtParams = null;
				File f;
				// Files without an extension are skipped entirely, leaving subtitles off.
				if (m_srtFilePath.lastIndexOf(".")>= 0)
				{
					m_srtFilePath = m_srtFilePath.substring(0,m_srtFilePath.lastIndexOf(".")); 

					if (subtitleBrowser!=null)
					{
						subtitleBrowser.setVisibility(View.GONE);
					}

					try
					{
						f = new File(m_srtFilePath +".srt");
						if(f.exists()==true)
						{
							subtitle.m_srtParams  =new SubtitleParams();
							subtitle.m_srtParams.disableSubtitle=false;
							subtitle.m_srtParams.subtitleFilePath= m_srtFilePath +".srt";
							// Type 1 marks text .srt subtitles and type 2 marks .smi, as set
							// below.
							subtitle.m_srtParams.subtitleType=1; 												
							subtitle.SetFilePath( m_srtFilePath +".srt");
							if (subtitleBrowser!=null)
							{
								subtitleBrowser.setVisibility(View.VISIBLE);
							}
							return;
						}else{
							LogManager.WriteText("can't create TextSubtitle ");
							if (subtitleBrowser!=null)
							{
								subtitleBrowser.setVisibility(View.GONE);
							}
						}

					}
					catch(Exception ex)
					{
						LogManager.WriteText("Error text = "+ ex.getMessage());
						if (subtitleBrowser!=null)
						{
							subtitleBrowser.setVisibility(View.GONE);
						}
					}

					try
					{
						f = new File(m_srtFilePath +".smi");
						if(f.exists()==true)
						{
							subtitle.m_srtParams  =new SubtitleParams();
							subtitle.m_srtParams.disableSubtitle=false;
							subtitle.m_srtParams.subtitleFilePath= m_srtFilePath +".smi";
							subtitle.m_srtParams.subtitleType=2; 												
							if (subtitleBrowser!=null)
							{
								subtitleBrowser.setVisibility(View.VISIBLE);
							}
							subtitle.SetFilePath( m_srtFilePath +".smi");
							return;
						}else{
							LogManager.WriteText("can't create TextSubtitle ");
							if (subtitleBrowser!=null)
							{
								subtitleBrowser.setVisibility(View.GONE);
							}
						}

					}
					catch(Exception ex)
					{
						LogManager.WriteText("Error text = "+ ex.getMessage());
						if (subtitleBrowser!=null)
						{
							subtitleBrowser.setVisibility(View.GONE);
						}

					}


					try
					{
						f = new File(m_srtFilePath +".idx");
						if(f.exists()==true)
						{
							f = new File(m_srtFilePath +".sub");
							// An .idx without its matching .sub returns without loading either.
							if(f.exists()!=true)
							{
								return;
							}
							// Receives the base path without extension, unlike the text formats
							// which get the full file name.
							vobSubRender.SetVobFilePath(m_srtFilePath, 0L, 0);
							vobSubRender.InitVobSub(viewForSubtitle);
						}else{							
							LogManager.WriteText("has no VubSub subtitle= " );												}
					}
					catch(Exception ex)
					{
						LogManager.WriteText("Error text = "+ ex.getMessage());

					}
					LogManager.WriteText("End Subtitle Function\n");
				}
			}
		}

	}

	/**
	 * In hardware mode only the hardware icon is shown; otherwise the codec parameter picks the
	 * icon and the low-res list position: 100 gives position 0, 50 gives 1, anything else 2.
	 */
	void changeLowResImage()
	{

		if(playVideoViaHardCode==1)
		{
			m_info_LowRess.setImageResource(res.GetDrawable(this.getBaseContext(),"btn_hw"));
		}
		else
		{
			int[] m_lowres = new int [2];
			pfplayer.getWrapperObj().WrapperGetCodecTagParams(1,m_lowres);		
			int pos=2;

			if(m_lowres[0]==100)
			{
				m_info_LowRess.setImageResource(res.GetDrawable(this.getBaseContext(),"btn_sw_three"));
				pos=0;
			}
			else if(m_lowres[0]==50)
			{
				m_info_LowRess.setImageResource(res.GetDrawable(this.getBaseContext(),"btn_sw_two"));
				pos=1;
			}	
			else
			{
				m_info_LowRess.setImageResource(res.GetDrawable(this.getBaseContext(),"btn_sw_one"));
			}	
			((TextAdapter)m_LowResSelection.getAdapter()).setLowResPos(pos);
		}
	}

	private int playVideoViaHardCode = 0;

	private boolean m_isDVD =false;

}
