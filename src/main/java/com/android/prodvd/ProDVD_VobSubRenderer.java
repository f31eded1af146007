/*
 * Renders bitmap subtitles from a pair of .idx and .sub files onto a panel, timed by the playback
 * clock. SetVobFilePath opens the subtitle through the wrapper and sets the state to 0. InitVobSub
 * then sizes the panel and allocates the shared bitmap, and start launches a worker thread that
 * executes run(). The worker and the calling threads share a SubtitleShowTimeControl, locking on
 * it to hand over the remaining display time, the showing flag and an exit code copied from
 * mState. Pause, SeekTo and Stop only write that exit code; the worker reads it while waiting for
 * the next picture, and Stop joins the worker before Destroy frees the native subtitle and the
 * bitmap.
 */
package com.android.prodvd;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

public class ProDVD_VobSubRenderer implements Runnable{
	
	/**
	 * Chooses the clock: when true, run reads the position from player, otherwise from the
	 * wrapper's current position info.
	 */
	public static boolean isHardware = false;
	public static MediaPlayer player = null;
	/**
	 * Lock object shared with the worker; LeftClick, RightClick and Reset also change timeOffset
	 * under it.
	 */
	public SubtitleShowTimeControl m_subtitleObj = new SubtitleShowTimeControl();
	
	Panel m_PgView = null;
	// -1 none, 0 initialized, 1 running, 2 paused, 4 seeking
	private int mState = -1;
	/**
	 * Static, so one bitmap is shared by every renderer; InitVobSub recycles any previous one
	 * before allocating a new one.
	 */
	static Bitmap m_pg_bmp = null;
	private int timeOffset = 0;
	/**
	 * Single-element arrays that the wrapper fills with the fetched picture's presentation time
	 * and display time.
	 */
	private static long[] pts = new long[1];
	private static int[] displaytime = new int[1];
	private boolean DisableSubtitle = false;
	/**
	 * Horizontal offset of the bitmap inside the panel, set only by InitVobSub.
	 */
	private float leftPosition;
	/**
	 * Until the user drags the picture, CheckTopPosition keeps it 10 pixels above the panel
	 * bottom; after the first drag, only changePosition moves it.
	 */
	private volatile float topPosition; 
	private boolean isSelectedForChange;
	private boolean isTopPositionChange;
	/**
	 * run compares the current thread with this field, so a worker that is no longer referenced
	 * here leaves its outer loop at the next check.
	 */
	volatile Thread m_VobSubThead;
	/**
	 * The wrapper fills this with the last picture's rectangle; checkCordinats reads index 0 as
	 * the x offset, 2 as the width and 3 as the height.
	 */
	int[] pictureRect = new int[4];
    
	public ProDVD_VobSubRenderer() {
		mState = -1;	
	}

	public boolean isExists(){
		// False before SetVobFilePath succeeds, after Stop sets -1, and for state 3; true for
		// every other non-negative state.
		return (mState < 0 || mState == 3) ? false : true;
	}
	
	public void LeftClick(){
		LogManager.WriteText("Begin Left CLick");
		// Ignored until a subtitle has been opened; each click moves the lookup time 500 ms
		// earlier.
		if (mState >= 0) {
			synchronized (m_subtitleObj) {
			  timeOffset -= 500;
			}
			LogManager.WriteText("End Left CLick");
		}			
	}
	
	public void RightClick(){
		LogManager.WriteText("Begin Right CLick");
		if (mState >= 0) {
			synchronized (m_subtitleObj) {
			  timeOffset += 500;
			}
			LogManager.WriteText("End Right CLick");
		}		
	}
	
	public void Reset(){
		LogManager.WriteText("Begin Reset CLick");
		if (mState >= 0) {
			synchronized (m_subtitleObj) {
			  timeOffset = 0;
			}
			LogManager.WriteText("End Reset CLick");
		}		
	}
	
	/**
	 * Opens FilePath plus .idx and .sub through the wrapper at seekposition; only a non-negative
	 * result moves the state to 0, and a failure leaves mState unchanged.
	 */
	public void SetVobFilePath(String FilePath, long seekposition, int isdlna) {
		// Each newly opened file starts with subtitles enabled.
		DisableSubtitle = false;
		LogManager.WriteText("----------------Init " + FilePath);
		int err = pfplayer.getWrapperObj().WrapperCreateVobSubtitle(FilePath
				+ ".idx", FilePath + ".sub", seekposition, isdlna);
		if (err >= 0) {
			mState = 0;
			LogManager.WriteText("----------------Init " + mState);
		} else {
			LogManager.WriteText("----------------Fields " + err);
		}
	}

