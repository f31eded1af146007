/*
 * Holds one media item's tags, display name, paths, thumbnail bitmap, duration and list flags.
 * isCreated marks that a duration has been set, and isFull reports it.
 */
package com.android.prodvd;

import android.graphics.Bitmap;

public class MediaItemsOptions {
	
       public String albumName="";
	   public String artist="";
	   public String genre="";
	   Bitmap  bmp=null;
	   String fullPath="";
	   String imagePath="";
	   public  String displayName="";
	   long duration;
	   public boolean  isCreated=false;
	   public  boolean isLooping=false;
	   public  boolean isChecked=false;
	   
	   public MediaItemsOptions(){
		   init();
	   }
	   /**
	    * Both arguments are ignored, so this behaves like the no-argument constructor.
	    */
	   public MediaItemsOptions(String _album,String _Ar){
	    
		   init();
	   }
	   @Override
		protected void finalize() throws Throwable {
		    albumName=null;
		    artist=null;
		    genre=null;
		    // The thumbnail is recycled when the item is finalized, so a bitmap passed to setImage
		    // must not be drawn elsewhere after that.
		    if(bmp!=null) bmp.recycle();
		    bmp=null;
		    fullPath=null;
		    imagePath=null;
		    displayName=null;
		    super.finalize();
		}

     private void  init(){
        isCreated=false;
        bmp=null;
     }
	  public  void setImage(Bitmap bmp){
		   this.bmp=bmp;
	   }
	  public  void setFullPath(String FullPath)
	  {
		  this.fullPath=FullPath;
	  }
	  public  void setDisplayName(String DisplayName){
		  this.displayName=DisplayName;
	  }
	  public  void setDuration(long Duration)
	  {
	    this.duration=Duration;
	    // Setting a duration, even zero, is what makes isFull return true.
	    isCreated=true;
	  }
	  public  long getDuration(){
		   
		  return duration;
	  }
	  public boolean  isFull(){
		  return isCreated;
	  }

}
