package com.android.prodvd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Activity that drives playback through either a MediaPlayer with a VideoRenderer
 * (playVideoViaHardCode == 1) or the pfplayer wrapper. It owns the on-screen controls, the volume
 * bar, the subtitle tap zones and the DVD menu layout.
 */
public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,MediaPlayer.OnBufferingUpdateListener, 
MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener, UpdateTimeListener
{
	public static ChangeTime m_changeTime=null;
	
	LinearLayout panelControls;
	RelativeLayout topControl;
	
	private boolean isPlaying=false;
	
	private boolean isHardwareLoading;
	private MediaState mediaState;
	
	LinearLayout m_DVD_content;
	
	static int[] videoInfo = new int[2];
	UpdateTimeControl timeControl;
	syncclass m_useControl_second=null;
	
	
	TextView m_leftClick=null;
	TextView m_rightClick=null;
	TextView m_topResetClick=null;
	
	ProDVD_Subtitle subtitle=null;
	
	WebView subtitleBrowser=null;
	
	Panel viewForSubtitle;
	
	ImageView m_btn_start;
	ImageView m_btn_stop;
	
	SeekBar videoSeekBar;
	
	ImageView m_ichange;
	
	VerticalSeekBar volumeSeekBar;
	
	TextView textViewServerName;

	ListView m_DVD_controlListView;
	
	
	ProgressDialog progressDialog;	
	View lastSelectionDVD;
	
	
	AudioManager audioManager;
	
	ImageView titleSelection;
	ImageView chapterSelection; 
	ImageView audioSelection; 
	ImageView subtitleSelection;
	
	
	MediaPlayer hardwarePlayer=null;
	VideoRenderer videoRender=null;
	


	RelativeLayout optionDialog=null;
	private int indexAudio=-1;
	private int indexSubtitle=-1;
	private int indexChapter=-1;
	
	ProDVD_VobSubRenderer vobSubRender=null;
	
	ImageView imgVolumeView;
	ImageView imgAspectRatio;
	
	private int windowWidth;
	private int windowHeight;
	private int playVideoViaHardCode=0;
	
	private int activityForm=-1;
	
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	
	private boolean isPutHomeButton=true;
	private boolean isOptionDialogShowing=false;
	
	private boolean isMediaInfoShowing=false;
	
	private boolean m_isDVD=false;
	
	EqualizerWrapper equalizerWrapper=null;
	
	private void SetSubtitleSettings(boolean ishardCode)
	{		
		// The two tap strips are each 10% of the width, at the left edge and starting at 90%. With
		// a width of 1000 they cover 0-100 and 900-1000.
		m_leftClick.getLayoutParams().width = m_rightClick.getLayoutParams().width = (int)(windowWidth*0.1); 
		((RelativeLayout.LayoutParams)m_leftClick.getLayoutParams()).leftMargin=0;
		((RelativeLayout.LayoutParams)m_rightClick.getLayoutParams()).leftMargin= (int)(windowWidth*0.9);
		((RelativeLayout.LayoutParams)m_topResetClick.getLayoutParams()).width=(int)(windowWidth*0.3);
		
		((RelativeLayout.LayoutParams)m_topResetClick.getLayoutParams()).height=50;
		
		((RelativeLayout.LayoutParams)m_topResetClick.getLayoutParams()).leftMargin = (int)(windowWidth*0.5)-m_topResetClick.getLayoutParams().width/2;
		
		
		// The HTML subtitle view is hidden for hardware-decoded playback and for DVDs. Otherwise
		// it sits 100 px above the bottom edge and spans 80% of the width. With a height of 720
		// and a view height of 100, topMargin is 520.
		if(ishardCode  == true || m_isDVD  == true)
		{
			subtitleBrowser.setVisibility(View.GONE);
		}
		else
		{
			((RelativeLayout.LayoutParams)subtitleBrowser.getLayoutParams()).topMargin= windowHeight-((RelativeLayout.LayoutParams)subtitleBrowser.getLayoutParams()).height-100;
			((RelativeLayout.LayoutParams)subtitleBrowser.getLayoutParams()).width=(int)(windowWidth*0.8);
			((RelativeLayout.LayoutParams)subtitleBrowser.getLayoutParams()).leftMargin = (int)(windowWidth*0.1);
			
			subtitleBrowser.setVisibility(View.VISIBLE);
		}
	}
	
	void SetStyleFOfControls()
	{
		
		
		windowWidth= getWindowManager().getDefaultDisplay().getWidth();
		windowHeight= getWindowManager().getDefaultDisplay().getHeight();
		
		viewForSubtitle.SetOrgRectange(0, 0, windowWidth, windowHeight);
		
		
		((RelativeLayout.LayoutParams)optionDialog.getLayoutParams()).setMargins((int)(windowWidth*0.2), (int)(windowHeight*0.1), (int)(windowWidth*0.2), (int)(windowHeight*0.1));
		
		
		volumeSeekBar.getLayoutParams().height = (int)(windowHeight*0.5f);
		
		((RelativeLayout.LayoutParams)volumeSeekBar.getLayoutParams()).rightMargin=20;
		
		
		
		
		imgVolumeView = (ImageView) findViewById(res.GetId(getBaseContext(),"ProDVD_iVolumeControl"));
		imgVolumeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {


				volumeSeekBar.setVisibility(View.VISIBLE);
				// secod is reset to maxSecond on each volume interaction.
				if (m_useControl_second != null)
				{	m_useControl_second.secod=m_useControl_second.maxSecond;}
				v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),res.GetAnimId(getBaseContext(), "clicked_anim")));
				
				// toggles mute, remembering the previous volume in the tag
				if (volumeSeekBar.getProgress()==0)
					volumeSeekBar.setProgress(Integer.parseInt(imgVolumeView.getTag().toString()));
				else
				{
					imgVolumeView.setTag(volumeSeekBar.getProgress());
					volumeSeekBar.setProgress(0);}
				
			}
		});
		
		
		
		
		try
		{
			audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			
			int MaxVal = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int CurVal = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			LogManager.WriteText("Audio Max Value is == "+ MaxVal);
			
			volumeSeekBar.setMax(MaxVal);
			
			// A silent stream is raised to half of the maximum before the bar is synced. A maximum
			// of 15 gives 7.
			if(CurVal == 0 )
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,MaxVal/2,0);
				CurVal = MaxVal/2;
			}
			
			volumeSeekBar.setProgress(CurVal);
			imgVolumeView.setTag(CurVal);
			
			if (m_isDVD)
			{	
				if (equalizerWrapper!=null)
							equalizerWrapper.enable();
			}
		}catch(Exception exception)
		{
			LogManager.WriteText("can not Give Audio Service. ");
		}
		volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {			
			
			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				synchronized (m_useControl_second) {
					m_useControl_second.isTouch=false;
				}
				
			}
			
			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				synchronized (m_useControl_second) {
					m_useControl_second.isTouch=true;
					}
				
			}
			
			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
				
				if (m_useControl_second!=null)
					{m_useControl_second.secod=m_useControl_second.maxSecond;}
				
				// Every progress change, including the mute toggle and the volume keys, is written
				// straight to STREAM_MUSIC. The icon switches to the mute image only when progress
				// is 0.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);
				if(progress == 0 )
				{
					imgVolumeView.setImageResource(res.GetDrawable(getBaseContext(),"btn_volume_mute"));
				}else
				{
					imgVolumeView.setImageResource(res.GetDrawable(getBaseContext(),"btn_volume"));
				}
				
			}
		});
	
			
			try
			{	
				topControl.getBackground().setAlpha(170);
			}catch(Exception exception)
			{
				
			}
			
			try
			{
				panelControls.getBackground().setAlpha(170);
			}catch(Exception exception)
			{
				
			}
			
			// These lookups must come before SetSubtitleSettings, which reads their layout params;
			// the call at the end of this branch depends on that order.
			m_leftClick = ((TextView)findViewById(res.GetId(getBaseContext(),"ProDVD_srtLeftClick")));
			m_rightClick = ((TextView)findViewById(res.GetId(getBaseContext(),"ProDVD_srtRightClick")));
			m_topResetClick = ((TextView)findViewById(res.GetId(getBaseContext(),"ProDVD_srtTopResetClick")));
	
			if 	(!m_isDVD)
			{				
			
				if (playVideoViaHardCode==1)
				{
					m_changeTime.elapsed=1000;
					
					// If the renderer cannot start, the activity closes and the rest of the
					// control setup is skipped.
					if (videoRender.InitVideoRenderer(videoInfo[0], videoInfo[1])<0)
							{	AppClose();	 return;}
				}
				else
					m_changeTime.elapsed=1000000;
				
				closeFunctionallyControlls(0);
				
				m_useControl_second.taochDowdUp = true;
				
				m_leftClick.setTag("Left");
				m_rightClick.setTag("Right");
				m_topResetClick.setTag("Reset");
		
				m_topResetClick.setText(LocalLanguage.getValue("id_60", "Reset"));
		
				SetSubtitleSettings(false);
				
				View.OnClickListener m_srtClickLis = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		
						String TagInfo = (String)v.getTag();
						
						v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),res.GetAnimId(getBaseContext(), "clicked_anim")));
						long time=0;
						
						
						// VobSub subtitles take the tap first. SRT subtitles are used only when no
						// VobSub stream exists and m_srtParams is set.
						if(vobSubRender.isExists())
						{					
							// Tags are compared by reference, so they must be set from these same
							// string literals (as done above). A tag built at runtime with equal
							// text would match no branch.
							if(TagInfo == "Left")
							{
								vobSubRender.LeftClick();
							}else if (TagInfo == "Right") {
								vobSubRender.RightClick();
							}else if (TagInfo == "Reset") {
								vobSubRender.Reset();
							}
						}else if (subtitle.m_srtParams!=null)
						{
							// closeTime is written under the m_srtParams lock because other code
							// synchronizes on the same object.
							synchronized (subtitle.m_srtParams) {
								subtitle.m_srtParams.closeTime=5;							
							}
							
							if (playVideoViaHardCode==1)
								time=hardwarePlayer.getCurrentPosition();
							else
							{
								pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(m_changeTime.m_CurrentPositionInfo);
								// Index 1 of the wrapper position is divided by 1000 so that it is
								// on the same scale as MediaPlayer.getCurrentPosition(), which is
								// in milliseconds. The hardware path uses elapsed = 1000 and this
								// path uses 1000000, the same factor of 1000.
								time=m_changeTime.m_CurrentPositionInfo[1]/1000L;
							}
							
							if(TagInfo == "Left")
							{
								LogManager.WriteText("Back Click");
								subtitle.SeekBack(time);
							}else if (TagInfo == "Right") {
								LogManager.WriteText("Next Click");
								subtitle.SeekFast(time);
							}
							else if (TagInfo == "Reset")
								subtitle.Reset(time);
								
						}	
						
					}
				};
				
				m_leftClick.setOnClickListener(m_srtClickLis);
				m_rightClick.setOnClickListener(m_srtClickLis);
				m_topResetClick.setOnClickListener(m_srtClickLis);
				
				
				
				m_ichange.setImageResource(res.GetDrawable(getBaseContext(),"btn_subtitle"));
			}
			else
			{
				subtitleBrowser.setVisibility(View.GONE);
			}
			
			m_ichange.setVisibility(View.VISIBLE);
			imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(),"btn_aspect_ratio"));
			
		
		panelControls.setOnClickListener(this);
		topControl.setOnClickListener(this);
		videoSeekBar.setSecondaryProgress(0);
	}
	
	
	void stop()
	{ 	
		LogManager.WriteText("Playinf VideoStop Function Begin");
		
		subtitle.Stop();
		vobSubRender.Stop();
		
		timeControl.stopTimeTimer();
		
		// Hardware path: the renderer is paused and destroyed before the MediaPlayer is stopped,
		// reset and released. The field is then nulled so that this block runs once.
		if (playVideoViaHardCode==1)
		{
			if (hardwarePlayer!=null)
			{
				videoRender.Pause();
				videoRender.Destroy();
				
				hardwarePlayer.stop();
				hardwarePlayer.reset();
				hardwarePlayer.release();
				hardwarePlayer=null;
								
			}
			audioManager.abandonAudioFocus(audioFocusListener);
			AppClose();
		}
		else			
		{	
			// checkState is set under the same lock that the touch handlers use, before the
			// wrapper is stopped.
			synchronized (m_useControl_second) {
				m_useControl_second.checkState=1;	
			}
			
			LogManager.WriteText("Before wrapperStop\n");
			pfplayer.getWrapperObj().WrapperStop();
			LogManager.WriteText("After wrapperStop\n");
			LogManager.WriteText("Stoppped");
			
			audioManager.abandonAudioFocus(audioFocusListener);
			
			// The activity leaves here only when isPlaying is already false. A DVD returns to its
			// top menu instead of closing.
			if (! isPlaying)
			{	
				if (m_isDVD)
					ShowDVDTopMenu();	
				else
					AppClose();
			}
			
			LogManager.WriteText("Playinf VideoStop Function Begin");
		}
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if ((keyCode == KeyEvent.KEYCODE_MENU) ||(keyCode == KeyEvent.KEYCODE_SEARCH))
		{		
			// startTracking is needed so that onKeyUp sees isTracking() for this key. BACK and the
			// volume keys are acted on only at key-up.
			event.startTracking();			
		}
		else
		{	
			LogManager.WriteText("------------ONKeyDown----------------"+keyCode);
			// While state 4 is active and hardware loading is in progress, every key is tracked
			// and swallowed.
			if ((mediaState.getStateMedia() == 4) && (isHardwareLoading))
			{
				event.startTracking();	
			}
			else
					// these keys are consumed without further handling
					if (((keyCode!=KeyEvent.KEYCODE_MINUS) && (keyCode!=KeyEvent.KEYCODE_PLUS) && (keyCode!=KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
					&& (keyCode!=KeyEvent.KEYCODE_MEDIA_STOP)&& (keyCode!=KeyEvent.KEYCODE_MEDIA_NEXT)&& (keyCode!=KeyEvent.KEYCODE_MEDIA_PREVIOUS)&&
					(keyCode!=KeyEvent.KEYCODE_MEDIA_REWIND)&&(keyCode!=KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)))
					{	
						// Volume keys are tracked only when activityForm is not 2. In form 2 they
						// go to the system handler, and onKeyUp also passes them on.
						if (((activityForm!=2)&&((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))) || (keyCode == KeyEvent.KEYCODE_BACK))
							event.startTracking();
						else 
							return super.onKeyDown(keyCode, event);
					}
			}

			
		return true;
	}

	private void CloseOptionDialog()
	{
		optionDialog.setVisibility(View.GONE);
	}
    
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{  
		if (((keyCode == KeyEvent.KEYCODE_MENU) ||(keyCode == KeyEvent.KEYCODE_SEARCH)) && (event.isTracking()))
		{
			// tracked menu and search keys are consumed
		}
		else
		{
			// BACK is handled in priority order: close the activity in form 2, close the SRT
			// tools, close media info, drop the DVD selections and resume, and finally stop in
			// form 1.
			if ((keyCode==KeyEvent.KEYCODE_BACK) && (event.isTracking()) && (!event.isCanceled()))//Player Close or Stop
			{
					if (activityForm==2)
					{	AppClose(); return true;} 
					
					if ((subtitle.m_srtParams!=null) && (subtitle.m_srtParams.m_srtTools!=SrtTools.SrtTools_None)) //close tools dialog.
					{
						subtitle.m_srtParams.m_srtTools=SrtTools.SrtTools_None;
						CloseOptionDialog();
						return true;
					}
					
					if (isMediaInfoShowing) 
					{
						CloseOptionDialog();	
						isMediaInfoShowing=false;
						return true;
					}
					
					//clear dvd settings 
					if (isOptionDialogShowing)
					{
						// Pending audio, subtitle and chapter choices are reset to -1 so that the
						// resumed playback ignores them.
						indexSubtitle=-1;
						indexChapter=-1;
						indexAudio=-1;
						
						findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.GONE);
						
						play();									
						CloseOptionDialog();	
						isOptionDialogShowing=false;
						return true;							
					}
					
					//stop or finish
					if (activityForm==1)
					{	
						stop(); 
						return true;
					}
			}
				
						
			if (activityForm==2)
			{
				return super.onKeyUp(keyCode, event);	
			}
			else
			{	
				if ((mediaState.getStateMedia() == 4) && (isHardwareLoading))
					return true;
				else 
					if (((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) && (event.isTracking()))
					{
						// If the controls are hidden, the volume keys first show them. Either way
						// the bar moves by one step of the stream's range.
						if ((topControl!=null)&&(topControl.getVisibility()!=View.VISIBLE))
							{closeFunctionallyControlls(0);}
						else
							{m_useControl_second.secod=m_useControl_second.maxSecond;}
							
						if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
							volumeSeekBar.incrementProgressBy(-1);
						else
							volumeSeekBar.incrementProgressBy(1);
					}
					else
						return super.onKeyUp(keyCode, event);					
			}
		}
		
		
		return true;
	}
	
	public void StartLoading()
	{   
		LogManager.WriteText("MoviePlayer StartLoading() ");
		
			// The dialog is not cancelable. Its key listener swallows only SEARCH and returns
			// every other key to the default handling.
			progressDialog = ProgressDialog.show(this,"",LocalLanguage.getValue("id_10", "Please wait")+"...",false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					LogManager.WriteText("Key Code  = "+keyCode);
					
					if (keyCode==KeyEvent.KEYCODE_SEARCH)
						return true;
					else
						return false;
				}
			});
			progressDialog.show();
			
			isPutHomeButton=true;
	}

	
	private void DVD_UI_Settings(int TopUi)
	{
		windowWidth= getWindowManager().getDefaultDisplay().getWidth();
		windowHeight= getWindowManager().getDefaultDisplay().getHeight();
			
		m_DVD_controlListView = (ListView) findViewById(res.GetId(getBaseContext(), "dvdCenterContentList"));
		
		
		titleSelection=(ImageView) findViewById(res.GetId(getBaseContext(), "dvdTitleContent"));
		chapterSelection=(ImageView) findViewById(res.GetId(getBaseContext(), "dvdChapterContent"));
		audioSelection=(ImageView) findViewById(res.GetId(getBaseContext(), "dvdAudioContent"));
		subtitleSelection=(ImageView) findViewById(res.GetId(getBaseContext(), "dvdSubtitleContent"));
		
		textViewServerName=(TextView) findViewById(res.GetId(getBaseContext(), "dvdProviderName"));
		
		textViewServerName.setOnClickListener(this);	
		
		m_DVD_content=(LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_ContentControl"));
		m_btn_start = (ImageView)findViewById(res.GetId(getBaseContext(),"dvdPlaybackStart"));
		m_btn_stop = (ImageView)findViewById(res.GetId(getBaseContext(), "dvdNeedToBack"));
		

		titleSelection.setOnClickListener(this);
		chapterSelection.setOnClickListener(this);
		audioSelection.setOnClickListener(this);
		subtitleSelection.setOnClickListener(this);
		m_DVD_controlListView.setOnItemClickListener(this);
		findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setOnClickListener(this);
		// The title button starts as the selected DVD tab.
		lastSelectionDVD=titleSelection;
		lastSelectionDVD.setSelected(true);
		
		
		// Navigation widths are based on the window width minus 30. At 1000 the base is 970, which
		// is not greater than 970, so the width is 24% (232). At 1280 the base is 1250, giving 27%
		// (337). The DVD navigation column is always 40%.
		int width=windowWidth-30;			
		LinearLayout ll = (LinearLayout)findViewById(res.GetId(getBaseContext(),"NavigationLinear"));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		if (width>970) 
			lp.width=width*27/100;
		else
			lp.width=width*24/100;
		ll.setLayoutParams(lp);
				
		
		LinearLayout ll1 = (LinearLayout)findViewById(res.GetId(getBaseContext(),"dvdNavigationLinear"));
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)ll1.getLayoutParams();		
		
		lp1.width=width*40/100;
		ll1.setLayoutParams(lp1);		
	}
	
/**
 * Releases the backgrounds and drawables of the DVD menu views.
 */
private void clearDvdImages()	
{
	findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setBackgroundDrawable(null);
	m_DVD_content.setBackgroundDrawable(null);
	res.unbindDrawables(audioSelection);
	res.unbindDrawables(chapterSelection);
	res.unbindDrawables(titleSelection);
	res.unbindDrawables(subtitleSelection);
	res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "dvdNonMusicImage")));
	res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")));	
}

}
