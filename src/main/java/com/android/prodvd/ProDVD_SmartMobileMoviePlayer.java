package com.android.prodvd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.text.NumberFormat;
import java.util.List;

import junit.framework.Assert;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener, UpdateTimeListener
{
    public static List<MediaItemsOptions> mediaItemsOptions;
    // ///////////////////////////////////////////////////////////////////////////////////////// GLPanel/SURFACE VIEW IN OUR LAYOUT//
    // /////////////////////////////////////////////////////////////////////////////////////////
    GLPanel viewForDrawing;
    Panel viewForHardware;
    Panel viewForSubtitle;
    // /////////////////////////////////////////////////////////////////////////////////////////   IMAGE BUTTONS & SEEK BARS  ON LAY OUT //
    // /////////////////////////////////////////////////////////////////////////////////////////
    ImageView subtitleSelection, chapterSelection, audioSelection;
    ImageView imgAspectRatio, imgVolumeView, imgBack, imgNext, imgPlayPause;
    ImageView titleSelection;
    SeekBar videoSeekBar;
    VerticalSeekBar volumeSeekBar;
    // /////////////////////////////////////////////////////////////////////////////////////////  Low Resolution LAYOUT OBJECTS   //
    // /////////////////////////////////////////////////////////////////////////////////////////
    LinearLayout m_LowResLayout;
    ImageView m_info_LowRess, m_btn_start, m_btn_stop, m_ichange;
    TextView m_leftClick = null;
    TextView m_rightClick = null;
    TextView m_topResetClick = null;
    // /////////////////////////////////////////////////////////////////////////////////////////   INFO VIEWS IN PLAYER LAYOUT
    // /////////////////////////////////////////////////////////////////////////////////////////
    TextView m_tCurrentTime;
    private TextView videoBuffer;
    private TextView audioBuffer;
    TextView bufferingInfo;
    TextView m_srtSubtitleControl;
    TextView textViewServerName;
    ListView dvdServerListView;    
    // /////////////////////////////////////////////////////////////////////////////////////////   MAIN LAYOUT DIFFERENT PARTS
    // /////////////////////////////////////////////////////////////////////////////////////////    
    LinearLayout m_DVD_content; 
    ProgressBar dlnaLoadingProgress;
    LinearLayout m_DVDServerListLayout;
    ListView m_DVD_controlListView;
    ListView m_controlView;
    ListView m_LowResSelection;
    RelativeLayout topControl;
    LinearLayout panelControls;   
    WebView subtitleBrowser;
    View lastSelectionDVD;
    ProgressDialog progressDialog;
    ProDVD_Subtitle subtitle;
    DVDOptions m_selectedObject;
    // /////////////////////////////////////////////////////////////////////////////////////////   Players OBJECT
    // ///////////////////////////////////////////////////////////////////////////////////////// 
    AudioRenderer audioRender = null;
    MediaPlayer hardwarePlayer = null;
    VideoRenderer videoRender = null;
    ProDVD_VobSubRenderer vobSubRender = null;
    EqualizerWrapper equalizerWrapper = null;
    // /////////////////////////////////////////////////////////////////////////////////////////   TIMER HANDLERS
    // /////////////////////////////////////////////////////////////////////////////////////////    
    syncclass m_useControl_second = null;   
    CursorProperty m_CursorDirection = null; 
    UpdateTimeControl timeControl;
    ThreadCheckDvd dvdThread;
    RelativeLayout optionDialog = null;
    String[] items = null;
    // /////////////////////////////////////////////////////////////////////////////////////////   OUR APPLICATION VARIABLS
    // /////////////////////////////////////////////////////////////////////////////////////////  
    private int StreamCount = 2;
    private int checkPlayMovieNextOrBack = 1; // next or previous
    private int indexAudio = -1;
    private int indexSubtitle = -1;    
    private int indexChapter = -1;
    private int error = -2;
    private int playVideoViaHardCode = 0; // 1 when the video is decoded by the hardware MediaPlayer
    private int softOptimizationFlag = 0;
    private int activityForm = -1;
    private int windowWidth, windowHeight;
    private long seekPositionAfterPutHome = -1;
    private boolean isPutHomeButton = true;
    private boolean isOptionDialogShowing = false;
    private boolean isMediaInfoShowing=false;
    private boolean isPlaying = false;
    private boolean m_isDVD =  false;
    private boolean isMusicPlaying = false;
    private MediaState mediaState;
    int m_aTitleIndex;// current title
    private NumberFormat formatter;
    public static ChangeTime m_changeTime = null;// Recieved from Engine
    String path;
    String musicFileName;
    String bookmarkPositionTime = null;
    Bitmap frameBitmap = null;
    int[] pktSize = new int[3];
    long[] pktCount = new long[3];
    // /////////////////////////////////////////////////////////////////////////////////////////  Low Resolution LowResOptions
    // /////////////////////////////////////////////////////////////////////////////////////////
    LowResOptions mLowResOptions = new LowResOptions();
    static int[] videoInfo = new int[2];
    private final static int START_LOADING                      = 402;  // message showing start Loading
    private final static int STOP_LOADING                      = 403;
    private static final int SHOW_BOOKMARK_DIALOG = 401;
    private static final int REFRESH_DVD_INDEXES = 400;
    private final static int DIALOG_BOOKMARK = 0;
    private int hardwarePlayingTime;
    private static final boolean DEBUG_SHOW_BUFF_SIZE = false;
    private static int itemsFontSize = 22;
    private boolean isHardwareLoading;
    int m_ActiveIndex = -1;   
    private int activeServerID;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    AudioManager audioManager;
    private String[] currentIPAdress = new String[1];    

    private void showPerformenceMessage()
    {
        int[] m_value = new int[1];
        // The performance warning applies only to software decoding; codec tag 5 is queried and a
        // zero value while the call succeeds shows the toast.
        if (playVideoViaHardCode == 0)
                {
                    if (pfplayer.getWrapperObj().WrapperGetCodecTagParams(5, m_value) > 0)
                    {
                        if (m_value[0] == 0)
                        {
                            Toast.makeText(this,  LocalLanguage.getValue("id_32", "Your device is not powerful enough to play this video smoothly."), Toast.LENGTH_LONG).show();
                        }
                    }
                }
    }

    private void checkSeekPos()
    {
        int [] value = new int[2];
        // Codec tag 4 decides seekability: the seek bar is enabled only when the first value is 1.
        pfplayer.getWrapperObj().WrapperGetCodecTagParams(4,  value);
        if(value[0] == 1)
        {
            videoSeekBar.setEnabled(true);
        }
        else
        {
            videoSeekBar.setEnabled(false);
        }
    }

    /**
     * changing time in view
     * 
     */
    @Override
    public void UpdateTime()
    {
        if (playVideoViaHardCode == 0)
        {
            // The engine result decides the action: positive refreshes the time display, -103
            // shows dialog 0, -100 stops a DVD and returns, and any other value stops the timer.
            int hr = pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(m_changeTime.m_CurrentPositionInfo);
            if (hr > 0)
            {
                if (handler != null)
                {
                    handler.sendEmptyMessage(3); // set current time
                }
            }
            else if(hr == -103)
            {
                // Unlike the other branches this does not check handler for null.
                handler.sendEmptyMessage(11); // show dialog
            }
            else if(hr == -100)
            {
                if(m_isDVD)
                    handler.sendEmptyMessage(0); // stop
                // The return skips the hardware branch below, and for a non-DVD file -100 is
                // ignored without stopping the timer.
                return;
            }
            else
            {
                timeControl.stopTimeTimer();
            }
        }
        try
        {
            // The hardware branch runs only when the hardware MediaPlayer decodes; index 1 gets
            // the current position and index 0 the duration, both in milliseconds.
            if (playVideoViaHardCode == 1)
            {
                if (hardwarePlayer != null && hardwarePlayer.isPlaying())
                {
                    try
                    {
                        m_changeTime.m_CurrentPositionInfo[1] = hardwarePlayer.getCurrentPosition();
                        m_changeTime.m_CurrentPositionInfo[0] = hardwarePlayer.getDuration();
                    } catch (Exception e)
                    {
                        LogManager.WriteText(" error getting Duration time " + e.toString());
                    }
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(3); // set current time
                    }
                }
            }
        } catch (Exception ex)
        {
            LogManager.WriteText("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%                %%%%%%%%%%%%%%%%%%% TimeTimerError: " + ex.getMessage());
        }
    }

    /**
     * Returns the input unchanged when the array or prefix is null or the array is empty;
     * otherwise builds a new array of equal length where null entries stay null. Example: prefix
     * "a/" on {"a/x", "b"} gives {"x", "b"}.
     */
    private String[] deleteStringPrefix(String delPrefix, String[] strings)
    {
        String[] result;
        if (strings == null || delPrefix == null || strings.length == 0)
            return strings;
        result = new String[strings.length];
        for (int i = 0; i < strings.length; ++i)
        {
            if (strings[i] != null)
            {
                if (strings[i].startsWith(delPrefix))
                {
                    result[i] = strings[i].substring(delPrefix.length());
                }
                else
                    result[i] = strings[i];
            }
        }
        return result;
    }
    
    private void StopLoading()
    {
        // Clearing progressDialog after dismiss lets a later StartLoading create a fresh dialog
        // and makes a repeated call do nothing.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    private void VideoPlayingChange(boolean needSleep)
    {
        LogManager.WriteText("Begin VideoPlayingChange");
        playVideoViaHardCode = 0;        
        // For a DVD the title is selected before the file path is handed to the engine, so the
        // engine opens the chosen title m_aTitleIndex.
        if (m_isDVD)
        {
            pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();
            pfplayer.getWrapperObj().WrapperDVDSelectTitle(m_aTitleIndex);
            Log.e("TITLE","CHANGE TO "+m_aTitleIndex+"---------------------------------------------------------------------");
        }
        // A negative engine state means there is nothing to open, and the method returns without
        // changing playback.
        if (mediaState.getStateForPlayerEngine() >= 0)
        {
            String m_packPath = "/data/data/" + this.getPackageName() + "/lib/";
            pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0, m_packPath);
            int value = pfplayer.getWrapperObj().WrapperSetFilePath(path, mediaState.getStateForPlayerEngine(), softOptimizationFlag, 1, 0);
            if (value > 0)
            {
                value = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL);

                if (value >= 0)
                {
                    checkPlayMovieNextOrBack = 1;
                    StreamCount = 2;
                    // Resetting hardwarePlayer to null marks that this file is decoded in
                    // software, matching playVideoViaHardCode set to 0 above.
                    hardwarePlayer = null;
                    softOptimizationFlag = 0;
                    
                    // The old audio and video renderers are torn down before the new start; a
                    // failure here is only logged so that playback of the next file still begins.
                    try
                    {
                        audioRender.destroy();
                        videoRender.Destroy();
                    } catch (Exception ex)
                    {
                        LogManager.WriteText(ex.toString());
                    }

                    // With needSleep the start is posted as message 50, so StartVideoPlay runs
                    // later on the handler's thread instead of inside the current call.
                    if (needSleep)
                        handler.sendEmptyMessage(50); // start video play on the UI thread
                    else
                        StartVideoPlay();
                    LogManager.WriteText("End VideoPlayCheck");
                }
                else
                {                    	 
                    LogManager.WriteText("can not call to  WrapperSetFilePath function");
                    LogManager.WriteText("can't support file");
                    CheckMoviePosition(checkPlayMovieNextOrBack);
                    // A rejected file advances the playlist via CheckMoviePosition and retries
                    // recursively; this only ends once a file is accepted or the engine state
                    // drops below zero, so a playlist of only unsupported files keeps recursing.
                    VideoPlayingChange(needSleep);
                }
            }
            else
            {
            	LogManager.WriteText("can not call to  WrapperSetFilePath function");
                LogManager.WriteText("can't support file");
                // Same retry as above, taken when the engine refuses the path itself rather than
                // the playback status check.
                CheckMoviePosition(checkPlayMovieNextOrBack);
                VideoPlayingChange(needSleep);
            }
        }
    }
    
    private void ChangeSurfaceControls()
    {
      
        // Nothing is switched until the GL view exists; a DVD always draws through the GL view
        // with subtitles shown, whatever the decoder.
        if (viewForDrawing != null)
        {
            if (m_isDVD)
            {
               
                viewForHardware.setVisibility(View.INVISIBLE);
                viewForDrawing.setVisibility(View.VISIBLE);               
                viewForSubtitle.setVisibility(View.VISIBLE);
                LogManager.WriteText("Text is  m_ViewForSubtitle ----------------------------m_ViewForSubtitle " + viewForSubtitle.getVisibility());
            }
            else
            {
               
                //video play via hardware or software              
                if (playVideoViaHardCode == 1) // hardware codec
                {
                    if (viewForHardware.getVisibility() != View.VISIBLE)
                        viewForHardware.setVisibility(View.VISIBLE);
                    viewForDrawing.setVisibility(View.INVISIBLE);
                }
                else
                {
                    viewForHardware.setVisibility(View.INVISIBLE);
                    viewForDrawing.setVisibility(View.VISIBLE);
                    // Software frames are drawn only when a new frame is requested, not
                    // continuously.
                    viewForDrawing.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                }
                // Subtitles are shown for non-DVD files only when a VobSub track exists; they are
                // never hidden here.
                if (vobSubRender != null && vobSubRender.isExists())
                {
                    viewForSubtitle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    int m_sizeChanged = 0;
    int m_ClickHomeButton = 0;

    /**
     * Shows the low resolution controls for up to five seconds,
     * closing them earlier when NeedExit is set.
     */
    Runnable LowResAnimationRun = new Runnable()
    {
        @Override
        public void run()
        {
            // NeedExit is cleared before opening the controls so an earlier close request does not
            // end this run at once.
            mLowResOptions.NeedExit = false;
            handler.sendEmptyMessage(201); // open low resolution control
            Assert.assertNotNull("mLowResOptions is NULL", mLowResOptions);
            // 50 steps of 100 ms give the five second limit; NeedExit is checked every 100 ms, so
            // an early close takes effect within about that time.
            for (int i = 0; i < 50; i++)
            {
                if (!mLowResOptions.NeedExit)
                    try
                    {
                        Thread.sleep(100);
                    } catch (Exception ex)
                    {
                    }
                else
                    break;
            }
            handler.sendEmptyMessage(202); // close low resolution control
            // isStarted is cleared only after the close message is sent.
            mLowResOptions.isStarted = false;
        }
    };

    static class LowResOptions
    {
        
        boolean isStarted = false;
        boolean NeedExit = false;
    }
    
    // Handles engine and timer messages on the UI thread
    Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message m)
        {
            LogManager.WriteText("MoviePlayer Message: "+m.what);

            // Message codes are shared with the engine and timer threads posting here, so their
            // numbers must stay in step with the senders.
            switch (m.what)
            {
                case 0: // stop
                {   
                    isPlaying = false;
                    stop();
                    break;
                }
                case 3: // set current time
                {	
                	SetCurrentTime();                                 
                    break;
                }
                case 4: // state play
                {                    
                    UpdatePlay();
                    break;
                }
                case 5:
                {
                    viewForSubtitle.setVisibility(View.VISIBLE);
                    break;
                }
                case 6:
                {
                    LogManager.WriteText("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%EEEEEEEEEEEEEEERRRRRRRRRRRRRRRRRRRRRRROOOOOOOOOOOOOOORRRR == ");
                    viewForSubtitle.setVisibility(View.INVISIBLE);
                    break;
                }
                case 7:
                {
                    UpdateBrawser(subtitle.getCurrentSubtitle(), "");
                    break;
                }
                case 9:
                {
                	VideoPlayingChange(false);
                    break;
                }
                case 10: // show the file name
                {
                    if (m_srtSubtitleControl == null)
                    {
                        m_srtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtSubtitleControl"));
                    }
                    m_srtSubtitleControl.setText(musicFileName);
                    LogManager.WriteText("Video File Name is " + musicFileName);
                    break;
                }
                case 11: // show dialog
                {
                	ShowDialogBox(0);
                    break;
                    
                }
                case 25:
                {
                    SrTContolsOpenOrClose(View.GONE);
                    break;
                }
                case 35:
                {
                    viewForDrawing.setVisibility(View.INVISIBLE);
                    break;
                }
                case 50:
                {                    
                    StartVideoPlay();
                    break;
                }
                case 60:
                {
                    StopLoading();
                    // lastSelectionDVD must already be set, as it is dereferenced before being
                    // replaced by titleSelection.
                    lastSelectionDVD.setSelected(false);
                    titleSelection.setEnabled(true);
                    lastSelectionDVD = titleSelection;
                    lastSelectionDVD.setSelected(true);
                    setDefaultValue();
                    break;
                }
                case 61:
                {
                    ShowDialogBoxForDVDConnection(3);
                    break;
                }
                case 63:
                {
                    ShowDialogBoxForDVDConnection(1);
                    break;
                }
                case 64:
                {
                    ShowDialogBoxForDVDConnection(0);
                    break;
                }
                case 65:
                {
                    ShowDialogBoxForDVDConnection(2);
                    break;
                }
                case 66:
                {
                    ShowDialogBoxForDVDConnection(4);
                    break;
                }
                case 100: // playback prepared
                {
                    // The loading dialog is closed before DVD playback starts so it does not cover
                    // the picture.
                    if(progressDialog != null && progressDialog.isShowing()) 
                    	StopLoading();
                    StartDVDPlayback();
                    break;
                }
                case 101: // playback start failed
                {
                	StopLoading();                	
                	// A result of 1 means the media is corrupted and shows dialog 1; the failure
                	// toast appears in every case.
                	int errorCode = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
                    if(errorCode == 1)    
                    {
                    	ShowDialogBox(1);                        
                    }
                    showMessage("initialisation playback failed ");                   
                    break;
                }
                case 102:
                {
                    ChangeSurfaceControls();
                    break;
                }
                case 201:
                {
                    OpenLowResControl();
                    break;
                }
                case 202:
                {
                    CloseLowResControl();
                    break;
                }
                case 300:
                {
                    LogManager.WriteText("Error text");
                    // The GL view is made visible before play so the first software frames have a
                    // surface to draw on.
                    if (viewForDrawing.getVisibility() != View.VISIBLE)
                    	viewForDrawing.setVisibility(View.VISIBLE);
                    StopLoading();
                    showPerformenceMessage();
                    // Calling play only when not already playing keeps a repeated 300 message from
                    // restarting playback.
                    if (!isPlaying)
                    {
                        play();
                    }
                    changeLowResImage();
                    LogManager.WriteText("End Playing");
                    break;
                }
                case 301:
                {
                    ResetPlayBackParams();
                    showPerformenceMessage();
                    play();
                    changeLowResImage();
                    // Media state 4 is the one where the seek bar is rechecked and the loading
                    // indicator hidden.
                    if (mediaState.getStateMedia() == 4)
                    {
                        checkSeekPos();
                        dlnaLoadingProgress.setVisibility(View.GONE);
                        isHardwareLoading = false;
                    }
                    break;
                }
                case 302:
                {
                    play();
                    changeLowResImage();
                    LogManager.WriteText("End Playing");
                    if (mediaState.getStateMedia() == 4)
                    {
                        checkSeekPos();
                        dlnaLoadingProgress.setVisibility(View.GONE);
                        isHardwareLoading = false;
                    }
                    break;
                }
                case 304:
                {
                    // The renderer is sized from videoInfo, width then height as passed to
                    // InitVideoRenderer, before play so the first frame uses the right size.
                    videoRender.InitVideoRenderer(videoInfo[0], videoInfo[1]);
                    play();
                    UpdateTextFileName();
                    break;
                }
                case REFRESH_DVD_INDEXES:
                {
                    refreshDVDStreamIndexesFromEngine();
                    break;
                }
                case SHOW_BOOKMARK_DIALOG:
                {
                    showDialog(DIALOG_BOOKMARK);
                    break;
                }
                case START_LOADING:
                {
                	StartLoading();
                	break;
                }
                case STOP_LOADING:
                {
                	StopLoading();
                	break;
                }  
                case 666: // ping
                {
                    String el =(String) m.obj;
                    // A null or empty host in m.obj gives a warning toast instead of the ping
                    // toast.
                    if(el == null || el.equalsIgnoreCase(""))
                    {
                        Toast.makeText(getApplicationContext(), "PING: HOST ADRESS NULL OR EMPTY!!!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "PING " + el, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }});
}
