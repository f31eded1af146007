package com.android.prodvd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,PlaybackFinishedListener,AdapterView.OnItemClickListener,UpdateTimeListener
{
    public static List<MediaItemsOptions>  mediaItemsOptions;
    public static ChangeTime m_changeTime=null;

	// ////////////////////////////////////
	// ---------GLSurfaceview
	GLPanel viewForDrawing;
	Panel viewForSubtitle,viewForHardware;
	// -----------RelativeLayout
	RelativeLayout topControl;
	LinearLayout panelControls;
	ListView m_controlView;
	LinearLayout m_LowResLayout,m_DVD_content;
    ListView m_DVD_controlListView;
	AudioManager audioManager;
	ListView m_LowResSelection;

	// -----------ImageView
	ImageView imgPlayPause, imgBack, imgNext, m_ichange, m_info_LowRess,imgAspectRatio, imgVolumeView;
    ImageView  titleSelection,  chapterSelection,  audioSelection, subtitleSelection;
	ImageView m_btn_start, m_btn_stop;
	ProgressBar dlnaLoadingProgress;	
	// -----------------------TextView----------
	TextView m_tCurrentTime;
	TextView m_srtSubtitleControl,textViewServerName;
	TextView m_leftClick = null;
	TextView m_rightClick = null;
	TextView m_topResetClick = null;
	UpdateTimeControl timeControl;
    String[] items=null;
	AudioRenderer audioRender = null;
	MediaPlayer hardwarePlayer = null;
	VideoRenderer videoRender = null;
	ProDVD_VobSubRenderer vobSubRender = null;
	
	SeekBar videoSeekBar;
	
	
    EqualizerWrapper equalizerWrapper=null;
	VerticalSeekBar volumeSeekBar;
	WebView subtitleBrowser;
	ProDVD_Subtitle subtitle;
	String path;
	DVDOptions m_selectedObject;
	String musicFileName;
	// ///////////////////DVD////////////
	ThreadCheckDvd dvdThread;

	// ////////////////////////////////////
    syncclass m_useControl_second = null;
	CursorProperty m_CursorDirection = null;
	RelativeLayout optionDialog=null;
	int m_aTitleIndex;
   
    private int error = -2;
	private int playVideoViaHardCode = 0;
	private int softOptimizationFlag = 0;
	private int activityForm = -1;
	private long seekPositionAfterPutHome = -1;
	private boolean isPutHomeButton = true;
	private boolean isPlaying = false;
    private boolean m_isDVD = false;

	// ---Dialog------
	ProgressDialog progressDialog;
	LowResOptions mLowResOptions = new LowResOptions();
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	private MediaState mediaState;
	int m_ClickHomeButton=0;

	private void clearAllVariavles() {
        // The equalizer is disabled before its reference is cleared so it does not keep acting on
        // audio after the activity is gone.
        if (m_isDVD) {
		    clearDvdImages();
		    if (equalizerWrapper != null) {
		        equalizerWrapper.disable();
		    }
		    equalizerWrapper = null;
        }
		LogManager.WriteText("Begin  clearAllVariavles");
		// Subtitle state is cleared under the activity lock so code synchronizing on this object
		// never sees a half-cleared subtitle.
		synchronized (this) {
            m_tCurrentTime = null;
			if (subtitle != null) {
				subtitle.m_srtParams = null;
			} 
			subtitle = null;
		}
		imgPlayPause = null;
		imgBack = null;
		imgNext = null;
        m_ichange = null;
  	    imgAspectRatio=null; 
		m_info_LowRess = null;
		imgVolumeView = null;
		viewForDrawing = null;
        viewForSubtitle = null;
        viewForHardware = null;
		topControl = null;
      	panelControls = null;
            m_tCurrentTime = null;
		m_srtSubtitleControl = null;
	
		subtitleBrowser = null;
		m_leftClick = null;
		m_rightClick = null;
		m_topResetClick = null;
        videoSeekBar = null;
		m_LowResLayout = null;
		m_LowResSelection = null;
		dlnaLoadingProgress = null;
		volumeSeekBar = null;
        audioRender = null;
		hardwarePlayer = null;
        videoRender = null;
        vobSubRender = null;
		m_CursorDirection = null;
		optionDialog = null;
		mediaItemsOptions = null;
		if (m_controlView != null) {
			m_controlView.removeAllViewsInLayout();
			m_controlView = null;
		}
		audioManager = null;
		
        if (m_DVD_controlListView != null) {
            m_DVD_controlListView.removeAllViewsInLayout();
            m_DVD_controlListView.setAdapter(null);
            m_DVD_controlListView = null;
        }
       
        if(dvdThread!=null){
             // notifyAll throws IllegalMonitorStateException unless this thread holds the
             // dvdThread monitor; the catch swallows it, so the reference is simply dropped.
             try {dvdThread.notifyAll();} catch (Exception e) {}
            dvdThread = null;
        }
        items = null;
        titleSelection = null;
          chapterSelection = null;
         audioSelection = null;
        subtitleSelection = null;
         textViewServerName = null;
		path = null;
        m_selectedObject=null;
		subtitle = null;
		musicFileName = null;
		progressDialog = null;
		m_DVD_content = null;
		m_btn_start = null;
		m_btn_stop = null;
		mLowResOptions = null;
		handler = null;
		mediaState = null;
		LogManager.WriteText("End  clearAllVariavles");
	}
	@Override
	protected void onDestroy() {
		LogManager.WriteText("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$               onDestroy                  ================BBBBBBBBBEEEEEEEEEEEEEN");
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
		    // XOR only clears the keep-screen-on bit because the check above proves it is set;
		    // without that check the same XOR would turn it on.
		    lp.flags ^= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			LogManager.WriteText("OKOK");
		}
		
		
		// The video renderer is torn down before clearAllVariavles drops the view and renderer
		// references, so it still runs while those objects are reachable.
		VideoRenderer.DestroyVideoRenderer();
		clearAllVariavles();
		try {
			// Form 2 inflates the DVD settings layout rather than the movie-play layout, so a
			// different root view is unbound to free its drawables.
			if (activityForm == 2) {
				findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setBackgroundDrawable(null);
				res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")));
			} else
				res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "ProDVD_MoviePlayRootLayout")));
		} catch (UnsupportedOperationException e) {
		} catch (Exception e) {
		}
		getResources().flushLayoutCache();
		System.gc();
        LogManager.WriteText("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$               onDestroy                  ================ENNNNNND");
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Form 2 has no playback to stop or suspend, so it goes straight to the default handling.
		if (activityForm == 2)
			super.onStop();
		else {
			
			// 1: closed through AppClose; otherwise the activity only went to the background
			if(m_ClickHomeButton==1){
				try {
					if(activityForm==1){
						
					    // Form 1 is the playing form: the timer stops first so it no longer reads
					    // the player while the player is stopped and released.
					    timeControl.stopTimeTimer();
				       
					synchronized (m_changeTime) {
											isPlaying = false;
									}
				
				
					if (pfplayer.wrapper != null){
						synchronized (m_useControl_second) {
								LogManager.WriteText("Begin WrapperStop");
								// WrapperStop is called only when checkState is -1, under the same
								// lock the other thread uses, so stop never overlaps that thread's
								// work.
								if(m_useControl_second.checkState==-1){
									pfplayer.getWrapperObj().WrapperStop();
									
									}
								LogManager.WriteText("End WrapperStop");		
						}
					} 
					
					audioRender = null;
					
					if (hardwarePlayer != null) {
						hardwarePlayer.reset();
						hardwarePlayer.release();
					}
					hardwarePlayer = null;

				 }
				}catch (Exception e)
				{
				
				}
			}
			else
			{
				// Value 2 marks a background suspension; the MediaPlay callbacks reset it to 0
				// when playback resumes.
				m_ClickHomeButton=2;
				pause();
				LogManager.WriteText("SE++++++++++++++++++=="+playVideoViaHardCode);
				// Software decoding keeps its state, so it only shows the hardware panel and
				// resumes from there.
				if(playVideoViaHardCode!=1){
				    viewForHardware.setVisibility(View.VISIBLE);
				    viewForHardware.SetOnPlay(new OnMuviePlay() {
	
					@Override
					public void MediaPlay(int currentPosition, int duration) {
						m_ClickHomeButton=0;
						viewForHardware.setVisibility(View.INVISIBLE);
						play();
						
					}
	
				});
				}
				else{
					isPutHomeButton = true;

					if (hardwarePlayer != null) {

						// MediaPlayer cannot survive backgrounding here, so its position is saved
						// and the player released; play() recreates it through playVideo and seeks
						// back.
						seekPositionAfterPutHome = hardwarePlayer.getCurrentPosition();
						hardwarePlayer.reset();
						hardwarePlayer.stop();
						hardwarePlayer.release();
					}
					hardwarePlayer = null;
					viewForHardware.SetOnPlay(new OnMuviePlay() {

						@Override
						public void MediaPlay(int currentPosition, int duration) {
							m_ClickHomeButton=0;
							if (vobSubRender != null && vobSubRender.isExists() && viewForSubtitle.getVisibility() != View.VISIBLE) {
								viewForSubtitle.setVisibility(View.VISIBLE);
							}
							play();
						}
					});
				}
			}
			
			super.onStop();
		}
	}
    @Override
    protected void onResume() {
        super.onResume();
       
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        // Syncs the volume slider with the music stream volume, which may have changed while the
        // activity was in the background.
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

	@Override
	protected void onUserLeaveHint() {
		isPutHomeButton = true;
		super.onUserLeaveHint();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LogManager.WriteText("##########################VVVVVVVVVALLLLLLLLLLLLLLLUE  = " + hasFocus);

		if (activityForm == 2) {
			if (!hasFocus) {
                viewForDrawing.setVisibility(View.INVISIBLE);
                viewForSubtitle.setVisibility(View.INVISIBLE);
                viewForHardware.setVisibility(View.GONE);
			}else{
                viewForHardware.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(handler!=null)
                            handler.sendEmptyMessage(102);
                    }
                }, 1000);
            }
            isPutHomeButton = true;
			super.onWindowFocusChanged(hasFocus);
		} else {
			if (isPutHomeButton) {
				// The first focus gain after leaving through Home only clears the flag; a later
				// gain with hidden video restarts rendering.
				isPutHomeButton = hasFocus ? false : true;
				super.onWindowFocusChanged(hasFocus);
			} else {

				if (hasFocus && viewForDrawing.getVisibility() != View.VISIBLE) {

					// Work runs off the UI thread because it sleeps: a short pause, then waiting
					// for the GL surface to become valid before message 302 resumes drawing.
					Thread th = new Thread() {
						@Override
						public void run() {

							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// handler is nulled in clearAllVariavles, so the activity may have
							// been destroyed during the sleep.
							if (handler != null)
								handler.sendEmptyMessage(102);
							 if(playVideoViaHardCode != 1){
								 
								 while (!viewForDrawing.getHolder().getSurface().isValid()) {
										try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

							 }
							if (handler != null)
								handler.sendEmptyMessage(302);
						}
					};
					th.start();

				}
				super.onWindowFocusChanged(hasFocus);
			}
		}
	}		
	
	@Override
	protected void onPause() {
		LogManager.WriteText("------------------------- OKOKOKOKOk----------");
		if (activityForm != 2) {
			if (!isPutHomeButton) {
				viewForSubtitle.setVisibility(View.INVISIBLE);
                viewForDrawing.setVisibility(View.INVISIBLE);
                // Rendering only on request stops the GL thread drawing frames while paused.
                viewForDrawing.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                pause();
			}
		}
		
		super.onPause();
		
	}

	public void play() {
		LogManager.WriteText("Begin Play Funtion");
		if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
			LogManager.WriteText("AUDIOFOCUS_REQUEST_FAILED");
		} else
			LogManager.WriteText("AUDIOFOCUS_REQUEST_GRANTED");
		isPlaying = true;
		imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_pause")));
		if (playVideoViaHardCode == 1) {
			// When no hardware player exists, playVideo(path) builds one; if that fails to leave
			// one set, nothing starts.
			if ((hardwarePlayer != null || playVideo(path))) {
				if (hardwarePlayer != null) {
					timeControl.startTimeTimer();
					SrtSmiSubtitleThread.m_isHardware = true;
					subtitle.Run();
					// -1 means no saved position; the seek runs once after returning from Home and
					// is then cleared.
					if (seekPositionAfterPutHome != -1) {
						hardwarePlayer.seekTo((int) seekPositionAfterPutHome);
						seekPositionAfterPutHome = -1;
					}
					hardwarePlayer.start();
					vobSubRender.start();
					LogManager.WriteText("End Play Funtion");
				}

			}
			
		} else {
			try {
				LogManager.WriteText("Before wrapperPlay\n");
				error =pfplayer.getWrapperObj().WrapperPlay();
				LogManager.WriteText("After wrapperPlay\n");
			} catch (Exception e) {
				LogManager.WriteText(e.toString());
			}

			// A negative WrapperPlay result, or an exception that leaves error at its earlier
			// value, is only logged; the renderers still start.
			if (error < 0)
				LogManager.WriteText("Error has into WrapperPlay errorCode : " + error);
			videoRender.Run();
			audioRender.start();
			SrtSmiSubtitleThread.m_isHardware = false;
			ProDVD_VobSubRenderer.isHardware = false;
			vobSubRender.start();
			subtitle.Run();

			LogManager.WriteText("Playing");
			timeControl.startTimeTimer();
			LogManager.WriteText("End Play Funtion");
		}
	}

	public void AppClose() {
		LogManager.WriteText("Begin  AppClose Functio n");
		// Marks an explicit close so onStop stops and releases playback instead of suspending it.
		m_ClickHomeButton=1;
		finish();
		
	}

	private void SrTContolsOpenOrClose(int VisibleOrGone) {
		m_leftClick.setVisibility(VisibleOrGone);
		m_rightClick.setVisibility(VisibleOrGone);
		m_topResetClick.setVisibility(VisibleOrGone);

	}

	private void StartPlayWithLowRes(int pos) {
		// pos is the zero-based list position, so the flag is 1-based: position 0 gives 1, leaving
		// 0 for no low-resolution option.
		softOptimizationFlag = pos + 1;
		if (m_isDVD) {
          
            // The current DVD title is saved before reloading so the same title can be played
            // again at the new resolution.
            m_aTitleIndex = pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex();
        }
		StartLoading();

		// checkingVideoStateAndPlay runs off the UI thread so the loading indicator started above
		// can show while it works.
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				checkingVideoStateAndPlay(true);
			}
		});
		th.start();

	}

}
