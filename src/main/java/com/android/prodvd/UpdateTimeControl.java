/*
 * Calls the registered UpdateTimeListener once a second on a Timer thread while started; starting
 * twice keeps the one timer, and stopping or Destroy cancels it so it can be started anew.
 */
package com.android.prodvd;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateTimeControl {

	private UpdateTimeListener lis;
	private Timer showTime;
	
	public void setUpdateTimeListener(UpdateTimeListener l)
	{
		lis = l;
	}
	
	class updateTime extends TimerTask
	{

		@Override
		public void run() {
			if (lis != null)
				lis.UpdateTime();
		}

	}
	
	void startTimeTimer()
	{
		if (showTime == null)
		{
			showTime = new Timer();
			// The first call fires at once.
			showTime.schedule(new updateTime(), 0, 1000);
		}
	}
	
	void stopTimeTimer()
	{
		if (showTime != null)
		{
			showTime.cancel();
			showTime.purge();
			showTime = null;
		}
	}	
		
	@Override
	protected void finalize() throws Throwable {	
		stopTimeTimer();
		lis = null;		
		super.finalize();
	}	

	protected void Destroy() {
		stopTimeTimer();
		lis = null;	
	}
	
}