	/**
	 * Must follow a successful SetVobFilePath: it asks the wrapper for the subtitle resolution,
	 * sizes the panel to it and allocates the bitmap the worker draws into.
	 */
	public void InitVobSub(Panel pl) {
		LogManager.WriteText("Begin InitVobSub----------");
		if (mState >= 0) {
			m_PgView = pl;
			int info[] = new int[2];
			pfplayer.getWrapperObj().WrapperGetVobSubtitleResalution(info);
			m_PgView.setSize(info[0], info[1]);
			if(m_PgView.getVisibility() != android.view.View.VISIBLE)
				m_PgView.setVisibility(android.view.View.VISIBLE);
			if (m_pg_bmp != null) {
				m_pg_bmp.recycle();
				m_pg_bmp = null;
			}
			m_pg_bmp = Bitmap.createBitmap(info[0], info[1],
					Bitmap.Config.ARGB_8888);
			// Example: a panel 800 wide and a bitmap 720 wide give (800 - 720) / 2 = 40.
			leftPosition = ((m_PgView.getWidth() - info[0]) / 2.0f);
		}
	}
	
    /**
     * Hit test for a touch. It returns true only when subtitles are enabled and the point lies
     * inside the last picture's rectangle as drawn. The result is also stored in
     * isSelectedForChange.
     */
    public boolean checkCordinats(float x, float y)  {
    	if(!DisableSubtitle) {
    	  isSelectedForChange  = false;
    	  // Example: with leftPosition 40, pictureRect[0] 100 and width 200, any x from 140 to 340
    	  // is inside.
    	  float k = x - leftPosition - pictureRect[0];
    	  if(k < 0 || k > pictureRect[2]) 
    		  return false;
    	  k = y - topPosition;
    	  if(k < 0 || k > pictureRect[3])
    		  return false;
    	  isSelectedForChange  = true;
    	  return true;
    	}
    	return false;
    }
    
    /**
     * Runs after each new picture. Example: a 480-high panel and a 60-high picture give 480 - 60 -
     * 10 = 410.
     */
    private void CheckTopPosition() {
    	if(!isTopPositionChange) {
    	  topPosition = m_PgView.getHeight() - pictureRect[3] - 10;
    	}
    }
    
    /**
     * Moves the picture during a drag and redraws it. A result at or below 5 snaps to 0 without a
     * redraw. A move that would bring the bottom within 5 pixels of the panel bottom is undone.
     * Every accepted move marks the position as user-set, so CheckTopPosition stops overriding it.
     */
    public void changePosition(float elapsedPosition)  {
    	topPosition += elapsedPosition;
    	if(topPosition <= 5){
    		topPosition = 0;
    	} else  {
    		if(topPosition + pictureRect[3] > m_PgView.getHeight() - 5) {
    			topPosition -= elapsedPosition;
    		} else {
    			if(!isTopPositionChange) isTopPositionChange = true;
    			if(!DisableSubtitle) {
				  try {
				    m_PgView.drawVobSub(m_pg_bmp, true, topPosition, leftPosition);
				  } catch(Exception ex) {
					  ex.printStackTrace();
				  }
    			}
    		}
    	}
    }
    
    public int getTopPosition() {
    	return (int)topPosition;
    }
    
    public boolean isSelectedForChange() {
    	return isSelectedForChange;
    }
    
    public void setSelectedForChange(boolean b) {
    	isSelectedForChange = b;
    }
	
	/**
	 * Does nothing before initialization or while already running. Otherwise it publishes running
	 * as the exit code and starts a new worker; replacing m_VobSubThead makes any older worker
	 * that is still looping leave at its next outer check.
	 */
	public void start() {
		synchronized (this.m_subtitleObj) {
			if (mState < 0 || mState == 1)
				return;
			mState = 1;
			m_subtitleObj.setNeedExit(mState);
		}

		LogManager.WriteText("SubVobTitle Begin Run");

		if (m_VobSubThead != null) {
			m_VobSubThead = null;
		}
		m_VobSubThead = new Thread(this);
		m_VobSubThead.start();

		LogManager.WriteText("SubVobTitle End Run");
	}
	
