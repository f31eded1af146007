/*
 * Runs a full-screen audio player on top of a native playback wrapper reached through pfplayer. It
 * draws the album cover on a surface and offers play/pause, stop, previous/next, shuffle, loop,
 * seek and volume controls that hide themselves after a countdown. onCreate sets up the
 * audio-focus and call-state listeners, then initComponents picks the active item from the static
 * mediaItemsInfo list, opens it in the wrapper and calls play(). The UpdateTime and SetPlayingInfo
 * callbacks do not touch views; they post numbered messages to handler, which runs SetCurrentTime
 * or UpdatePlay on the main thread. When a track ends, UpdatePlay replays it, advances through
 * CheckMoviePosition and needToSkeep, or closes through AppClose, coordinated by isPlaying,
 * isMusicPlaying and the checkState field of m_useControl_second.
 */
package com.android.prodvd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

public class ProDVD_SmartMobileAudioPlayer extends Activity implements OnClickListener, PlaybackFinishedListener,
        OnItemClickListener, UpdateTimeListener {

    /**
     * Registered with requestAudioFocus in play() and abandoned in VideoPlayingChange before the
     * next track starts; every kind of focus loss pauses playback, while focus gains only log, so
     * playback is not resumed automatically.
     */
    private OnAudioFocusChangeListener audioFocusListener;

    /**
     * False until the first window focus gain. After that, play() and later focus gains redraw the
     * cover from a worker thread.
     */
    private boolean isFirstDraw = false;
    /**
     * Set when the user leaves through Home (onUserLeaveHint or KEYCODE_HOME). While it is set,
     * onStop keeps playback running and SetCurrentTime stops refreshing. The Panel play callback
     * or AppClose clears it again.
     */
    private boolean isPutHomeButton = false;
    /**
     * True from a ringing or off-hook call state until the next idle state; onStop also keeps
     * playback alive while it is set, so a call does not tear the player down.
     */
    private AtomicBoolean onCall = new AtomicBoolean(false);;
    TelephonyManager telephonyManager;
    PhoneStateListener phoneStateListener;

    /**
     * isMediaInfoShowing tracks the media-info dialog; isPlaying follows play() and pause();
     * isMusicPlaying stays true while checkingVideoStateAndPlay is switching tracks, which blocks
     * a second switch from starting.
     */
    private boolean isMediaInfoShowing = false, isPlaying = false, isMusicPlaying = false;
    /**
     * Wraps one index into mediaItemsInfo; shuffleIndexes holds one per item in random order, and
     * musicShuffleOnOrOff is a position inside that list.
     */
    static class ShuffleItem {
        int Index = -1;
    }

    /**
     * Runs on the main thread and dispatches codes posted by callbacks and worker threads: 3
     * refreshes the time, 4 handles the end of playback, 9 switches to the current item, 10 shows
     * fileTitle, 20 toggles play/pause and 101 makes the drawing surface visible. onDestroy sets
     * this field to null.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            LogManager.WriteText("AudioPlayer Message: " + msg.what);
            switch (msg.what) {
                case 3:
                    SetCurrentTime();
                    break;
                case 4:
                    UpdatePlay();
                    break;
                case 9:
                    VideoPlayingChange();
                    break;
                case 10:
                    // The subtitle view is looked up on demand because initComponents binds it
                    // only when the file opened successfully.
                    if (tvSrtSubtitleControl == null) {
                        tvSrtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(),
                                "ProDVD_srtSubtitleControl"));
                    }
                    tvSrtSubtitleControl.setText(fileTitle);
                    LogManager.WriteText("Video File Name is " + fileTitle);
                    break;
                case 20:
                    play_pause();
                    break;
                case 101:
                    if (viewForDrawing != null) {
                        if (viewForDrawing.getVisibility() != View.VISIBLE)
                            viewForDrawing.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            };
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Registered with timeControl in onCreate. It fills m_CurrentPositionInfo from the wrapper and
     * posts message 3 only when the wrapper returns a positive result, so the text view and seek
     * bar are updated on the main thread.
     */
    @Override
    public void UpdateTime() {
        if (pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(m_changeTime.m_CurrentPositionInfo) > 0 && handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Also drives the auto-hide countdown: each call lowers secod by one, touching resets it to
     * maxSecond, and dropping below zero hides the controls. If maxSecond were 5, six calls with
     * no touch go 4, 3, 2, 1, 0, -1 and then hide the controls. Hiding sets secod to -1, so the
     * countdown stops until the controls are shown again. Nothing runs while the seek bar is being
     * dragged or after Home was pressed.
     */
    void SetCurrentTime() {
        if (tvCurrentTime != null && !m_changeTime.isClickTouch && !isPutHomeButton) {
            if (m_useControl_second.secod >= 0) {
                m_useControl_second.secod--;
                if (m_useControl_second.isTouch)
                    m_useControl_second.secod = m_useControl_second.maxSecond;
                if (m_useControl_second.secod < 0)
                    CloseFunctionallyControlls(View.GONE);
            }

            // Index 0 holds the duration and index 1 the position, both divided by unitsPerSecond
            // to get seconds. For a duration of 200,000,000 and a position of 50,000,000, the text
            // reads TimeString(50)/TimeString(200) and progress is 25. When the duration is 0 or
            // equals the position, only the position is shown.
            if (m_changeTime.m_CurrentPositionInfo[0] > 0 && m_changeTime.m_CurrentPositionInfo[0] != m_changeTime.m_CurrentPositionInfo[1]) {
                String txt = LogManager.TimeString((int) ((m_changeTime.m_CurrentPositionInfo[1]) / m_changeTime.unitsPerSecond));
                txt += ("/" + LogManager.TimeString((int) ((m_changeTime.m_CurrentPositionInfo[0]) / m_changeTime.unitsPerSecond)));
                tvCurrentTime.setText(txt);
                seekBar.setProgress((int) (m_changeTime.m_CurrentPositionInfo[1] * 100 / m_changeTime.m_CurrentPositionInfo[0]));
            } else {
                String txt = LogManager.TimeString((int) ((m_changeTime.m_CurrentPositionInfo[1]) / m_changeTime.unitsPerSecond));
                tvCurrentTime.setText(txt);
            }
        }
    }

    /**
     * Stops call-state updates first so the listener cannot fire during teardown. It then drops
     * the views, lists, bitmaps and handler so that worker threads checking these fields see null.
     * The static mediaItemsInfo and m_LocalSearch are also cleared, so the next launch must supply
     * a list again or falls back to a single item.
     */
    @Override
    protected void onDestroy() {
        LogManager.WriteText("MusicPlayer onDestroy called....!!!!!!!!!!!!!!");
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        telephonyManager = null;

        synchronized (this) {
            tvCurrentTime = null;
        }
        imgPlayPause = imgBack = imgNext = imgMusicShuffle = imgMusicLoop = null;
        seekBar = null;
        viewForDrawing = null;
        layoutTopControl = null;
        layoutPanelControls = null;
        tvCurrentTime = null;
        tvSrtSubtitleControl = null;
        volumeView = null;
        seekBar = null;
        m_activeItem = null;
        mediaItemsInfo = null;
        // The shuffle list is emptied before the reference is dropped.
        if (shuffleIndexes != null) {
            shuffleIndexes.clear();
            shuffleIndexes = null;
        }
        audioRender = null;
        volumeSeekBar = null;
        audioManager = null;
        cursorDirection = null;
        optionDialog = null;
        if (controlView != null) {
            controlView.removeAllViewsInLayout();
            controlView.setAdapter(null);
            controlView = null;
        }
        // Bitmaps are recycled so their pixel memory is released now rather than at a later
        // collection.
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (logoAudio != null) {
            logoAudio.recycle();
            logoAudio = null;
        }
        fileTitle = null;
        phoneStateListener = null;
        handler = null;
        m_LocalSearch = null;
        res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "ProDVD_Parent")));
        System.gc();
        super.onDestroy();
    }

    /**
     * After Home or during a call, playback is left running. A one-shot play callback is installed
     * on the Panel that clears the Home flag and redraws the cover once it reports MediaPlay.
     * Otherwise shuffle and looping are reset, the timer is destroyed and the wrapper is stopped.
     * checkState becomes 1, so the stop callback's UpdatePlay closes the activity instead of
     * moving to another track.
     */
    @Override
    protected void onStop() {
        if (isPutHomeButton | onCall.get()) {
            viewForDrawing.SetOnPlay(new OnMuviePlay() {
				
				@Override
				public void MediaPlay(int width, int height) {
					isPutHomeButton = false;
		            DrawIconFunction();
				}
			});
        } else {
            Log.d("AUDIO", isPutHomeButton + "   " + onCall.get());
            musicShuffleOnOrOff = -1;
            musicLooping = 0;
            if (timeControl != null)
                timeControl.Destroy();
            try {
                synchronized (m_changeTime) {
                    isPlaying = false;
                }
                if (pfplayer.wrapper != null) {
                    synchronized (m_useControl_second) {
                        LogManager.WriteText("Begin WrapperStop");
                        // The wrapper is stopped here only while checkState is -1; other values
                        // mean a stop or track switch is already in progress.
                        if (m_useControl_second.checkState == -1)
                            pfplayer.getWrapperObj().WrapperStop();
                        m_useControl_second.checkState = 1;
                        LogManager.WriteText("End WrapperStop");
                    }
                }
                // Any exception in the stop path is swallowed so super.onStop() still runs.
                audioRender = null;
            } catch (Exception e1) {
            }
        }
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks that the user navigated away so onStop keeps playback running instead of stopping
        // the wrapper.
        isPutHomeButton = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The only case passed straight to super is losing focus after Home; every other change
        // hides or redraws the surface first.
        if (!(isPutHomeButton && !hasFocus)) {
            if (!hasFocus) {
                // The surface is hidden on focus loss only while paused; isPause is set in onPause
                // and cleared in onResume.
                if (isPause)
                    viewForDrawing.setVisibility(View.INVISIBLE);
            } else {
                // Drawing runs on a worker that waits for a valid surface, polling every 100 ms.
                // The first focus gain only sets isFirstDraw, and later ones wait 500 ms and post
                // message 101 first. Once onDestroy has cleared the handler and the view, the
                // worker posts nothing and stops waiting.
                Thread thread = new Thread() {
                    public void run() {
                        if (isFirstDraw) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Handler h = handler;
                            if (h != null)
                                h.sendEmptyMessage(101);
                        } else {
                            isFirstDraw = !isFirstDraw;
                        }
                        while (true) {
                            Panel view = viewForDrawing;
                            if (view == null || view.getHolder().getSurface().isValid())
                                break;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // If the loop ended because the view is gone, the resulting null access
                        // inside DrawIconFunction is absorbed by its own catch.
                        DrawIconFunction();
                    }
                };
                thread.start();
            }
            LogManager.WriteText("##########################VVVVVVVVVALLLLLLLLLLLLLLLUE  = " + hasFocus);
            super.onWindowFocusChanged(hasFocus);
        } else {
            super.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Starts true so a focus loss before the first onResume still hides the surface.
     */
    boolean isPause = true;

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Re-reads the stream volume because it may have changed while the screen was away, then
        // shows the controls with a full countdown.
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        isPause = false;
        CloseFunctionallyControlls(View.VISIBLE);
    }

    /**
     * Filled by the caller before launch and shared across instances; initComponents falls back to
     * a one-item list when it is null, and onDestroy clears it.
     */
    public static List<MediaItemsOptions> mediaItemsInfo;
    public static ProDVD_FileSearch m_LocalSearch = null;
    /**
     * Holds the media kind taken from the m_isDVD intent extra, LOCAL_AUDIO by default. Its
     * getStateForPlayerEngine value, when non-negative, is passed to WrapperSetFilePath.
     */
    private MediaState mediaState;

    /**
     * The order matters. mediaState and timeControl must exist before initComponents, because it
     * reads mediaState and play() asserts timeControl is non-null. audioFocusListener must exist
     * too, since play() requests focus with it. shuffleIndexes is created afterwards because only
     * the shuffle button uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaState = new MediaState();
        timeControl = new UpdateTimeControl();
        timeControl.setUpdateTimeListener(this);
        mediaState.setStateMedia(this.getIntent().getIntExtra("m_isDVD", MediaState.LOCAL_AUDIO));
        LogManager.WriteText("SurfaceView.Rotate 0Rotate " + getWindowManager().getDefaultDisplay().getRotation()
                + " getWindowManager().getDefaultDisplay().getOrientation() "
                + getWindowManager().getDefaultDisplay().getOrientation());
        setContentView(res.GetLayoutId(getBaseContext(), "prodvd_audio_play"));
        // Landscape is forced only on Froyo and older releases.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        LogManager.WriteText("AUDIOFOCUS_GAIN");
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        LogManager.WriteText("AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        LogManager.WriteText("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        if (isPlaying)
                            pause();
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        LogManager.WriteText("AUDIOFOCUS_GAIN_TRANSIENT");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        LogManager.WriteText("AUDIOFOCUS_LOSS_TRANSIENT");
                        if (isPlaying)
                            pause();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        LogManager.WriteText("AUDIOFOCUS_LOSS");
                        if (isPlaying)
                            pause();
                        break;
                    default:
                        break;
                }
            }
        };
        initComponents();
        shuffleIndexes = new ArrayList<ProDVD_SmartMobileAudioPlayer.ShuffleItem>();
        phoneStateListener = new PhoneStateListener() {
            // Remembers whether the call paused playback, so the idle state resumes only music
            // that the call interrupted.
            AtomicBoolean isPlayingBeforeCall = new AtomicBoolean(false);

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Log.d("CALL MANAGER", "onCall = " + onCall + " Number: " + incomingNumber);
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    Log.d("CALL MANAGER", "CALL_STATE_RINGING");
                    Log.d("CALL MANAGER", "isPlaying = " + isPlaying);
                    onCall.set(true);
                    if (isPlaying) {
                        isPlayingBeforeCall.set(true);
                        play_pause();
                    }
                } else
                    if (state == TelephonyManager.CALL_STATE_IDLE) {
                        Log.d("CALL MANAGER", "CALL_STATE_IDLE");
                        // compareAndSet runs the idle handling once per call, even if idle is
                        // reported again.
                        if (onCall.compareAndSet(true, false)) {
                            Log.d("CALL MANAGER", "onCall = " + onCall);
                            if (isPlayingBeforeCall.getAndSet(false))
                                play_pause();

                            Log.d("CALL MANAGER", "onCall set " + onCall);
                        }
                    } else
                        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                            Log.d("CALL MANAGER", "CALL_STATE_OFFHOOK");
                            // getAndSet skips the pause when ringing was already seen; an outgoing
                            // call reaches off-hook without ringing, so this branch pauses it.
                            if (!onCall.getAndSet(true)) {
                                Log.d("CALL MANAGER", "onCall =" + onCall);
                                if (isPlaying) {
                                    isPlayingBeforeCall.set(true);
                                    play_pause();
                                }
                            }
                            Log.d("CALL MANAGER", "onCall set  =" + onCall);
                        }
                super.onCallStateChanged(state, incomingNumber);
            }

            // Only LISTEN_CALL_STATE is requested below, so this callback and the signal and data
            // callbacks after it only log if they are ever invoked.
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                LogManager.WriteText("@@@@@@@@onServiceStateChanged " + serviceState.toString());
            }

            @Override
            public void onDataConnectionStateChanged(int state) {
                super.onDataConnectionStateChanged(state);
                LogManager.WriteText("@@@@@@@@@@@@@@@@onDataConnectionStateChanged " + state);
            }

            @Override
            public void onSignalStrengthChanged(int asu) {
                super.onSignalStrengthChanged(asu);
                LogManager.WriteText("@@@@@@@@onSignalStrengthChanged " + asu);
            }

            @SuppressLint("NewApi")
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                LogManager.WriteText("@@@@@@@@@@@@@@@@@@onSignalStrengthsChanged " + signalStrength.toString());
            }

        };
        // Call-state listening is skipped when no telephony service is returned.
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Every listed key returns true, so the system does not act on its key-down. Back, volume,
     * headset hook, play/pause and search call startTracking so onKeyUp sees isTracking. Volume
     * keys therefore change the level only through volumeSeekBar in onKeyUp. Back stays tracked,
     * so Activity.onKeyUp can still finish the screen when the dialog is not showing.
     */
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result=true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LogManager.WriteText("onKeyDown: KEYCODE_BACK");
                if (isMediaInfoShowing || event.getRepeatCount() == 0) {
                    event.startTracking();
                    break;
                }
                break;
            case KeyEvent.KEYCODE_HOME:
                LogManager.WriteText("onKeyDown: KEYCODE_HOME");
                // Same effect as onUserLeaveHint for devices that deliver the Home key here.
                isPutHomeButton = true;
                break;
            case KeyEvent.KEYCODE_CALL:
                LogManager.WriteText("onKeyDown: KEYCODE_CALL");
                break;
            case KeyEvent.KEYCODE_ENDCALL:
                LogManager.WriteText("onKeyDown: KEYCODE_ENDCALL");
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                event.startTracking();
                break;
            case KeyEvent.KEYCODE_PLUS:
                LogManager.WriteText("onKeyDown: KEYCODE_PLUS");
                break;
            case KeyEvent.KEYCODE_MINUS:
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                LogManager.WriteText("onKeyDown: KEYCODE_MEDIA_PREVIOUS");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                LogManager.WriteText("onKeyDown: KEYCODE_MEDIA_NEXT");
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                LogManager.WriteText("onKeyDown: KEYCODE_MEDIA_REWIND");
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                LogManager.WriteText("onKeyDown: KEYCODE_HEADSETHOOK");
                event.startTracking();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                LogManager.WriteText("onKeyDown: KEYCODE_MEDIA_FAST_FORWARD");
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                LogManager.WriteText("onKeyDown: KEYCODE_MEDIA_PLAY_PAUSE");
                event.startTracking();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                LogManager.WriteText("onKeyDown: KEYCODE_MEDIA_STOP");
                break;
            case KeyEvent.KEYCODE_SEARCH:
                LogManager.WriteText("onKeyDown: KEYCODE_SEARCH");
                event.startTracking();
                break;
            default:
            	result=super.onKeyDown(keyCode, event);
                break;
        }
        
        return result;
    }

    /**
     * A tracked search key is swallowed. Media navigation keys are consumed without action, and
     * play/pause and headset hook toggle playback. Tracked volume keys move volumeSeekBar one
     * step, and its listener writes the stream volume. A tracked, uncancelled Back closes the info
     * dialog when it is open instead of leaving the screen. Anything else goes to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean result=true;
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking()) {
            return true;
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MINUS:
                case KeyEvent.KEYCODE_PLUS:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    play_pause();
                    break;
                default: {
                    if ((KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) && event.isTracking()) {
                        if (volumeSeekBar.getVisibility() == View.GONE)
                            volumeSeekBar.setVisibility(View.VISIBLE);
                        // The bar's maximum is the stream maximum, so one step is exactly one
                        // volume level, for example 7 to 8 of 15.
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                            volumeSeekBar.incrementProgressBy(-1);
                        else
                            volumeSeekBar.incrementProgressBy(1);

                        break;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_BACK && isMediaInfoShowing && event.isTracking() && !event.isCanceled()) {
                        optionDialog.setVisibility(View.GONE);
                        isMediaInfoShowing = false;
                        break;
                    }
                	result=super.onKeyUp(keyCode, event);
                }

            }
        }
        return result;
    }

    Bitmap currentBitmap;
    MediaItemsOptions m_activeItem = null;

    /**
     * GONE sets secod to -1, which stops the countdown, and clears taochDowdUp. Any other flag
     * restarts the countdown at maxSecond. Each view is null-checked because onDestroy clears
     * these fields.
     */
    private void CloseFunctionallyControlls(int flag) {
        if (flag == View.GONE) {
            m_useControl_second.secod = -1;
            m_useControl_second.taochDowdUp = false;
        } else
            m_useControl_second.secod = m_useControl_second.maxSecond;

        if (layoutTopControl != null)
            layoutTopControl.setVisibility(flag);
        if (layoutPanelControls != null)
            layoutPanelControls.setVisibility(flag);
        if (tvCurrentTime != null)
            tvCurrentTime.setVisibility(flag);
        if (volumeSeekBar != null)
            volumeSeekBar.setVisibility(flag);
    }

    /**
     * Stops and drops the timer before finish(). Clearing isPutHomeButton makes onStop take the
     * full stop path unless a call is active.
     */
    public void AppClose() {
        LogManager.WriteText("AudioPlayer AppClose() called...");
        timeControl.stopTimeTimer();
        isPutHomeButton = false;
        timeControl = null;
        finish();
    }

    /**
     * Registered on audioRender in initComponents. With checkState -1 the wrapper is stopped under
     * its lock. With checkState 4, set by checkingVideoStateAndPlay before a deliberate stop, the
     * state becomes -5 and nothing is posted; this ends that method's wait loop. Otherwise message
     * 4 asks UpdatePlay to decide what comes next.
     */
    @Override
    public void SetPlayingInfo(FilterState state, int streamType) {
        LogManager.WriteText("CALL SetPlayINfo");
        if (m_useControl_second.checkState == -1)
            synchronized (pfplayer.wrapper) {
                LogManager.WriteText("Before Stop");
                pfplayer.getWrapperObj().WrapperStop();
                LogManager.WriteText("After Stop");
            }

        synchronized (m_useControl_second) {
            if (m_useControl_second.checkState == 4) {
                m_useControl_second.checkState = -5;
                return;
            }
        }

        if (handler != null) {
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * A tap on any info row closes the dialog and detaches its adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isMediaInfoShowing) {
            controlView.setAdapter(null);
            optionDialog.setVisibility(View.GONE);
            isMediaInfoShowing = false;
        }

    }

    /**
     * left limits the attempts; VideoPlayingChange passes the list size. With items A, B, C moving
     * forward from a failing A: CheckMoviePosition picks B with left 2. If B fails, it picks C
     * with left 1. If C also fails, left is no longer above 1 and the result is false. A negative
     * engine index returns false at once.
     */
    private boolean needToSkeep(int left) {
        boolean isPlayable = false;
        if (mediaState.getStateForPlayerEngine() >= 0) {
            // Environment parameters, including the app's lib directory, are set again before each
            // open.
            pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0, "/data/data/" + getPackageName() + "/lib/");
            if (pfplayer.getWrapperObj().WrapperSetFilePath(m_activeItem.fullPath, mediaState.getStateForPlayerEngine(), 0, 0, 0) > 0) {
                isPlayable = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL) >= 0;
            }

            // When the chosen file cannot be opened or reports a negative status, the code steps
            // again in the last direction and retries recursively. It stops once
            // CheckMoviePosition returns false at a list end with looping off, or once every item
            // of the list has been tried.
            if (!isPlayable) {
                if (left > 1 && CheckMoviePosition(checkPlayMovieNextOrBack))
                    isPlayable = needToSkeep(left - 1);
            }
        }
        return isPlayable;
    }

    /**
     * Switches playback to the chosen item, or closes the screen when needToSkeep finds nothing
     * playable. It drops the cached DLNA cover, resets the skip direction to forward, destroys the
     * renderer and releases audio focus. It then resets the seek bar and enables seeking only when
     * codec tag query 4 returns 1 in value[0], before play() and the title update run.
     */
    void VideoPlayingChange() {
        LogManager.WriteText("Begin VideoPlayingChange");
        // With loop-one (2) the current item is kept. With shuffle on, the item is re-read from
        // shuffleIndexes at musicShuffleOnOrOff. With shuffle off, the empty branch keeps the item
        // CheckMoviePosition already chose.
        if (musicLooping != 2) {
            if (musicShuffleOnOrOff == -1) {
            } else {
                LogManager.WriteText("Before Music  m_MusicShuffleOnOrOff " + musicShuffleOnOrOff);
                m_activeItem = mediaItemsInfo.get(shuffleIndexes.get(musicShuffleOnOrOff).Index);
                LogManager.WriteText("After Music  m_MusicShuffleOnOrOff ");
                cursorDirection.currentMovieIndex = shuffleIndexes.get(musicShuffleOnOrOff).Index;
            }

        }

        if (!needToSkeep(mediaItemsInfo.size()))
            AppClose();
        else {
            if (currentBitmap != null)
                currentBitmap.recycle();
            currentBitmap = null;
            // Later skips from needToSkeep move forward unless the Back button sets the direction
            // to 0 again.
            checkPlayMovieNextOrBack = 1;
            try {
                audioRender.destroy();
                audioManager.abandonAudioFocus(audioFocusListener);
            } catch (Exception ex) {
                LogManager.WriteText(ex.toString());
            }

            isPlaying = false;
            seekBar.setProgress(0);
            // Positions reported by the wrapper are divided by 1,000,000 to get seconds, matching
            // the seek handler.
            m_changeTime.unitsPerSecond = 1000000;
            int[] value = new int[2];
            pfplayer.getWrapperObj().WrapperGetCodecTagParams(4, value);
            if (value[0] == 1) {
                seekBar.setEnabled(true);
            } else
                seekBar.setEnabled(false);
            play();
            UpdateTextFileName();
            LogManager.WriteText("End VideoPlayCheck");
        }
    }

    /**
     * Written on a worker thread by UpdateTextFileName and read on the main thread when message 10
     * arrives.
     */
    String fileTitle;

    /**
     * Builds the display name plus a 1-based position, for example index 2 of 5 gives "Song
     * (3/5)". The field is set to an empty string first, so an exception leaves a blank title
     * rather than the previous one.
     */
    public void UpdateTextFileName() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fileTitle = "";
                    fileTitle = m_activeItem.displayName + "   (" + (cursorDirection.currentMovieIndex + 1) + "/"
                            + mediaItemsInfo.size() + ")";
                } catch (Exception e) {

                }
                handler.sendEmptyMessage(10);

            }
        });
        th.start();
    }

    /**
     * Runs on the main thread for message 4. checkState 1, set by Stop, onStop or reaching the end
     * in PlayMovieNextOrBack, closes the screen. Otherwise the next track is chosen in this order:
     * a switch in progress plays the chosen item; loop-one or a single looped or shuffled item
     * replays; shuffle or loop-all advances; the last item without looping closes; anything else
     * advances. With 3 items and looping off, index 2 closes and index 1 advances.
     */
    void UpdatePlay() {
        if (m_useControl_second.checkState == 1)
            AppClose();
        else {
            m_useControl_second.checkState = -1;
            synchronized (m_changeTime) {
                isPlaying = false;
            }
            if (isMusicPlaying) {
                if (handler != null) {
                    VideoPlayingChange();
                }
                isMusicPlaying = false;
                m_useControl_second.checkState = -1;
                synchronized (m_changeTime) {
                    isPlaying = false;
                }
            } else if (musicLooping == 2 || (mediaItemsInfo.size() == 1 && (musicShuffleOnOrOff != -1 || musicLooping == 1))) {
                LogManager.WriteText("Before Music  Looping ");
                VideoPlayingChange();
                LogManager.WriteText("After Music  Looping ");
            } else if (musicShuffleOnOrOff != -1) {
                PlayMovieNextOrBack(1);
            } else if (musicLooping == 1) {
                PlayMovieNextOrBack(1);
            } else if (cursorDirection.currentMovieIndex >= mediaItemsInfo.size() - 1) {
                AppClose();
            } else {
                PlayMovieNextOrBack(1);
            }
        }
    }

    /**
     * Default jacket bitmap, decoded once, reused for every track without art and recycled in
     * onDestroy.
     */
    Bitmap logoAudio = null;

    /**
     * Called from worker threads after focus gain and from play(). It scales the cover to the
     * surface height, falling back to the width when too wide. With an 800x480 surface and a
     * 500x500 cover, the width is 480 and dst spans x 160 to 640 at full height. With a 480x800
     * surface, the width 800 is too wide, so dst becomes (20, 160, 460, 640). Any exception or
     * out-of-memory error is swallowed.
     */
    @SuppressLint("NewApi")
    void DrawIconFunction() {
        try {
            int surfaceHeight = viewForDrawing.getHeight();
            int surfaceWidth = viewForDrawing.getWidth();
            Bitmap cover = m_activeItem.bmp;
            // Art lookup order: the item's own bitmap, then for a DLNA file the cached or
            // freshly read embedded tag image, then the shared default jacket. The default jacket
            // is decoded once.
            if (cover == null) {
                if (mediaState.getStateMedia() == MediaState.DLNA_AUDIO) {
                    if (currentBitmap != null) {
                        cover = currentBitmap;
                    } else {
                        // The tag read fills static buffers on ProDVD_FileSearch; fields[3] is
                        // taken as the length of the image bytes in buffer, and a value of 0 means
                        // no embedded picture.
                        if (pfplayer.getWrapperObj().WrapperGetAudioTagInfo(m_activeItem.fullPath, ProDVD_FileSearch.infos,
                                ProDVD_FileSearch.fields, ProDVD_FileSearch.buffer, 1) >= 0) {
                            try {
                                if (ProDVD_FileSearch.fields[3] > 0) {
                                    cover = currentBitmap = BitmapFactory.decodeByteArray(ProDVD_FileSearch.buffer, 0, ProDVD_FileSearch.fields[3], ProDVD_FileSearch.Image_opts);
                                }
                            } catch (java.lang.OutOfMemoryError e) {
                                System.gc();
                                LogManager.WriteText("--------------dddERRRORR ");
                            } catch (Exception e) {
                                LogManager.WriteText("--------------dddERRRORR ");
                            }
                        }
                    }

                }
                if (cover == null) {
                    if (logoAudio == null)
                        logoAudio = BitmapFactory.decodeResource(this.getResources(),
                                res.GetDrawable(getBaseContext(), "defult_album_jacket"));
                    cover = logoAudio;
                }
            }

            Rect dst, src;
            Canvas canvas;
            canvas = viewForDrawing.getHolder().lockCanvas();
            if (canvas != null) {
                int targetWidth = (cover.getWidth() * surfaceHeight) / cover.getHeight();
                if (surfaceWidth < targetWidth) {
                    targetWidth = surfaceWidth;
                    int targetHeight = (cover.getHeight() * surfaceWidth) / cover.getWidth();
                    dst = new Rect(20, (surfaceHeight - targetHeight) / 2, targetWidth - 20, (surfaceHeight - targetHeight) / 2
                            + targetHeight);
                } else {
                    dst = new Rect((surfaceWidth - targetWidth) / 2, 0, (surfaceWidth - targetWidth) / 2 + targetWidth,
                            surfaceHeight);
                }
                src = new Rect(0, 0, cover.getWidth(), cover.getHeight());
                // PorterDuff CLEAR ignores the colour and makes the whole surface transparent
                // before the cover is drawn.
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(cover, src, dst, null);
                viewForDrawing.getHolder().unlockCanvasAndPost(canvas);
            }

            canvas = null;
        } catch (java.lang.OutOfMemoryError oe) {
        } catch (Exception e) {

        }
    }

    /**
     * Sizes the surface to the window and sets the info-dialog margins to 20% and 10%, e.g. 160,
     * 48, 160, 48 on an 800x480 window. The volume bar is made 47% of the window height, about 225
     * px there. The bar's maximum is set to the stream maximum, and a muted stream is raised to
     * half, e.g. 7 of 15, so playback is audible.
     */
    @SuppressLint("NewApi")
    void SetStyleFOfControls() {
        windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        windowHeight = getWindowManager().getDefaultDisplay().getHeight();

        ((RelativeLayout.LayoutParams) viewForDrawing.getLayoutParams()).height = windowHeight;
        ((RelativeLayout.LayoutParams) viewForDrawing.getLayoutParams()).width = windowWidth;
        ((RelativeLayout.LayoutParams) viewForDrawing.getLayoutParams()).setMargins(0, 0, 0, 0);

        ((RelativeLayout.LayoutParams) optionDialog.getLayoutParams()).setMargins((int) (windowWidth * 0.2),
                (int) (windowHeight * 0.1), (int) (windowWidth * 0.2), (int) (windowHeight * 0.1));

        layoutTopControl.getBackground().setAlpha(150);

        m_changeTime.unitsPerSecond = 1000000;
        layoutPanelControls.getBackground().setAlpha(150);

        volumeSeekBar = (VerticalSeekBar) findViewById(res.GetId(getBaseContext(), "ProDVD_AudioSeekBar"));
        RelativeLayout.LayoutParams m_lp_audioseek = (RelativeLayout.LayoutParams) volumeSeekBar
                .getLayoutParams();
        m_lp_audioseek.height = (int) (windowHeight * 0.47f);
        m_lp_audioseek.rightMargin = 20;
        volumeSeekBar.setLayoutParams(m_lp_audioseek);
        volumeView = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iVolumeControl"));
        volumeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeSeekBar.setVisibility(View.VISIBLE);
                if (m_useControl_second != null)
                    m_useControl_second.secod = m_useControl_second.maxSecond;
                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),
                        res.GetAnimId(getBaseContext(), "clicked_anim")));
                // Mute toggle: the icon's tag keeps the last non-zero level. Clicking at 0
                // restores it; otherwise the current level is saved and the bar goes to 0.
                if (volumeSeekBar.getProgress() == 0) {
                    volumeSeekBar.setProgress(Integer.parseInt(volumeView.getTag().toString()));
                } else {
                    volumeView.setTag(volumeSeekBar.getProgress());
                    volumeSeekBar.setProgress(0);
                }
            }
        });
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolumeValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            LogManager.WriteText("Audio Max Value is == " + maxVolumeValue);
            volumeSeekBar.setMax(maxVolumeValue);
            if (volume == 0) {

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolumeValue / 2, 0);
                volume = maxVolumeValue / 2;
            }

            volumeSeekBar.setProgress(volume);
            volumeView.setTag(volume);
        } catch (Exception ex) {
            LogManager.WriteText("can not Give Audio Service. " + ex.toString());
        }

        // Dragging holds the hide countdown through isTouch. Every change writes the stream volume
        // with no flags, so no system volume panel appears, and switches the icon to mute at 0.
        volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                synchronized (m_useControl_second) {
                    m_useControl_second.isTouch = false;
                }
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                synchronized (m_useControl_second) {
                    m_useControl_second.isTouch = true;
                }
            }

            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                if (m_useControl_second != null)
                    m_useControl_second.secod = m_useControl_second.maxSecond;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

                if (progress == 0)
                    volumeView.setImageResource(res.GetDrawable(getBaseContext(), "btn_volume_mute"));
                else
                    volumeView.setImageResource(res.GetDrawable(getBaseContext(), "btn_volume"));

            }
        });

        // Controls start visible with taochDowdUp true, so the first short tap on the surface
        // hides them.
        CloseFunctionallyControlls(View.VISIBLE);
        m_useControl_second.taochDowdUp = true;
        layoutPanelControls.setOnClickListener(this);
        layoutTopControl.setOnClickListener(this);

    }

    UpdateTimeControl timeControl;
    int windowHeight, windowWidth;
    /**
     * Holds the position array, unitsPerSecond and the isClickTouch seek-drag flag; its monitor
     * also guards writes to isPlaying.
     */
    ChangeTime m_changeTime = null;
    AudioRenderer audioRender;
    Panel viewForDrawing;
    ImageView  imgPlayPause, imgBack, imgNext, imgMusicShuffle, imgMusicLoop;
    RelativeLayout layoutTopControl;
    LinearLayout layoutPanelControls;
    TextView tvCurrentTime, tvSrtSubtitleControl;
    SeekBar seekBar;
    VerticalSeekBar volumeSeekBar;
    ImageView  volumeView;
    CursorProperty cursorDirection = null;
    AudioManager audioManager;
    /**
     * Holds the hide countdown (secod, maxSecond), the touch flags and checkState, which the stop
     * and track-switch paths read; its monitor guards those fields.
     */
    syncclass m_useControl_second = null;
    /**
     * -1 means shuffle off; any other value is the current position in shuffleIndexes.
     */
    int musicShuffleOnOrOff = -1;
    /**
     * Cycled by the loop button: 0 off, 1 uses the loop-all icon, 2 the loop-one-item icon.
     */
    int musicLooping = 0;
    /**
     * Last skip direction, 1 forward and 0 back, reused by needToSkeep when a file fails to open.
     */
    int checkPlayMovieNextOrBack = 1;
    List<ShuffleItem> shuffleIndexes = null;
    RelativeLayout optionDialog = null;
    ListView controlView;

    /**
     * Binds the views, picks the active item and opens it in the wrapper. Any open or status error
     * ends in AppClose, and only success goes on to wire the touch handling, configure the
     * surface, register the end callback, style the controls and start play(). With a negative
     * engine index nothing is opened and playback does not start.
     */
    @SuppressLint("NewApi")
    void initComponents() {
        LogManager.WriteText("Begin initComponents");
        isPlaying = false;
        isMusicPlaying = false;
        cursorDirection = new CursorProperty();
        m_useControl_second = new syncclass();
        m_changeTime = new ChangeTime();
        imgPlayPause = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iPlayAndPause"));
        imgBack = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iBack"));
        imgNext = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iNext"));
        ImageView m_stop = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iStop"));
        tvCurrentTime = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_tCurrentTime"));
        ImageView m_MovieInfo = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iMovieInfo"));
        layoutPanelControls = (LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_panel_control"));
        layoutTopControl = (RelativeLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_topcontrol"));
        imgMusicShuffle = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_musicShuffle"));
        imgMusicLoop = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_music_loop"));
        imgMusicShuffle.setOnClickListener(this);
        imgMusicLoop.setOnClickListener(this);

        m_MovieInfo.setOnClickListener(this);
        isPlaying = false;
        // The cursor starts at the index passed in the intent. If the static list is missing or
        // too short, a single item is built from the "m_path" extra, named after the text
        // following its last '/'; a missing list becomes the list of that one item.
        cursorDirection.currentMovieIndex = this.getIntent().getIntExtra("m_ActiveIndex", 0);
        if (mediaItemsInfo != null && mediaItemsInfo.size() > cursorDirection.currentMovieIndex)
            m_activeItem = mediaItemsInfo.get(cursorDirection.currentMovieIndex);
        if (m_activeItem == null) {
            m_activeItem = new MediaItemsOptions();
            m_activeItem.fullPath = this.getIntent().getStringExtra("m_path");
            m_activeItem.displayName = m_activeItem.fullPath.substring(m_activeItem.fullPath.lastIndexOf('/') + 1);
        }
        if (mediaItemsInfo == null)
            mediaItemsInfo = Collections.singletonList(m_activeItem);

        audioRender = new AudioRenderer();
        viewForDrawing = (Panel) findViewById(res.GetId(getBaseContext(), "ProDVD_surfaceVIew"));
        imgPlayPause.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        m_stop.setOnClickListener(this);
        optionDialog = (RelativeLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_OptionDialog"));
        controlView = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_listitems"));
        optionDialog.setVisibility(View.GONE);
        isMediaInfoShowing = false;
        controlView.setOnItemClickListener(this);
        viewForDrawing.setKeepScreenOn(false);
        seekBar = (SeekBar) findViewById(res.GetId(getBaseContext(), "ProDVD_SeekBar"));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                synchronized (m_changeTime) {
                    m_changeTime.isClickTouch = false;
                }
                synchronized (m_useControl_second) {
                    m_useControl_second.isTouch = false;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                synchronized (m_changeTime) {
                    m_changeTime.isClickTouch = true;
                }
                synchronized (m_useControl_second) {
                    m_useControl_second.isTouch = true;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (m_changeTime.isClickTouch) {
                        double currentSeconds = m_changeTime.m_CurrentPositionInfo[0];
                        currentSeconds = (currentSeconds * progress) / 100;
                        pfplayer.getWrapperObj().WrapperSeekPosition((long) currentSeconds);
                        currentSeconds = (currentSeconds) / 1000000;
                        tvCurrentTime.setText(LogManager.TimeString((int) currentSeconds));
                    }
                } catch (Exception e) {

                }
            }

        });
        seekBar.setMax(100);
        // A path starting with "//" loses one slash, e.g. "//sdcard/a.mp3" becomes
        // "/sdcard/a.mp3".
        if (m_activeItem.fullPath.startsWith("//")) {
            m_activeItem.fullPath = m_activeItem.fullPath.substring(1);
        }
        LogManager.WriteText("Call to pfplayer");
        int m_Index = mediaState.getStateForPlayerEngine();
        if (m_Index >= 0) {
            LogManager.WriteText("Begin WrapperSetFilePath");
            pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0, "/data/data/" + getPackageName() + "/lib/");
            LogManager.WriteText("End WrapperSetFilePath");
            int errorCore = pfplayer.getWrapperObj().WrapperSetFilePath(m_activeItem.fullPath, m_Index, 0, 0, 0);
            currentBitmap = null;
            LogManager.WriteText("End WrapperSetFilePath");
            if (errorCore < 0) {
                // Only -13 and -14 show a message; other negative codes close the screen silently.
                if (errorCore == -13) {
                    Toast.makeText(this, LocalLanguage.getValue("id_12", "Unsupported media type. Cannot play."), 1000).show();
                } else
                    if (errorCore == -14) {
                        Toast.makeText(this, LocalLanguage.getValue("id_13", "File is not available. Cannot play."), 1000).show();
                    }
                AppClose();
            } else {

                LogManager.WriteText("Before GetPlaybackStatus ");
                int m_movieStatus = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL);
                LogManager.WriteText("After GetPlaybackStatus value is : " + m_movieStatus);
                if (m_movieStatus == -13) {
                    Toast.makeText(this, LocalLanguage.getValue("id_12", "Unsupported media type. Cannot play."), 1000)
                            .show();
                }
                // Every negative status closes the screen; -13 also showed the unsupported-type
                // message above.
                if (m_movieStatus < 0 ) {
                    AppClose();
                } else {

                    int[] value = new int[2];
                    pfplayer.getWrapperObj().WrapperGetCodecTagParams(4, value);
                    if (value[0] == 1) {
                        seekBar.setEnabled(true);
                    } else
                        seekBar.setEnabled(false);

                    // Touch-down records the start point. If the controls are hidden, it shows
                    // them and clears taochDowdUp so the matching release does not hide them
                    // again; otherwise it restarts the countdown. Returning false lets the
                    // surface's click listener run too.
                    OnTouchListener toachEvent = new OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    if (cursorDirection != null) {
                                        cursorDirection.lastToachX = event.getX();
                                        cursorDirection.audioValumeY = cursorDirection.lastToachY = event.getY();
                                        if (layoutTopControl != null && layoutTopControl.getVisibility() != View.VISIBLE) {
                                            CloseFunctionallyControlls(View.VISIBLE);
                                            m_useControl_second.taochDowdUp = false;
                                        } else {
                                            m_useControl_second.secod = m_useControl_second.maxSecond;
                                        }

                                        synchronized (m_useControl_second) {
                                            m_useControl_second.isTouch = true;
                                        }
                                    }
                                }
                                break;
                                case MotionEvent.ACTION_MOVE: {
                                    // vertical drag changes the volume
                                    if (cursorDirection != null) {
                                        // Steps are k = max * h * 2 / windowHeight. With max 15, a
                                        // 480 px window and a 32 px drag, k = 2. A drag over 80%
                                        // of the height jumps a full range. The reference point
                                        // moves only after a non-zero step, so small moves add up.
                                        int h = (int) Math.abs(event.getY() - cursorDirection.audioValumeY);
                                        int k = (volumeSeekBar.getMax() * h * 2) / windowHeight;
                                        if (h > windowHeight * 0.8) {
                                            k = volumeSeekBar.getMax();
                                        }
                                        if (volumeSeekBar.getVisibility() == View.GONE)
                                            volumeSeekBar.setVisibility(View.VISIBLE);

                                        if (cursorDirection.audioValumeY > event.getY()) {
                                            if (volumeSeekBar.getProgress() < volumeSeekBar.getMax())
                                                volumeSeekBar.incrementProgressBy(k);
                                        } else {
                                            if (volumeSeekBar.getProgress() > 0)
                                                volumeSeekBar.incrementProgressBy(-k);
                                        }
                                        if (k != 0)
                                            cursorDirection.audioValumeY = event.getY();
                                    }

                                }
                                break;
                                case MotionEvent.ACTION_UP: {
                                    // Release and cancel are handled the same way.
                                    checkTouchEvent(event);
                                }
                                break;
                                case MotionEvent.ACTION_CANCEL: {
                                    checkTouchEvent(event);
                                }

                            }
                            return false;
                        }
                    };
                    viewForDrawing.setOnTouchListener(toachEvent);
                    viewForDrawing.setOnClickListener(this);
                    viewForDrawing.setTag("Surface");
                    tvSrtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(),
                            "ProDVD_srtSubtitleControl"));
                    tvSrtSubtitleControl.setVisibility(View.VISIBLE);
                    tvSrtSubtitleControl.setText("");
                    viewForDrawing.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
                    viewForDrawing.getHolder().setFormat(PixelFormat.RGB_565);
                    viewForDrawing.setZOrderOnTop(false);
                    audioRender.setOnPlayingEndDecectListener(this);
                    SetStyleFOfControls();
                    play();
                    UpdateTextFileName();
                    LogManager.WriteText("End initComponents\n");
                }
            }
        }

    }

    /**
     * On release, an open info dialog is closed. Otherwise a move over 10% of the window along its
     * main axis counts as a drag and is ignored, e.g. 100 px across an 800 px window. A horizontal
     * move during a track switch is also ignored. A short tap flips taochDowdUp and hides the
     * controls when it was set.
     */
    void checkTouchEvent(MotionEvent event) {
        LogManager.WriteText("Begin checkTouchEvent --");
        {
            if (cursorDirection != null) {
                cursorDirection.currentToachX = event.getX();
                cursorDirection.currentToachY = event.getY();
                m_useControl_second.isTouch = false;
                if (optionDialog != null && optionDialog.getVisibility() == View.VISIBLE) {
                    optionDialog.setVisibility(View.GONE);

                    isMediaInfoShowing = false;
                } else {
                    int wLength = (int) Math.abs(cursorDirection.currentToachX - cursorDirection.lastToachX);
                    int hLength = (int) Math.abs(cursorDirection.currentToachY - cursorDirection.lastToachY);
                    // only a short tap toggles the controls
                    if (wLength > hLength) {
                        if (isMusicPlaying)
                            return;
                        LogManager.WriteText("start Checking  old Path= " + m_activeItem.fullPath);
                        if (wLength > windowWidth * 0.1) {
                            return;
                        }
                    } else if (hLength > windowHeight * 0.1)
                        return;

                    synchronized (m_useControl_second) {
                        if (m_useControl_second.taochDowdUp) {
                            m_useControl_second.taochDowdUp = false;
                            CloseFunctionallyControlls(View.GONE);
                        } else
                            m_useControl_second.taochDowdUp = true;
                    }
                }
            }
        }
    }

    /**
     * Only one switch runs at a time. checkState is set to 4 before stopping, so SetPlayingInfo
     * changes it to -5 instead of posting message 4. The loop polls every 100 ms on the calling
     * thread until that happens or isPlaying is already false. The state is then reset to -1 and
     * VideoPlayingChange opens the new item.
     */
    void checkingVideoStateAndPlay() {
        LogManager.WriteText("Start Player\n");
        if (!isMusicPlaying) {
            isMusicPlaying = true;
            synchronized (pfplayer.wrapper) {
                m_useControl_second.checkState = 4;

                LogManager.WriteText("Before Stop 1");
                pfplayer.getWrapperObj().WrapperStop();
                LogManager.WriteText("After Stop 2");
            }

            while (isPlaying && m_useControl_second.checkState == 4) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {

                }
            }

            isPlaying = false;
            m_useControl_second.checkState = -1;
            VideoPlayingChange();
            isMusicPlaying = false;
        }
    }

    /**
     * Moves one step and updates m_activeItem and the cursor index. It returns false only at a
     * list end with shuffle and looping off. Shuffle always wraps: with 4 items, next from
     * position 3 gives 0 and back from 0 gives 3. With looping, back from index 0 sets the size
     * then decrements to the last item, and forward from the last sets -1 then increments to 0.
     */
    private boolean CheckMoviePosition(int NextOrBack) {
        if (musicShuffleOnOrOff != -1) {
            if (NextOrBack == 1) {
                // if the shuffle is open , go to the next audio
                musicShuffleOnOrOff = (++musicShuffleOnOrOff) % mediaItemsInfo.size();
            } else {
                // if the shuffle is open , go to the previous audio
                if (musicShuffleOnOrOff <= 0)
                    musicShuffleOnOrOff = mediaItemsInfo.size();
                musicShuffleOnOrOff--;
            }
            // if the shuffle is open
            m_activeItem = mediaItemsInfo.get(shuffleIndexes.get(musicShuffleOnOrOff).Index);
            cursorDirection.currentMovieIndex = shuffleIndexes.get(musicShuffleOnOrOff).Index;
        } else {
            if (NextOrBack == 0) {
                if (cursorDirection.currentMovieIndex <= 0) {
                    if (musicLooping == 0)
                        return false;
                    else
                        cursorDirection.currentMovieIndex = mediaItemsInfo.size();
                }
                synchronized (cursorDirection) {
                    cursorDirection.currentMovieIndex--;
                }

                m_activeItem = mediaItemsInfo.get(cursorDirection.currentMovieIndex);
            } else {
                // check the position
                if (cursorDirection.currentMovieIndex == mediaItemsInfo.size() - 1) {
                    if (musicLooping == 0)
                        return false;
                    else {
                        cursorDirection.currentMovieIndex = -1;
                    }
                }
                LogManager.WriteText("test 1");
                // movie index add
                synchronized (cursorDirection) {
                    cursorDirection.currentMovieIndex++;
                }

                m_activeItem = mediaItemsInfo.get(cursorDirection.currentMovieIndex);
            }
        }
        return true;
    }

    /**
     * Does nothing during a switch or for lists of one item. At a list end without looping, it
     * sets checkState 1 and stops the wrapper. A paused player closes at once; a playing one
     * closes when the stop callback reaches UpdatePlay.
     */
    @SuppressLint("NewApi")
    void PlayMovieNextOrBack(int NextOrBack) {
        if (!isMusicPlaying) {
            LogManager.WriteText("start Checking  old Path= " + m_activeItem.fullPath);
            if (mediaItemsInfo != null && mediaItemsInfo.size() > 1) {
                checkPlayMovieNextOrBack = NextOrBack;
                if (!CheckMoviePosition(NextOrBack)) {
                    synchronized (m_useControl_second) {
                        m_useControl_second.checkState = 1;
                    }
                    LogManager.WriteText("Before wrapperStop\n");
                    pfplayer.getWrapperObj().WrapperStop();
                    LogManager.WriteText("After wrapperStop\n");
                    if (!isPlaying)
                        AppClose();
                } else {
                    checkingVideoStateAndPlay();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void play() {
        LogManager.WriteText("Begin Play Funtion");
        // Playback goes ahead even when focus is denied; the result is only logged.
        int requestResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LogManager.WriteText("AUDIO FOCUS REQUEST GRANTED");
        } else {
            LogManager.WriteText("AUDIO FOCUS REQUEST DENIED");
        }
        // isPlaying is set before the wrapper starts. An exception from WrapperPlay is logged, and
        // the renderer and timer start regardless.
        isPlaying = true;

        imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_pause")));
        try {
            LogManager.WriteText("Before wrapperPlay\n");
            pfplayer.getWrapperObj().WrapperPlay();
            LogManager.WriteText("After wrapperPlay\n");
        } catch (Exception e) {
            LogManager.WriteText(e.toString());
        }
        // The assertions throw if AppClose or onStop already dropped the renderer or timer.
        Assert.assertNotNull("audioRender NULL", audioRender);
        audioRender.start();
        LogManager.WriteText("Playing");
        Assert.assertNotNull("timeControl NULL", timeControl);
        timeControl.startTimeTimer();

        // Before the first focus gain the surface may not exist yet, so the first cover is drawn
        // by onWindowFocusChanged instead.
        if (isFirstDraw) {
            Thread th = new Thread() {
                public void run() {
                    DrawIconFunction();
                }
            };
            th.start();
        }
        LogManager.WriteText("End Play Funtion");

    }

    /**
     * The icon changes first, then the wrapper and renderer pause; audio focus is kept so play()
     * can resume directly.
     */
    @SuppressLint("NewApi")
    private void pause() {
        imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_play")));

        isPlaying = false;
        LogManager.WriteText("Before wrapperPause\n");
        pfplayer.getWrapperObj().WrapperPause();
        LogManager.WriteText("After wrapperPause\n");
        LogManager.WriteText("Paused");

        audioRender.pause();
    }

    /**
     * Shared by the play button, headset and media keys, the call listener and message 20.
     */
    @SuppressLint("NewApi")
    private void play_pause() {
        LogManager.WriteText("play_pause started...");
        if (!isPlaying) {
            play();
        } else {
            pause();
        }
    }

    /**
     * Dispatches on the view's resource entry name; taps on the two control panels return at once
     * so they only absorb clicks.
     */
    @Override
    public void onClick(View v) {
        String m_idName = getResources().getResourceEntryName(v.getId());
        if (m_idName.equals("ProDVD_topcontrol") || m_idName.equals("ProDVD_panel_control"))
            return;

        // The surface view, tagged "Surface" with the same literal in initComponents, gets no
        // click animation or countdown reset.
        if (v.getTag() != "Surface") {
            v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),
                    res.GetAnimId(getBaseContext(), "clicked_anim")));
            m_useControl_second.secod = m_useControl_second.maxSecond;
        }
        if (m_idName.equals("ProDVD_iMovieInfo")) {
            if (optionDialog != null) {

                if (optionDialog.getVisibility() != View.VISIBLE) {
                    String[] m_Name = new String[2];
                    int[] m_streamCount = new int[4];
                    int[] m_ActiveIndex = new int[4];
                    long[] m_fileSize = new long[1];
                    int[] info = new int[4];

                    // WrapperGetMediaInfo fills the format name, stream counts, active indexes and
                    // file size; m_streamCount[1] is read as the audio stream count.
                    pfplayer.getWrapperObj().WrapperGetMediaInfo(m_Name, m_streamCount, m_ActiveIndex, m_fileSize);
                    ArrayList<String> m_MediaInfo = new ArrayList<String>();
                    TextView m_commment = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_topComment"));
                    m_commment.setTextColor(Color.YELLOW);
                    m_commment.setText(LocalLanguage.getValue("id_34", "Media Info"));
                    m_commment.setVisibility(View.VISIBLE);
                    m_MediaInfo.add(LocalLanguage.getValue("id_35", "File Path") + ":           "
                            + (mediaState.getStateMedia() == MediaState.DLNA_AUDIO ? m_activeItem.displayName : m_activeItem.fullPath));

                    m_MediaInfo.add(LocalLanguage.getValue("id_36", "Format") + ":              " + m_Name[0]);
                    // File size in MB
                    int mb = (int) (m_fileSize[0] / (1024 * 1024));
                    String m_fSize = "";
                    if (mb > 0)
                        m_fSize = mb + "MB ";
                    m_MediaInfo.add(LocalLanguage.getValue("id_37", "File size") + ":            " + m_fSize);

                    m_MediaInfo.add(LocalLanguage.getValue("id_38", "File duration")
                            + ":    "
                            + LogManager.TimeString((int) ((m_changeTime.m_CurrentPositionInfo[0]) / m_changeTime.unitsPerSecond))
                            + " sec");

                    // This screen adds no video header, so VideoIndex stays -1. AudioIndex is the
                    // row of the "Audio" header, 4 after the four fixed rows, and both are passed
                    // to setUpdateFonts.
                    int VideoIndex = -1;
                    int AudioIndex = -1;
                    if (m_streamCount[1] > 0) {
                        AudioIndex = m_MediaInfo.size();
                        m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio"));
                    }

                    // Stops at the first stream whose codec query fails; a numbered sub-header
                    // appears only with more than one audio stream.
                    for (int k = 0; k < m_streamCount[1]; k++) {
                        if (pfplayer.getWrapperObj().WrapperGetCodecInfo(pfplayer.StreamMediaType.AUDIO, k, info,
                                m_Name) >= 0) {
                            if (m_streamCount[1] > 1)
                                m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio") + "[" + (k + 1) + "]");
                            m_MediaInfo.add(LocalLanguage.getValue("id_40", "Codec") + ":              " + m_Name[0]);
                            m_MediaInfo.add(LocalLanguage.getValue("id_45", "Channel") + ":           " + info[0]);
                            m_MediaInfo.add(LocalLanguage.getValue("id_46", "Sample rate") + ":     " + info[1]);
                        } else
                            break;
                    }
                    String[] items = new String[m_MediaInfo.size()];
                    for (int k = 0; k < m_MediaInfo.size(); k++)
                        items[k] = m_MediaInfo.get(k);
                    // populate the controlview with the entries
                    controlView.setAdapter(new TextAdapter(this, items, null));
                    ((TextAdapter) controlView.getAdapter()).SetAlpha(50);
                    optionDialog.setVisibility(View.VISIBLE);
                    LogManager.WriteText("VideoIndex = " + VideoIndex + "   Audio Index = " + AudioIndex);
                    int[] m_indexs = new int[2];
                    m_indexs[0] = VideoIndex;
                    m_indexs[1] = AudioIndex;
                    ((TextAdapter) controlView.getAdapter()).setUpdateFonts(m_indexs);
                    isMediaInfoShowing = true;
                } else {
                    optionDialog.setVisibility(View.GONE);
                    isMediaInfoShowing = false;
                }
            }
        } else if (m_idName.equals("ProDVD_iStop")) {
            // checkState 1 makes the coming stop callback close the screen through UpdatePlay; a
            // paused player closes right away.
            synchronized (m_useControl_second) {
                m_useControl_second.checkState = 1;
            }
            LogManager.WriteText("Before wrapperStop\n");
            pfplayer.getWrapperObj().WrapperStop();
            LogManager.WriteText("After wrapperStop\n");
            LogManager.WriteText("Stoppped");
            LogManager.WriteText("m_isPlaying = " + isPlaying);
            if (!isPlaying)
                AppClose();
        } else if (m_idName.equals("ProDVD_iPlayAndPause")) {
            play_pause();
        } else if (m_idName.equals("ProDVD_iBack")) {
            PlayMovieNextOrBack(0);
        } else if (m_idName.equals("ProDVD_iNext")) {
            PlayMovieNextOrBack(1);
        } else if (m_idName.equals("ProDVD_musicShuffle")) {
            // Builds a fresh random order of indexes 0 to n-1 and starts at position 0 while the
            // current track keeps playing. With n = 3 and an order of [2, 0, 1], the next track is
            // item 0. Turning shuffle off empties the list.
            if (musicShuffleOnOrOff == -1) {
                imgMusicShuffle.setImageResource(res.GetDrawable(getBaseContext(), "btn_shuffle_enabled"));
                musicShuffleOnOrOff = 0;
                shuffleIndexes.clear();
                for (int k = 0; k < mediaItemsInfo.size(); k++) {
                    ShuffleItem item = new ShuffleItem();
                    item.Index = k;
                    shuffleIndexes.add(item);
                }
                Collections.shuffle(shuffleIndexes);
            } else {
                shuffleIndexes.clear();
                imgMusicShuffle.setImageResource(res.GetDrawable(getBaseContext(), "btn_shuffle_disabled"));
                musicShuffleOnOrOff = -1;
            }
        } else if (m_idName.equals("ProDVD_music_loop")) {

            // Cycles 0, 1, 2 and back to 0, showing the matching icon each time.
            if (musicLooping == 0) {
                musicLooping = 1;
                imgMusicLoop.setImageResource(res.GetDrawable(getBaseContext(), "btn_loop_all"));
            } else if (musicLooping == 1) {
                imgMusicLoop.setImageResource(res.GetDrawable(getBaseContext(), "btn_loop_one_item"));
                musicLooping = 2;
            } else {
                imgMusicLoop.setImageResource(res.GetDrawable(getBaseContext(), "btn_loop_disabled"));
                musicLooping = 0;
            }
        } else if (m_idName.equals("ProDVD_surfaceVIew")) {

        }
    }
}
