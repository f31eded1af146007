/*
 * Plain holder for the state a subtitle worker shares with its controller: the remaining display
 * time in milliseconds, whether a picture is showing, and an exit code. It does no locking; the
 * renderers lock on the instance around their updates.
 */
package com.android.prodvd;

public class SubtitleShowTimeControl {
  	  private int displayTime = 0;
  	  private boolean isShowing = false;
  	  private int needExit = 0;
  	  
  	  public int getDisplayTime() {
  		 return displayTime;
  	  }
  	  
  	  public void setDisplayTime(int m_displayTime) {
  		  this.displayTime = m_displayTime;
  	  }
  	  
  	  public boolean isShowing() {
  		  return isShowing;
  	  }
  	  
  	  public void setShowing(boolean _isShowing) {
  		 isShowing = _isShowing;
  	  }
  	  
  	  public int getNeedExit() {
  		  return needExit;
  	  }
  	  
  	  public void setNeedExit(int m_needExit) {
  		  needExit = m_needExit;
  	  }
    }
