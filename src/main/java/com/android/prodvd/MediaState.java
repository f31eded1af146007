/*
 * Holds one media-source code and maps it to an engine index: local audio or video gives 0, local
 * DVD gives 1, DLNA audio or video gives 2, and DLNA DVD gives 3.
 */
package com.android.prodvd;

public class MediaState {

	static final int LOCAL_AUDIO=0;
	static final int LOCAL_VIDEO=1;
	static final int LOCAL_DVD=2;
		 	
    static final int  DLNA_AUDIO=3;
    static final int  DLNA_VIDEO=4;
    static final int  DLNA_DVD=5;
    
    private int stateMedia;
    public int getStateMedia() {
		return stateMedia;
	}
	public void setStateMedia(int stateMedia) {
		this.stateMedia = stateMedia;
	}
	int getStateForPlayerEngine(){
        // Any value outside the six constants leaves -1, since setStateMedia accepts any int.
        int engineIndex=-1;	 
    	if (stateMedia == LOCAL_AUDIO ||stateMedia == LOCAL_VIDEO) engineIndex = 0; else
		  if (stateMedia == DLNA_AUDIO || stateMedia == DLNA_VIDEO) engineIndex = 2; else
		    if( stateMedia == LOCAL_DVD) engineIndex = 1; else
		      if( stateMedia == DLNA_DVD) engineIndex = 3;  
  
    	LogManager.WriteText("Index---"+engineIndex);
    	return engineIndex;
	}
	 
	
}
