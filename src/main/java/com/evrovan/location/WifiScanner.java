/*
 * Watches Wi-Fi scans, estimates how the device is moving from how long access points stay
 * visible, and reports to one listener. scanTimer calls requestScan, which either starts a system
 * scan or replays cached results, and the broadcast receiver reads fresh results and hands them to
 * WifiPool.onScanResults. The pool throttles them and posts a ScanResultTask on the handler, which
 * updates per-AP sighting times and turns their average lifetime into a move state. It also
 * schedules pool cleaning and notifies the listener when enough APs are new. Listener callbacks
 * are posted on the handler and gated by flag bits 1 (Wi-Fi state) and 2 (scan results and move
 * state).
 */
package com.evrovan.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;

import com.evrovan.location.HandlerUtils.DelayedTask;
import com.evrovan.net.mac.MacAddress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WifiScanner {
	
	private final Context context;
	private final Handler handler;
	private final WifiManager wifiManager;
	public final WifiPool pool;
	
	private ScanListener listener = null;
	/**
	 * Bit 1 enables onWifiStateChanged, bit 2 enables onScanResults and onMoveStateChanged.
	 */
	private int listenerFlags = 0;
	// 1 = DWELL, 2 = WALK, 3 = DRIVE
	private int moveState = 3;
	
	/**
	 * Wall-clock time of the last accepted scan broadcast; -1 makes the first requestScan always
	 * start a real scan.
	 */
	private long lastScanTime = -1;
	private List<MacAddress> lastScanResults = null;
	private long moveStartTime = -1;
	
	private boolean periodicScanEnabled = true; //周期扫描
	/**
	 * Minimum gap in ms between accepted scan broadcasts; onMoveStateChanged resets it for each
	 * move state.
	 */
	private int scanIgnoreInterval = 5000;
	private int poolMaxAge = 8;
	private int scanPeriod = 20000;
	
	//定位间隔限制
	private int scanIntervalLimit = 120000;

	private final DelayedTask listenerTimer;
	private final DelayedTask scanTimer;
	private final DelayedTask intervalUpdateTimer;

	public WifiScanner(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.wifiManager = getWifiManager(context);
		this.pool = new WifiPool();

		// Fires onScanDue only if notifyScanResults has not cancelled it within the requestScan
		// timeout.
		this.listenerTimer = new DelayedTask(this.handler, new Runnable() {public void run(){
			try{
				if(listener != null){
					listener.onScanDue();
				}
			} catch(Exception e){}
		}});

		this.scanTimer = new DelayedTask(this.handler, new Runnable(){public void run(){
			try{
				requestScan(5000);
			} catch(Exception e){}
		}});

		// Sets the scan interval limit from the local hour, then re-arms itself for the next whole
		// hour.
		this.intervalUpdateTimer = new DelayedTask(this.handler, new Runnable(){public void run(){
			try{
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				switch(hour){
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5: scanIntervalLimit = 1800000; break;
					case 6:
					case 7:
					case 21:
					case 22:
					case 23: scanIntervalLimit = 600000; break;
					default: scanIntervalLimit = 120000; break;
				}
				// Example: if the epoch time modulo one hour is 1500000 ms, the next update runs
				// after 2100000 ms (35 minutes).
				long interval = 3600000 - System.currentTimeMillis() % 3600000;
				intervalUpdateTimer.schedule(interval);
			} catch (Exception e){}
		}});
	}

	private final WifiManager getWifiManager(Context context){
		WifiManager wifiManager = null;
		try{
			wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {}
		return wifiManager;
	}

	/**
	 * The first periodic scan comes one scanPeriod after start, while the interval limit is set at
	 * once with a zero delay.
	 */
	public void start() {
		try{
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			context.registerReceiver(wifiReceiver, filter);
			scanTimer.schedule(1l * scanPeriod);
			intervalUpdateTimer.schedule(0);
			pool.init();
		} catch (Exception e) {}
    }

	public void stop() {
		try{
			context.unregisterReceiver(wifiReceiver);
			pool.cancelClean();
			scanTimer.cancel();
			intervalUpdateTimer.cancel();
		} catch(Exception e){}
	}

	/**
	 * Re-arming listenerTimer before the scan means onScanDue fires once timeout ms pass without a
	 * result notification.
	 */
	public void requestScan(long timeout) {
		if(wifiManager != null){
			listenerTimer.schedule(timeout);
			if(System.currentTimeMillis() - lastScanTime > 2000){
				wifiManager.startScan();
			} else {
				// Results from the last 2 s are replayed through the pool, and isScanDue skips
				// them if that timestamp was already processed.
				pool.onScanResults(lastScanTime, lastScanResults);
			}
		}
    }
	
	public MacAddress getConnectedAp(){
		MacAddress mac = null;
		try{
			if(wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if(wifiInfo != null){
					mac = MacAddress.create(wifiInfo.getBSSID(), wifiInfo.getRssi(), true);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return mac;
	}

	private List<MacAddress> readScanResults() {
		List<MacAddress> macs = new ArrayList<MacAddress>();
		List<ScanResult> scans = wifiManager == null ? null : wifiManager.getScanResults();
		if (scans != null) {
			for (ScanResult scanResult : scans) {
				MacAddress mac = MacAddress.create(scanResult.BSSID, scanResult.level, false);
				if(mac != null) {
					macs.add(mac);
				}
			}
		}
		return macs;
	}


	public void setListener(ScanListener listener, int flags) {
		this.listener = listener;
		this.listenerFlags= flags;
	}

	public void removeListener() {
		this.listener = null;
		this.listenerFlags = 0;
	}
	
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	try {
	        	final String action = intent.getAction();
	        	if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
	        		onWifiStateChanged();
	        	}else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
	        		long time = System.currentTimeMillis();
	        		// The window is the smaller of the two values: with defaults, min(120000,
	        		// 5000) = 5000, so broadcasts within 5 s of the last accepted one are dropped.
	        		if(time - lastScanTime < Math.min(scanIntervalLimit, scanIgnoreInterval)){
	        			LocationReporter.log2("wifi scan ignore");
	        			return;
	        		}
	        		lastScanTime = time;
	        		lastScanResults = readScanResults();
					pool.onScanResults(lastScanTime, lastScanResults);
	        	}
        	} catch (Exception e){e.printStackTrace();}
        }
    };
    
    private void onWifiStateChanged() {
		final ScanListener listener = this.listener;
		if (listener != null && (listenerFlags & 1) == 1) {
			handler.post(new Runnable(){public void run(){
				try{
					listener.onWifiStateChanged();
				} catch(Exception e){}
			}});
		}
	}
	
	/**
	 * The fields are read into locals before posting, so the listener gets one consistent
	 * timestamp and list even if a newer scan lands first.
	 */
	private void notifyScanResults() {
		final ScanListener listener = this.listener;
		final List<MacAddress> results = this.lastScanResults;
		final long timestamp = this.lastScanTime;
		// A result counts as the answer to requestScan, so the pending onScanDue is dropped even
		// when no listener is registered.
		listenerTimer.cancel();
		if (listener != null && (listenerFlags & 2) == 2 && results != null) {
			handler.post(new Runnable(){public void run(){
				try{
					LocationReporter.log2("update scan result, " + results.size() + " wifi");
					listener.onScanResults(timestamp, results);
				} catch(Exception e){}
			}});
		}
    }
	
	private void onMoveStateChanged(int state) {
		
		//静止状态反馈连续变化的interval
		if(state == moveState) {
			// While dwelling, the ignore window grows with dwell time: under 5 minutes it stays
			// 15000, and at 7 minutes it becomes 15000 + 10000 * 7 = 85000 ms.
			if(state == 1){
				int minutes = (int)((System.currentTimeMillis() - moveStartTime) / 60000);
				if(minutes < 5) minutes = 0;
				int interval = 15000 + 10000 * minutes;
				if(scanIgnoreInterval != interval){
					this.scanIgnoreInterval = interval; 
					LocationReporter.log2("update ignore interval: " + scanIgnoreInterval);
				}
			}
			return;
		}
		
		LocationReporter.log2("update move state: " + state);
		moveState = state;
		
		//状态变化
		switch(moveState){
			// Dwell and walk stop periodic scanning; only drive (3) re-arms scanTimer.
			case 1: 
				periodicScanEnabled = false;
				scanTimer.cancel();
				scanIgnoreInterval = 15000;
                moveStartTime = System.currentTimeMillis();
				break;
			case 2: 
				periodicScanEnabled = false;
				scanTimer.cancel();
				scanIgnoreInterval = 10000;
				break;
			case 3:
				periodicScanEnabled = true;
				scanTimer.schedule(1l * scanPeriod);
				scanIgnoreInterval = 5000;
				break;
			default:
				break;
		}
		
		// The listener hears only real transitions, since an unchanged state returns early above.
		final ScanListener listener = this.listener;
		if (listener != null && (listenerFlags & 2) == 2) {
			final int mv = moveState;
			handler.post(new Runnable(){public void run(){
				try{
					listener.onMoveStateChanged(mv);
				} catch(Exception e){}
			}});
		}
	}
	
	public class WifiPool {
		
		//pool Entry
		// mac -> [beginTime, endTime, scanCount at last sighting]
		private final Map<Long, long[]> apTimes = new HashMap<Long, long[]>();
		
		/**
		 * lastGpsTime starts at -30000 so the 3 s GPS check cannot skip early scans.
		 */
		private long lastProcessedTime, lastRecordedTime, lastCleanTime, lastGpsTime;
		private long scanCount = 0;
		
		private WifiPool(){
			lastProcessedTime = -1;
			lastRecordedTime = -1;
			lastCleanTime = -1;
			lastGpsTime = -30000;
		}

		public void init(){}
		
		public void cancelClean(){
			cleanTimer.cancel();
		}
		
		public boolean isScanDue(long timestamp){
			// With scanPeriod 20000, a result must be newer than lastProcessedTime + 18000 to be
			// handled.
			return timestamp > lastProcessedTime && timestamp > lastProcessedTime + scanPeriod * 0.9;
		}
		
		public void setLastProcessedTime(long t){ lastProcessedTime = t; }
		
		public void recordGpsFix(){ lastGpsTime = SystemClock.uptimeMillis(); }

		public void onScanResults(long timestamp, List<MacAddress> results) {
			if(!isScanDue(timestamp)) {
				LocationReporter.log2("wifi scan skip");
				return;
			}
			
			//刚刚有gps时，跳过wifi
			if(SystemClock.uptimeMillis() - lastGpsTime < 3000) {
				LocationReporter.log2("wifi scan skip, has gps");
				if(periodicScanEnabled) {
					scanTimer.schedule(1l * scanPeriod);
				}
				return;
			}
			
			// The timestamp is marked processed before posting, so a duplicate delivery is
			// rejected by isScanDue.
			setLastProcessedTime(timestamp);
			if(periodicScanEnabled) {
				scanTimer.schedule(1l * scanPeriod);
			}
			
			handler.post(new ScanResultTask(timestamp, results));
			
		}
		
		
		/**
		 * Removes APs missed for more than poolMaxAge scans; with scanCount 20 and last sighting
		 * at 11, age 9 > 8 removes it. Nothing runs until more than poolMaxAge scans have
		 * happened.
		 */
		private final DelayedTask cleanTimer = new DelayedTask(handler, new Runnable(){public void run(){
			try{
				if(scanCount <= poolMaxAge){ return; }
				lastCleanTime = SystemClock.uptimeMillis();
				int count = 0;
				long age;
				for(Iterator<Map.Entry<Long, long[]>> iter = apTimes.entrySet().iterator(); iter.hasNext();) {
					Map.Entry<Long, long[]> entry = iter.next();
					long[] item = entry.getValue();
					age = scanCount - item[2];
					if(age > poolMaxAge){
						iter.remove();
						count++;
					}
				}
				LocationReporter.log2("clean wifi pool. remove: " + count +", left: " + apTimes.size());
			} catch(Exception e){}
		}});
		
		private class ScanResultTask implements Runnable {
			
			private long timestamp;
			private List<MacAddress> results;
			
			private ScanResultTask(long timestamp, List<MacAddress> results) {
				this.timestamp = timestamp;
				this.results = results;
			}
			
			public void run(){
				try{
					// currentScan takes the count before the increment, and cleanTimer measures
					// ages against this value.
					long currentScan = scanCount++;
					long avrgSum = 0, ageSum = 0, recrodCount = 0;
					int avrg = 0, score = 0;
					String type = "";
					if(results != null) {
						for(MacAddress ma : results){
							long mac = ma.getMacValue();
							long[] item = apTimes.get(mac);
							
							if(item == null){
								item = new long[] {timestamp, timestamp, currentScan};
								apTimes.put(mac, item);
								recrodCount++;
							}else{
								item[1] = timestamp;
								item[2] = currentScan;
								// A known AP still counts as new if it was first seen after the
								// last reported scan.
								if(item[0] > lastRecordedTime){ recrodCount++; }
							}
							//静止状态取AVERAGE180000
							avrgSum += Math.min(180000, item[1] - item[0]);
						    ageSum++;
						}
					}
					if(ageSum != 0){
						avrg = (int)(avrgSum / ageSum);
						// Example: an average lifetime of 90000 ms falls between 30000 and 120000,
						// giving WALK (2).
						if(avrg > 120000) { score = 1; type = "DWELL"; }
						else if(avrg > 30000) { score = 2; type = "WALK"; }
						else { score = 3; type = "DRIVE"; }

						LocationReporter.log2(type + ", size " + recrodCount + "/" + ageSum
								+ ", Avrg life: " + avrg);
						
						onMoveStateChanged(score);
						
						// lastCleanTime only moves when a clean actually runs past its scan-count
						// check, so cleaning is retried until then.
						if(SystemClock.uptimeMillis() - lastCleanTime > 60000) {
							cleanTimer.schedule(100);
						}
						
						// Example: 6 new of 10 seen gives 60, at least 50, so the result is
						// recorded and reported.
						int change = (int)(100.0 * recrodCount / ageSum);
						if(change >= 50){
							lastRecordedTime = timestamp;
							notifyScanResults();
						}
					}
				} catch(Exception e) {}
			}
		}
	}
	
	/**
	 * Callbacks arrive on the handler's thread, and exceptions they throw are swallowed.
	 */
	public interface ScanListener {
        void onWifiStateChanged();
        void onScanResults(long timestamp, List<MacAddress> results);
        void onMoveStateChanged(int moveState);
        void onScanDue();
    }
}
