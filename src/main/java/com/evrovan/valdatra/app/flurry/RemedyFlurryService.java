/*
 * Sends the queued analytics events one at a time, oldest first, on a background thread. Each
 * start command logs the queue size and starts a new EventDrainThread only if none is alive, so
 * repeated starts do not run two drains at once. The service cannot be bound.
 */
package com.evrovan.valdatra.app.flurry;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.flurry.android.FlurryEventRecordStatus;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class RemedyFlurryService extends Service {
	private EventDrainThread drainThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getFlurryService().logDebug("RemedyFlurryService_onStartCommand()");
		int size = getFlurryService().getEventCount();
		getFlurryService().logDebug("flurry_table size :" + size);
		if(drainThread == null || !drainThread.isAlive()){
			drainThread = new EventDrainThread();
			drainThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private FlurryReporter2 getFlurryService(){
		return ServiceLocator.getInstance().get(FlurryReporter2.class);
	}
	
	/**
	 * Each pass reads the oldest row, waits 300 ms, then sends it by title type. A failed send
	 * stops the loop and leaves the row for the next start; otherwise the row is deleted, and the
	 * loop stops once the table is empty. Enter and leave rows become timed-event calls named by
	 * their source param.
	 */
	class EventDrainThread extends Thread{
		public void run(){
			while (true) {
				FlurryReporter2 reporter = getFlurryService();
				FlurryEvent curEvent = reporter.getOldestEvent();	//读到一条undelivered的event
				if(curEvent == null){
					return;
				}
				try {
					Thread.sleep(300);
				} catch (Exception e) {
				}
				FlurryEventRecordStatus stat = null;
				if(FlurryReporter2.ACTION_ENTER.equals(curEvent.title)){
					stat = reporter.logEnterEvent(curEvent.params.get(FlurryReporter2.KEY_SOURCE));
				}else if(FlurryReporter2.ACTION_LEAVE.equals(curEvent.title)){
					stat = reporter.logLeaveEvent(curEvent.params.get(FlurryReporter2.KEY_SOURCE));
				}else{
					stat = getFlurryService().logEvent(curEvent.title, curEvent.params);
				}
				if(stat == FlurryEventRecordStatus.kFlurryEventFailed){
					return;		
				}else{
					reporter.deleteEvent(curEvent);		//如果delivered了，就将其删除
				}
				if(getFlurryService().getEventCount() == 0){
					return;
				}		
			}
		}
	}

}