	/**
	 * Worker loop: waits for the panel surface, then repeats these steps: count down the current
	 * picture's display time, read the playback position, fetch the picture for position plus
	 * timeOffset, wait for its presentation time while watching the exit code, then draw it. It
	 * returns on pause or stop. A wrapper result of 0 ends the loop after one more draw.
	 */
	public void run() {
		LogManager.WriteText("SubVobTitle Thread start");
		m_subtitleObj.setShowing(true);
		// exist is true only in the thread that start created; in any other thread the waiting
		// loops are skipped.
		boolean exist = (Thread.currentThread() == m_VobSubThead);

		// Polls every 150 ms until the panel's surface is valid, because drawing needs it.
		while (exist && !m_PgView.getHolder().getSurface().isValid()) {
			LogManager.WriteText("--------------SubVobTitle---------");

			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				LogManager.WriteText("SubVobTitle Exeption Thread");
			}
		}

		LogManager.WriteText("SubVobTitle center Thread start");

		// Redraws with the show flag false when Pause, SeekTo or Stop has already cleared showing.
		if (!m_subtitleObj.isShowing()) {
			try {					 
				m_PgView.drawVobSub(m_pg_bmp, false, topPosition, leftPosition);
			} catch (Exception ex) {
				LogManager.WriteText("SubVobTitle Subtitle thread Exception " + ex.toString());
			}
		}
		long position;
		int n = 1;
		while (n > 0 && Thread.currentThread() == m_VobSubThead) {
			try {
				// count down the display time of the current picture
				while (exist) {
					synchronized (m_subtitleObj) {
						// Ends once fewer than 100 ms would remain or another thread has cleared
						// showing; SeekTo's -1 ends it at once.
						if (m_subtitleObj.getDisplayTime() - 100 < 0 || !m_subtitleObj.isShowing()) {
							break;
						}
					}
					try {
						Thread.sleep(100);
					} catch (Exception ex) {

					}
					synchronized (m_subtitleObj) {
						m_subtitleObj.setDisplayTime(m_subtitleObj.getDisplayTime() - 100);
					}
				}

				// Example: 250 ms counts down to 150, then 50, and stops there; 50 is under 100,
				// so the picture is redrawn with the show flag false.
				if (m_subtitleObj.getDisplayTime() < 100) {
					m_PgView.drawVobSub(m_pg_bmp, false, topPosition,
							leftPosition);
				}
				if(!isHardware)  {
				  pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(ProDVD_SmartMobileMoviePlayer.m_changeTime.m_CurrentPositionInfo);
				  // The wrapper's position value is divided by 1000, while the MediaPlayer branch
				  // uses getCurrentPosition in milliseconds as it is.
				  position = ProDVD_SmartMobileMoviePlayer.m_changeTime.m_CurrentPositionInfo[1] / 1000;
				}else{
			      position = player.getCurrentPosition();
				}
				LogManager.WriteText("----------_Before -------");

				// timeOffset is the user's offset from LeftClick/RightClick, in steps of 500,
				// added to the playback time.
				n = pfplayer.getWrapperObj().WrapperGetVobSubtitlePicture(timeOffset + position, m_pg_bmp, pts,
						displaytime, pictureRect);
				CheckTopPosition();
				LogManager.WriteText("----------_AFTER " + n);
				// Example: pts 10000, position 9400 and offset 0 give 600, so the loop sleeps four
				// times for 150 ms each (450, 300, 150, 0) and then stops.
				long waitTime = pts[0] - position - timeOffset;
				do {
					synchronized (m_subtitleObj) {
						// Exit code 2 (Pause) or -1 (Stop) ends the thread. Code 4 (SeekTo) waits
						// 300 ms, zeroes the display time and stops waiting, so the seek is
						// handled below.
						if (m_subtitleObj.getNeedExit() == 2
								|| m_subtitleObj.getNeedExit() == -1) {
							LogManager.WriteText(" test 0,1");
							return;
						} else if (m_subtitleObj.getNeedExit() == 4) {
							try {
								Thread.sleep(300);
							} catch (Exception ex) {

							}
							displaytime[0] = 0;
							LogManager.WriteText(" test 0.11");
							break;
						}
					}
					if (waitTime > 100) {
						try {
							Thread.sleep(150);
							waitTime -= 150;
						} catch (Exception ex) {

						}
					} else
						break;
				} while (exist);
				LogManager.WriteText(" test 1");

				// After a negative result the worker waits 300 ms and retries. n is reset to 1 and
				// the display time is set to 20 ms, so the next pass clears the panel without a
				// countdown.
				if (n < 0) {
					try {
						Thread.sleep(300);
						n = 1;
						m_subtitleObj.setDisplayTime(20);
						m_subtitleObj.setShowing(true);
					} catch (Exception ex) {

					}
					LogManager.WriteText("subtitle Thread break " + n + "<br/>");
					continue;
				}
				LogManager.WriteText(" test 2");
				// After a seek the fetched picture is not drawn. The exit code goes back to
				// running, and the zeroed display time makes the next pass fetch for the new
				// position.
				if (m_subtitleObj.getNeedExit() == 4) {
					m_subtitleObj.setNeedExit(1);
				} else {
					LogManager.WriteText("Before  Drawing Display Time " + displaytime[0]
									+ " Current Time "
									+ LogManager.TimeString((int) (position / 1000))
									+ "PTS TIME "
									+ LogManager.TimeString((int) (pts[0] / 1000)));
					if (m_pg_bmp == null)
						return;
					if (!DisableSubtitle) {
						m_PgView.drawVobSub(m_pg_bmp, true, topPosition,
								leftPosition);
					}
					LogManager.WriteText("After  Drawing");
				}
				// The next pass counts down from the display time the wrapper returned.
				synchronized (m_subtitleObj) {
					m_subtitleObj.setDisplayTime(displaytime[0]);
					m_subtitleObj.setShowing(true);
				}
				LogManager.WriteText(" test 3");

			} catch (Exception e) {
				LogManager.WriteText("Exeption Thread");
				break;
			}
		}
		LogManager.WriteText("subtitle Thread end<br/>");
	}
	
	/**
	 * Does nothing before initialization or when already paused. It publishes exit code 2 so the
	 * worker returns, and it clears showing with a 2 ms display time so any countdown ends.
	 */
	public void Pause() {
		LogManager.WriteText("Begin Pause");
		synchronized (this) {
			if (mState < 0 || mState == 2)
				return;
			mState = 2;
		}
		synchronized (m_subtitleObj) {
			m_subtitleObj.setNeedExit(mState);
			m_subtitleObj.setShowing(false);
			m_subtitleObj.setDisplayTime(2);
		}
		LogManager.WriteText("End  Pause");
	}
	
	/**
	 * Publishes exit code 4 for the worker but leaves mState at running. A display time of -1 and
	 * a cleared showing flag cut the current countdown short. Always returns 1.
	 */
	public int SeekTo() {
		if (mState < 0)
			return 1;
		synchronized (m_subtitleObj) {
			m_subtitleObj.setShowing(false);
			m_subtitleObj.setDisplayTime(-1);
			mState = 4;
			m_subtitleObj.setNeedExit(mState);
			mState = 1;
		}
		return 1;
	}

	/**
	 * Stores the flag and redraws the current bitmap to match it, ignoring drawing errors. The
	 * flag also gates drawing in run and changePosition, and hit tests in checkCordinats.
	 */
	public void setDisableSubtitle(boolean disable) {
		if (mState < 0)
			return;
		synchronized (m_PgView) {
		  DisableSubtitle = disable;
		}
		try {
			if (!disable)
				m_PgView.drawbmp(m_pg_bmp, true);
			else
				m_PgView.drawbmp(m_pg_bmp, false);
		} catch (Exception ex) {
		}
	}
	
	public void Stop() {
		// Read before the state changes, so the join waits for the worker that was running.
		Thread running = m_VobSubThead;
		synchronized (m_subtitleObj) {
			mState = -1;
			m_subtitleObj.setNeedExit(mState);		
			m_subtitleObj.setShowing(false);
		}	
	    // Frees the native subtitle and the bitmap once the thread, told to exit, has ended.
	    try {
	    	if (running != null)
	    		running.join();
	    } catch (InterruptedException e) {
	    }
	    Destroy();
	}

	/**
	 * Closes the native subtitle, drops the thread reference and recycles the shared static
	 * bitmap, logging any exception. Stop calls it after the worker has ended.
	 */
	public void Destroy() {
			try {
				pfplayer.getWrapperObj().WrapperCloseVobSubtitle();
				if (m_VobSubThead != null)
					m_VobSubThead = null;
				if (m_pg_bmp != null) {
					m_pg_bmp.recycle();
					m_pg_bmp = null;
				}
			} catch (Exception ex) {
				LogManager.WriteText(ex.toString());
			}
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		pictureRect = null;
	}

}
