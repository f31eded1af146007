package com.android.prodvd;

interface  OnUpdateFileManagerLitsener {
	
	   /**
	    * Both callbacks receive a type: the file search passes 0, for its local files; the explorers
	    * pass UpdateFileManager 1 themselves to show the server's files.
	    */
	   public   void  SearchFileManagerFinish(int type);
	
        public  void   UpdateFileManager(int type);

}
