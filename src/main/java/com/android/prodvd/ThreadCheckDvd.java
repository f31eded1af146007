package com.android.prodvd;

import android.os.Handler;

/**
 * This class is responsible for DVD regions checking
 *
 */
class ThreadCheckDvd extends Thread {
	
	/**
	 * Receives the status messages of the check
	 */
	private Handler handle;
	
	/**
	 * True if the server is taken from the given UUID instead of waiting for a selection
	 */
	private boolean changeSelectedServer;
	private String dvdPath;
	private int[] regionChangeInfo;
	private int[] discregionsinfo;
	private int[] deviceregioninfo;
	private String SelectedServerName;
	private String serverUUID;
	public void setSelectedServerName(String sName,String _serverUUID){
		SelectedServerName = sName;	//Server Name
		serverUUID = _serverUUID;
	}
	/**
	 * A false _changeSelectedServer makes run() wait for a server selection; true makes it use the
	 * UUID from setSelectedServerName.
	 */
	public ThreadCheckDvd(Handler _handle, boolean _changeSelectedServer) {
		super();
		handle = _handle;
		changeSelectedServer = _changeSelectedServer;
		// regionChangeInfo holds two entries, the first the region changes left; the two region
		// arrays hold nine entries each. The region check fills all three.
		regionChangeInfo = new int[2];
		discregionsinfo = new int[9];
		deviceregioninfo = new int[9];
	}
	
	public String getDvdPath() {
		return dvdPath;
	}

	/**
	 * Returns an entry of the disc's region info: the region that a region change sets the drive
	 * to, as both callers pass it to WrapperDVDChangeRegionCode.
	 */
	public int getDiscRegion(int i) {

		return discregionsinfo[i];
	}
	
	/**
	 * Returns an entry of the region change info; entry 0 is the number of region changes left
	 * @param i index of the entry
	 * @return the entry value
	 */
	public int getRegionChangeInfo(int i) {
		return regionChangeInfo[i];
	}
	
	@Override
	protected void finalize() throws Throwable {
		regionChangeInfo = null;
		discregionsinfo = null;
		deviceregioninfo = null;
		handle = null;
		dvdPath = null;
		super.finalize();
	}
	
	@Override
	public void run() {
		boolean bIsHave = false;
		String [] str = new String[2];
		// The loop below runs while the count is above 1, so it polls at most 14 times, about 14
		// seconds.
		int CheckingTime = 15;
		if (!changeSelectedServer) {
			pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(5, str, DlnaServer.getDlnaConnectionType());
			// Poll once a second until a server is selected or time runs out; an interrupt (the
			// drive check closed) ends the check.
			while (CheckingTime > 1) {
				CheckingTime--;
				try{Thread.sleep(1000);}catch(InterruptedException e){return;}
				if (1 == pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(1, str, DlnaServer.getDlnaConnectionType())) {
					dvdPath = "/" + str[0] + "/";
					bIsHave = true;
					break;
				}
				// Message 70 is sent after each poll that finds no server.
				handle.sendEmptyMessage(70);
				LogManager.WriteText("------------After While + " + CheckingTime);
			}
		} else {
			// The UUID must be set through setSelectedServerName before start(), or a null UUID is
			// passed here.
			str[0] = this.serverUUID;
			if (pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(7, str, DlnaServer.getDlnaConnectionType()) > 0) {
				dvdPath = "/" + str[0] + "/";
				bIsHave = true;
			}
		}				
		LogManager.WriteText("------------After While + " + bIsHave);
		if (bIsHave == false) {
			try {
			// Seconds 1
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handle.sendEmptyMessage(61);
		} else {
			
			// Message 71 reports that a server was found by polling; it is not sent when the
			// server came from a UUID.
			if (changeSelectedServer == false) {
				handle.sendEmptyMessage(71);
			}	

			int errorCore = pfplayer.getWrapperObj().WrapperDVDInit(dvdPath, 1);
			LogManager.WriteText("TEST 1     }}" + errorCore);
			if (errorCore < 0) {
				handle.sendEmptyMessage(61);
				return;
			}
			LogManager.WriteText("TEST 2");
			errorCore = pfplayer.getWrapperObj().WrapperDVDCheckRegionCode(regionChangeInfo, discregionsinfo, deviceregioninfo);
			// -123 has its own message, 66, and skips the other result checks.
			if (errorCore == -123) {
			    handle.sendEmptyMessage(66);
			} else {
				LogManager.WriteText("TEST 3 " + errorCore);
				if (errorCore < 0) {
					if (pfplayer.getWrapperObj().WrapperIsMediaCorrupted() == 1) {
						handle.sendEmptyMessage(101);
					} else {
					    handle.sendEmptyMessage(61);
					}
				} else if (errorCore == 0 && regionChangeInfo[0]==0){
				    handle.sendEmptyMessage(64);
				} else if (errorCore == 0){
				    handle.sendEmptyMessage(63);
				} else {
				    handle.sendEmptyMessage(60);
				}
			}
		}
	}
}
