package com.android.prodvd;

interface  OnUpdateFileManagerLitsener {
	
	   /**
	    * Both callbacks receive a length from the file manager.
	    */
	   public   void  SearchFileManagerFinish(int length);
	
        public  void   UpdateFileManager(int length);

}
