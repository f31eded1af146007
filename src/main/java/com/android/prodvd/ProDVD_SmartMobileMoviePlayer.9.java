package com.android.prodvd;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Player screen with two playback paths: the platform MediaPlayer (playVideoViaHardCode == 1) and
 * the wrapper-driven audio and video renderers. Subtitle renderers follow whichever path is
 * active.
 */
public class ProDVD_SmartMobileMoviePlayer extends Activity implements 

View.OnClickListener,MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
PlaybackFinishedListener, AdapterView.OnItemClickListener,UpdateTimeListener{
	static int[] videoInfo = new int[2];
	AudioRenderer audioRender = null;
	MediaPlayer hardwarePlayer = null;

	VideoRenderer videoRender = null;
	ProDVD_VobSubRenderer vobSubRender = null;
	
	GLPanel viewForDrawing;
	Panel viewForHardware;
	Panel viewForSubtitle;
	ImageView imgPlayPause;
	SeekBar videoSeekBar;
	ProgressBar dlnaLoadingProgress;
	AudioManager audioManager;
	TextView bufferingInfo;
	
	ListView m_controlView;
	public static ChangeTime m_changeTime = null;
	private int hardwarePlayingTime;
	
	ProDVD_Subtitle subtitle;
	WebView subtitleBrowser;
	TextView m_leftClick = null;
	TextView m_rightClick = null;
	TextView m_topResetClick = null;
	private boolean isHardwareLoading;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	private MediaState mediaState;
	syncclass m_useControl_second = null;
	int m_ClickHomeButton = 0;
	/**
	 * Falls back from the hardware player to the renderer path. The static player references in
	 * the subtitle classes are cleared so they stop polling a reset MediaPlayer.
	 */
	private void ResetPlayBackParams()
	{
		if(hardwarePlayer != null){
			hardwarePlayer.reset();
		}
		
		hardwarePlayer = null;
		playVideoViaHardCode = 0;
		isPlaying = false;
		viewForHardware.setVisibility(View.INVISIBLE);
		// Set elapsed to a large value before the renderers take over.
		m_changeTime.elapsed=1000000;	
		viewForDrawing.setVisibility(View.VISIBLE);
		
		// A result below -1 from renderer setup ends the activity. The subtitle players are
		// detached only when setup succeeds.
		if(videoRender.InitVideoRenderer(videoInfo[0], videoInfo[1])  < -1)

		{
			AppClose();
		}
		else
		{
			SrtSmiSubtitleThread.player = null;
			ProDVD_VobSubRenderer.player = null;
			ProDVD_VobSubRenderer.isHardware = false;
		}		
		
	}
	/**
	 * Plays the file through MediaPlayer. For DLNA media (state 4) it prepares on a worker thread
	 * and returns false right away. The outcome arrives as message 302 (ready) or 301 (failure).
	 * Any exception resets to the renderer path and posts message 300 after 1.5 s.
	 */
	private boolean playVideo(String path)
	{
		LogManager.WriteText("Begin playVideo ");
		boolean playStatus = false;
		try
		{			
			if(path != null)
			{
			if(hardwarePlayer != null)
			{
				// The earlier instance is dropped without release(), and a new player is always
				// built below.
				hardwarePlayer = null;
			}
			{
			hardwarePlayer = new MediaPlayer();
			}
			hardwarePlayer.reset();

			// For DLNA media, play from the real path reported by the wrapper when available
			String[] FileNames=new String[1];

			// When the wrapper reports a real path (result > 0), FileNames[0] holds it and is used
			// instead of path.
			if(mediaState.getStateMedia() == 4){
				if(pfplayer.getWrapperObj().WrapperDLNAGetRealPath(FileNames) > 0)
				{
						LogManager.WriteText("DLNA PATH="+FileNames[0]);
						hardwarePlayer.setDataSource(FileNames[0]);
				}
				else
					hardwarePlayer.setDataSource(path);
			}
			else
				hardwarePlayer.setDataSource(path);

			
			hardwarePlayer.setDisplay(viewForHardware.getHolder());
			hardwarePlayer.setOnBufferingUpdateListener(this);
			hardwarePlayer.setOnCompletionListener(this);
			hardwarePlayer.setOnPreparedListener(this);
			hardwarePlayer.setOnVideoSizeChangedListener(this);
			hardwarePlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					
					// While buffering, show the progress UI and set hardwarePlayingTime to 15.
					// BUFFERING_END sets it back to -1.
					if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
					{
						
						
						dlnaLoadingProgress.setVisibility(View.VISIBLE);
						bufferingInfo.setVisibility(View.VISIBLE);
						bufferingInfo.setText(LocalLanguage.getValue("id_105", "Buffering..."));
						
						hardwarePlayingTime=15;
						
					}
					
					if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END )
					{
						dlnaLoadingProgress.setVisibility(View.GONE);
						bufferingInfo.setVisibility(View.GONE);
						bufferingInfo.setText(null);
						hardwarePlayingTime=-1;
						
					}
					LogManager.WriteText("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%Info Variable variables what  = "+what+"---- extra  is:" +extra);
					// Returning false leaves default handling of info events in place.
					return false;
				}
			});
			hardwarePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					
					LogManager.WriteText("###################################################################Error variables what  = "+what+"---- extra  is:" +extra);
					
					// Returning false from onError makes MediaPlayer also call onCompletion, so
					// errors flow into the completion checks there.
					return false;
				}
			});
			
			hardwarePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					LogManager.WriteText("Seek Completed ");
				}
			});

			LogManager.WriteText("KKKKKKKKKKKLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL                   __________________Seek Completed ");

			
			hardwarePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The subtitle renderers read playback position from this player while the hardware
			// path is active.
			SrtSmiSubtitleThread.player = hardwarePlayer;
			ProDVD_VobSubRenderer.player = hardwarePlayer;
			ProDVD_VobSubRenderer.isHardware = true;
			
			
			
			// isHardwareLoading and the disabled seek bar mark the DLNA prepare as pending.
			// onCompletion ignores events while it is true.
			if(mediaState.getStateMedia() == 4){
				isPlaying =false;
				dlnaLoadingProgress.setVisibility(View.VISIBLE);
				isHardwareLoading=true;
				videoSeekBar.setEnabled(false);
				// DLNA streams are prepared off the UI thread; the result is reported through the handler
				Thread Th_prepare=new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {

							
							LogManager.WriteText("Begin  -------------\tm_hardPlayer.prepare();");
							hardwarePlayer.prepare();
							
							LogManager.WriteText("End  -------------\tm_hardPlayer.prepare();");
							
						} catch (IllegalStateException e) {
							
							
							LogManager.WriteText("E  IllegalStateException"+e.toString());
							handler.sendEmptyMessage(301);
							return;
							
						} catch (IOException e) {
							
							
							LogManager.WriteText("E  IOException"+e.toString());
							handler.sendEmptyMessage(301);
							return;
						}

						handler.sendEmptyMessage(302);
					}
				});
				// Position and length are both set to 1 as a "not yet known" marker. onCompletion
				// treats 1/1 as a failed start.
				m_changeTime.m_CurrentPositionInfo[0]=1;
				m_changeTime.m_CurrentPositionInfo[1]=1;
				Th_prepare.start();
				
				return playStatus;
			}
			else
			hardwarePlayer.prepare();

				playStatus = true;
			}
			else
			{
					return playStatus;
			}
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogManager.WriteText("##############HARDWARE PROBLEM  ###############"+e.toString());
			ResetPlayBackParams();
			// The delay lets the reset settle before message 300 is handled.
			Thread th = new Thread(new Runnable(



								) {
				
				@Override
				public void run() {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(300);	
				}
			});
			
			
			th.start();
			LogManager.WriteText(e.toString());
			return playStatus;
		}
		LogManager.WriteText("End playVideo");
		return playStatus;
	} 
	private boolean isPlaying = false;
	String[] items = null; 
	/**
	 * Ignored when activityForm is 2. The isPlaying write is synchronized on dlnaLoadingProgress,
	 * the same lock other readers of the flag use.
	 */
	private void pause() {
		LogManager.WriteText("MoviePlayer started...");
		if(activityForm == 2)
		{
			return;
			
		}

		imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_play")));
		synchronized(dlnaLoadingProgress)
		{
			isPlaying = false;
		}

		subtitle.Pause();

		vobSubRender.Pause();


		if(playVideoViaHardCode == 1 && hardwarePlayer != null)
		{

			hardwarePlayer.pause();
			audioManager.abandonAudioFocus(audioFocusListener);

		}
		else
		{

			LogManager.WriteText("Before wrapperPause\n");

			pfplayer.getWrapperObj().WrapperPause();

			LogManager.WriteText("After wrapperPause\n");

			audioRender.pause();

			videoRender.Pause();


			audioManager.abandonAudioFocus(audioFocusListener);
		}
		
	}

	public void onBufferingUpdate(MediaPlayer arg0, int percent) 
	{	
		LogManager.WriteText("buffering percent =="+percent);	
		// Scales the buffer percent onto the bar's range: a max of 1000 at 40% gives 400.
		videoSeekBar.setSecondaryProgress(videoSeekBar.getMax() * percent/100);
		
	}	
	/**
	 * Handles the end of hardware playback only. It does nothing after a home-button press or
	 * while a DLNA prepare is still pending.
	 */
	public void onCompletion(MediaPlayer arg0) {
		
		LogManager.WriteText("onCompletion called");
		if ((playVideoViaHardCode != 0 && isPlaying)) {
			if(m_ClickHomeButton==2 || isPutHomeButton || (mediaState.getStateMedia() == 4 && isHardwareLoading==true))
			{
				
			}
			else
			{
				LogManager.WriteText("current position ="+m_changeTime.m_CurrentPositionInfo[1]+"================  length"+m_changeTime.m_CurrentPositionInfo[0]);
				// Completion right at the start of a longer stream, or before any position was known, is treated as a failure
				if( 
						(m_changeTime.m_CurrentPositionInfo[1] < 5000 && m_changeTime.m_CurrentPositionInfo[0] > 5000) ||
						(m_changeTime.m_CurrentPositionInfo[1] == 1 && m_changeTime.m_CurrentPositionInfo[0] == 1)
					)

				{
					handler.sendEmptyMessage(301);
					
				}
				else
				stop();
			}
			
		} else 
		{			
			LogManager.WriteText("Exit On complete");
			return;
		}

	}
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width == 0 || height == 0) {
			LogManager.WriteText("invalid video width(" + width + ") or height(" + height
							+ ")");
			return;
		}
	}
	public void onPrepared(MediaPlayer player)
	{
		
	}
	public void SetPlayingInfo(FilterState state ,int whatMedia )
	{
		PlayingInfo(state,whatMedia);
	}
	private int StreamCount=2;
	/**
	 * Called once by each of the audio and video renderers when they finish. StreamCount counts
	 * down from 2. Only the renderer whose partner has already stopped sends message 4. When
	 * checkState is 4, that message is suppressed and checkState becomes -5.
	 */
	private synchronized void PlayingInfo(FilterState state,int whatMedia)
	{
		LogManager.WriteText(" Begin PlayingInfo  SetPlayINfo");

		StreamCount--;
		// 1 = audio stream, 0 = video stream
		if(whatMedia == 1 && videoRender.getState() == FilterState.FilterState_Stop)
		{
			LogManager.WriteText(" Begin Audio  SetPlayINfo"+m_useControl_second.checkState);
			// When checkState is -1, the wrapper is stopped under its own lock before the state
			// check.
			if(m_useControl_second.checkState ==-1 )
			{
				synchronized(pfplayer.wrapper)
				{
					LogManager.WriteText("Before Stop");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.WriteText("After Stop");
		    	}
			}
			synchronized(m_useControl_second)
			{
	    		if(m_useControl_second.checkState == 4 )
		    	{
	    			m_useControl_second.checkState = -5;
							    			LogManager.WriteText(" Audio change   SetPlayINfo");
			    	return;
		    	}
	    	}
			if(handler != null)
			handler.sendEmptyMessage(4);
		}
		else if(whatMedia == 0 && audioRender.getState() == FilterState.FilterState_Stop)
		{
			LogManager.WriteText(" Begin Video  SetPlayINfo"+m_useControl_second.checkState);
			
	
			
			if(m_useControl_second.checkState ==-1 )
			{
				synchronized(pfplayer.wrapper)
				{
					LogManager.WriteText("Before Stop");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.WriteText("After Stop");
		    	}
			}
			synchronized(m_useControl_second)
			{
	    		if(m_useControl_second.checkState == 4 )
		    	{
			    			LogManager.WriteText(" Video change   SetPlayINfo");
			    			m_useControl_second.checkState = -5;
			    	return;
		    	}
	    	}
			if(handler != null)
			handler.sendEmptyMessage(4);
		}
		
		// The caller's own state is marked stopped last, so the first caller to finish sees its
		// partner still running and sends no message.
		if(whatMedia == 0)
		{
			videoRender.setState(FilterState.FilterState_Stop);//Video Stop
		}
		if(whatMedia == 1)
		{
			audioRender.m_State = FilterState.FilterState_Stop;//Audio Stop
		}
		LogManager.WriteText(" End PlayingInfo  SetPlayINfo");
	}
	
	private int playVideoViaHardCode = 0;
	
	private int activityForm = -1;
	private boolean isPutHomeButton = true;
	
	/**
	 * Sorts in place, ignoring case, and returns the same array. If a comparison throws, the pair
	 * is treated as equal.
	 */
	public String[] GetSortString(String[] items)
	{
		Arrays.sort(items, new Comparator<String>() {
			public int compare(String object1, String object2) {
				int result = 0;
				try
				{
					String first = object1.toLowerCase();
					String second = object2.toLowerCase();
					if(first==null) {
						return 0;
					}
					
					result= first.compareToIgnoreCase(second);
				}
				catch(Exception e)
				{
					return 0;
				}
				return result; 
			}
		});
		return items;
	}
	
	/**
	 * Lists the visible subfolders and supported subtitle files of the current subtitle folder,
	 * plus a ".." entry, sorted into the control list.
	 */
	void setPath()
	{
		File m_pFile = new File(subtitle.m_srtParams.subtitleFilePath);
		if (m_pFile.isDirectory()) {

			List<String> m_subList = new ArrayList<String>();
			// The listFiles() and list() indices are assumed to match, so each entry is read by
			// the same Index from both.
			for (int Index = 0; Index < m_pFile.listFiles().length; Index++) 
			{
				if (m_pFile.listFiles()[Index].isHidden() == false) 
				{
					if (m_pFile.listFiles()[Index].isDirectory()) 
					{
						m_subList.add(m_pFile.list()[Index]);
					} else {
						if (ListItemAdapter.m_srt != null && ListItemAdapter.m_srt.getCompareFormats(m_pFile.list()[Index]) == true) 
						{
							m_subList.add(m_pFile.list()[Index]);
						}
					}
				}
			}
			{
				String[] m_selectableMenu = new String[m_subList.size() + 1];
				if(m_selectableMenu!=null && m_selectableMenu.length != 0)
					
				{
					
					// first entry navigates to the parent folder
					m_selectableMenu[0] = "..";

					
					for (int Index = 0; Index < m_subList.size(); Index++) 
					{
						m_selectableMenu[Index + 1] = m_subList.get(Index);
					}
					// Sorting happens after ".." is placed at index 0, so ".." stays first only if
					// it sorts before every name.
					m_selectableMenu = GetSortString(m_selectableMenu);
					m_controlView.setAdapter(new ListItemAdapter(this, m_selectableMenu, true));
				}
				
			}

		}
	}
	void SetFonts()
	{
		String[] Items ={LocalLanguage.getValue("id_51", "Font family"), LocalLanguage.getValue("id_52", "Size"), LocalLanguage.getValue("id_53", "Style"), LocalLanguage.getValue("id_54", "Color")};

		setListViewToTextAdapter(Items);
		
		//smi
		if(subtitle.m_srtParams.subtitleType==2)
		{
			// For smi subtitles (type 2), position 1 (Size) is disabled.
			int[] disablePositions={1,-1};
			((TextAdapter)m_controlView.getAdapter()).setDisablePosition(disablePositions);
		}
		
		subtitle.m_srtParams.m_srtTools=SrtTools.SrtTools_SrtFont;
		subtitle.m_srtParams.fontParams=SrtFontParams.SrtFontParams_None;
	}
	void setListViewToTextAdapter(String[] Items)
	{
		if(Items!=null){
			m_controlView.setAdapter(new TextAdapter(this, Items, null));
			((TextAdapter)m_controlView.getAdapter()).SetAlpha(50);
		}
	}
	/**
	 * DLNA only. A negative Index means no user choice was made: the first "srt" entry is chosen,
	 * otherwise entry 0, and no seek or restart follows.
	 */
	public void SelectSubtitleThrough(int Index,String m_Name)
	{
		LogManager.WriteText("Begin SelectSubtitleThrough Index "+Index+"Name "+m_Name);
		if(mediaState.getStateMedia() != 4)
			return;
		boolean isSeek=true;
		if(Index<0){
			isSeek=false;
		}
		
		
		// No index given: pick the first srt subtitle, or the first one available
		if(Index<0)
		{
			int count=pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
			if(count<=0)
			{
				LogManager.WriteText("  WrapperDLNAGetSubtitlesCount is    "+count);
				return;
			}
			else
			{
				Index=0;
				String[] Names=new String[count];
				pfplayer.getWrapperObj().WrapperDLNAFillSubtitlesNames(Names, count);
				m_Name=Names[0];
				for(int k=0;k<count;k++)
				{
					if(Names[k].trim().toLowerCase().equalsIgnoreCase("srt"))
					{
						Index=k;
						m_Name=Names[k];
						break;
					}
				}
			}
		}
		
		int SubType = -1;

		// The == check compares references. The equalsIgnoreCase check does the actual match.
		if(m_Name =="srt" || m_Name.toLowerCase().equalsIgnoreCase("srt") )
		{
			SubType = 1;
		}
		
		if(m_Name =="smi" || m_Name.toLowerCase().equalsIgnoreCase("smi") )
		{
			SubType = 2;
		}
		
		long seekposition=0;
		if(isSeek)
		{
			if(playVideoViaHardCode == 1 && hardwarePlayer != null)
			{
				// Hardware position is used as is, but the renderer position is divided by 1000
				// before seeking.
				seekposition =hardwarePlayer.getCurrentPosition();
			}

			else
				seekposition =m_changeTime.m_CurrentPositionInfo[1]/1000;
			
		}
		subtitle.Stop();
		vobSubRender.Stop();
		if(m_rightClick!=null)
		{
			m_rightClick.setVisibility(View.GONE);		
			m_leftClick.setVisibility(View.GONE);
			m_topResetClick.setVisibility(View.GONE);
		}
		
		if(subtitleBrowser!=null)
		subtitleBrowser.setVisibility(View.GONE);
		
		String m_te[]=new String[2]; 
		
		// idx/sub names go to the VobSub renderer. Only srt and smi reach the text subtitle path.
		if(m_Name =="idx" || m_Name.toLowerCase().equalsIgnoreCase("idx") || m_Name =="sub" || m_Name.toLowerCase().equalsIgnoreCase("sub"))
		{
			pfplayer.getWrapperObj().WrapperDLNASelectSubtitle(Index,m_Name,m_te); 
			vobSubRender.SetVobFilePath("", seekposition,1);
			vobSubRender.InitVobSub(viewForSubtitle);
			subtitleBrowser.loadData("", "text/html", "UTF-8");
			if(isSeek)
			vobSubRender.start();
		}
		else
		{
			if(SubType<0)
				LogManager.WriteText("Not  yet support this subtitle :"+m_Name+" Index ="+Index);
			else
			{
				LogManager.WriteText("Index "+Index+"Name "+m_Name);
				subtitle.m_srtParams = new SubtitleParams();
				subtitle.m_srtParams.disableSubtitle=false;
				subtitle.m_srtParams.subtitleFilePath=null;
				pfplayer.getWrapperObj().WrapperDLNASelectSubtitle(Index,m_Name,m_te);
				subtitle.m_srtParams.subtitleType=SubType;
				if(subtitleBrowser!=null)
				{
					subtitleBrowser.setVisibility(View.VISIBLE);
				}
				// m_te[0] is filled by WrapperDLNASelectSubtitle with the subtitle URL.
				subtitle.SetUrl(m_te[0]);
				if(isSeek)
				{
					subtitle.SeekTo(seekposition);
					subtitle.Run();
				}
				LogManager.WriteText("-----------_URL----------------"+m_te[0]);
				LogManager.WriteText("End  SelectSubtitleThrough");
			}
		}
	}
	/**
	 * Always false for DLNA media, where entries are not local paths.
	 */
	public boolean CompareIsFolder(int Index,String Name)
	{
		boolean isFolder=false;
		if(mediaState.getStateMedia() != 4)
		{
		String m_sTemp=subtitle.m_srtParams.subtitleFilePath+"/"+Name;
		if(new File(m_sTemp).isDirectory())
		{
			isFolder=true;
		}
		}
		return isFolder;
	}
	private void setMainSettings()
	{
			String[] Items = {LocalLanguage.getValue("id_47", "Disable"),LocalLanguage.getValue("id_48", "Select File"),LocalLanguage.getValue("id_49", "Font")};
			subtitle.m_srtParams.m_srtTools=SrtTools.SrtTools_Main;
			setListViewToTextAdapter(Items);
			
			// With no subtitle loaded (type -1), "Select File" is disabled when DLNA reports no
			// subtitles. "Disable" (position 0) is enabled only if a VobSub exists; -1 marks an
			// unused slot.
			if(subtitle.m_srtParams.subtitleType==-1)
			{
				int[] disablePositions=new int[2]; 
				if(mediaState.getStateMedia() == 4)
				{
				int count=pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
				if(count<=0)
				{
					disablePositions[0]=-1;
				}
				else
					disablePositions[0]=1;
				}
				else
					disablePositions[0]=1;
				disablePositions[1]=vobSubRender.isExists()?0:-1;
				((TextAdapter)m_controlView.getAdapter()).setDisablePosition(disablePositions);
			}
	}


}
