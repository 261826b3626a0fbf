/*
 * Blocks incoming calls and records them. setName uses the whitelist, the blacklist and the lookup
 * label to decide whether to end a call, then stores the call, tidies the call log and notifies.
 * setCaption flags calls that stopped ringing within ringThresholdMs as short rings. The blocking
 * flag links these steps: it is set when a call is ended, lets clearCallLog delete rows, stops
 * setCaption from also counting the call as a short ring, and is reset in onStop. In this class
 * every stored call goes through recordCall.
 */
package com.evrovan.valdatra.app.blocked;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.notifications.NotificationHelper;
import com.evrovan.valdatra.app.phone.BlockCallStats;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.phone.PhoneStateListener;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.call.CallOperator;

public class CallBlocker extends PhoneStateListener 
{
    /**
     * May be null, in which case endCall skips ending the call at the telephony level.
     */
    private CallOperator telephony;

    /**
     * Upper bound in milliseconds for a short ring. A call that stops 3000 ms after it began
     * ringing counts; one that stops at 6000 ms does not.
     */
    private static int ringThresholdMs = 5000;

    private boolean blocking = false;

    public CallBlocker(CallOperator telephony) {
        this.telephony = telephony;
    }

    @Override
    protected void onStart() {
        setTimeoutMs(8000);
    }

    @Override
    public void setName(String number)
    {
    	if(!TextUtils.isEmpty(number))
    	{
    		PhoneNumberInfo parsedNumber = phoneNumberService.lookupByNumber(number);
    		String callerName = blockLookup.lookup(parsedNumber);
    		boolean isBlocked = configProvider.isBlockedWithType(parsedNumber, 1);
    		
    		boolean whitelisted = appConfig.isAllowed(parsedNumber, 1);
    		// The whitelist overrides everything else. Otherwise a call is ended if the number is
    		// blacklisted or the lookup gave it a label, so an unlisted number with no label keeps
    		// ringing.
    		if(whitelisted||(!isBlocked && TextUtils.isEmpty(callerName))){
    			return;
    		}else{
    			// Set before the other steps, so clearCallLog deletes rows and setCaption skips
    			// the short-ring check for this call.
    			blocking = true;
            	
            	hangUp();//挂断来电
                endCall();    
                
                // Blacklisted numbers are stored as type "backlist" with count 0; label-only
                // blocks are stored as "zp" with count 1.
                recordCall(number, callerName, 0L, isBlocked ? "backlist" : "zp", isBlocked ? 0 : 1);
                (new CallLogObserver(appContext, number)).registerObserver();
                sendBlockedBroadcast(appContext);
                PingbackService.getInst().increamentPingBackCount(
                        "blCallRej_C");
                
            	// Only label-based blocks raise a notification; blacklist blocks are recorded
            	// without one.
            	if(!isBlocked && !TextUtils.isEmpty(callerName)){
                	showBlockedNotification(appContext, number);
                }
            	return;
    		}
           
    	}
    	else
    	{
    		// A call with no number is ended only when this preference is set; it defaults to
    		// false.
    		if(SharedPrefs.getInstance().getBoolean("be_block_null_phone_new_key", false))
    		{
    			blocking = true;
            	
            	hangUp();//挂断来电
                endCall();      
                // Runs clearCallLog 200 ms later on the handler. blocking is already true at that
                // point, so the delete is not skipped.
                pingBackLogger.postDelayed(new Runnable()
                {
            		@Override
            		public void run()
            		{
            			clearCallLog();//清除通讯记录
            		}
                }, 200L);
                
                (new CallLogObserver(appContext, "")).registerObserver();
                // Stored under a fixed placeholder number, as a blacklist-type block with count 0.
                recordCall("空号", "", 0L, "backlist", 0);
    		}
    	}
    }
    
    @Override
    public void setCaption(String number) 
    {
    	
    	if(!TextUtils.isEmpty(number))
    	{	
    		// A short ring is considered only when there is no hook-off time, the call is not
    		// being blocked, the number is not a contact and the call is not outgoing.
    		if(!(callStateManager.hasTimeInCallHookoff() || blocking || telephonyFeature.hasContact(phoneNumberService.lookupByNumber(number).getNormalizedNumber()) || callStateManager.isOutgoingCall()))
    		{
    			// Milliseconds elapsed since the ring began. For example, a ring time of 10000 and
    			// a current time of 13000 give 3000, which is below the threshold.
    			long min = System.currentTimeMillis() - callStateManager.getTimeInCallRing();
    			if(min < ringThresholdMs){
    				handleShortRing(appContext, number, min);
    			}
    		}
    	}
        // The base listener always receives the caption, whether or not a short ring was handled.
        super.setCaption(number);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must run before blocking is reset, because clearCallLog does nothing once the flag is
        // false.
        clearCallLog();
        blocking = false;
        markIdle();
    }

    /**
     * Marks this listener busy, so the dispatch loop notifies no later listener of the blocked call.
     */
    private void hangUp() {
        markBusy();
    }

    /**
     * While a call is being blocked, removes the call-log rows written since it began to ring.
     */
    private void clearCallLog() {
        if (!blocking)
            return;
        try {
            // Deletes every call-log row dated at or after the ring time, which covers the ended
            // call and any row written after it.
            appContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.DATE + ">=?",
                    new String[] { String.valueOf(callStateManager.getTimeInCallRing()) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void endCall() 
    {
        if (telephony == null)
            return;
        
        try {
            // Failures are printed and swallowed, so the remaining block steps still run.
            telephony.hangUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendBlockedBroadcast(Context context)
    {
    	// The extra marks the broadcast as being about a call rather than an SMS.
    	Intent broadcastIntent = new Intent(BlockedPhoneActivity.BLOCK_RECEIVER_ACTION);
    	broadcastIntent.putExtra("SmsOrCall", "Call");
    	context.sendBroadcast(broadcastIntent);
    }
    
    private void showBlockedNotification(Context context, String number) {
        Notification.Builder builder;
        int smallIcon;
        String ticker;
        String title;
        long currentTimeMillis;
        String  dateString;
        String displaynumber;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        currentTimeMillis = System.currentTimeMillis();
        builder = new Notification.Builder(context);
        smallIcon = R.drawable.btn_callblock_checked;
        ticker = "为你拦截到一通诈骗电话";
        title = ticker;
        
        Intent intent = new Intent(context, BlockedPhoneActivity.class);
        // The time-based action makes this intent differ from earlier ones. As a result,
        // FLAG_UPDATE_CURRENT with request code 0 creates a separate PendingIntent instead of
        // rewriting one an older notification still holds.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra(BlockedPhoneActivity.SHOW_BLOCK_LIST_ACTION, BlockedPhoneActivity.CALL_LIST_KEY);
        
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        // The date suffix is added only when the formatter returns non-empty text.
        dateString = new TimeFormatter(currentTimeMillis).format(currentTimeMillis);
        if(!TextUtils.isEmpty(dateString))
        {
            title += "(" + dateString + ")";
        }
        
        displaynumber = number;
        
        String location = PhoneCallHelper2.getNumberCarrier(number);
        if(!TextUtils.isEmpty(location))
        {
        	// For example, number 123 with location X is shown as "123  (X)".
        	displaynumber += "  (" + location + ")";
        }
        
        builder.setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setWhen(currentTimeMillis)
                .setContentTitle(title)
                .setContentText(displaynumber)
                .setContentIntent(pendingIntent);

        // Posting under a fixed id replaces the previous blocked-call notification instead of
        // stacking a new one.
        nm.notify(R.drawable.btn_blesssms_p, NotificationHelper.build(builder));
    }
    
    /**
     * Waits for the next call-log change after a block, then deletes the newest row for the
     * number. The work is done by a separate observer that registerObserver creates.
     */
    class CallLogObserver extends ContentObserver
    {
        private ContentObserver observer;

        private Context context;

        private String number;

        private void unregisterObserver() 
        {
            context.getContentResolver().unregisterContentObserver(observer);
        }

        public CallLogObserver(Context context, String number) {
            super(new Handler());
            this.context = context;
            this.number = number;
        }

        public void registerObserver() {
        	observer = new ContentObserver(new Handler())
        	{
        		@Override
        	    public void onChange(boolean selfChange)
        		{
        			try
        			{
        				// Unregistering first makes the observer act once, so the change caused by
        				// its own delete does not trigger it again.
        				unregisterObserver();
        				deleteCallLogEntry(number);
        			}
        			catch(Exception ex)
        			{
        				ex.printStackTrace();
        			}
        		}
        	};
            context.getContentResolver().registerContentObserver(
                    CallLog.Calls.CONTENT_URI, true, observer);
        }
        
        // Removes the newest call log entry for the number (or the newest entry of all if no number).
        private void deleteCallLogEntry(String number) 
        {
            String query = TextUtils.isEmpty(number) ? null : String.format("%s=?", CallLog.Calls.NUMBER);
            String[] queryArgs = TextUtils.isEmpty(number) ? null : new String[] { number };
            // Sorting by date descending makes the first row the latest entry, and its date
            // identifies the row to delete.
            Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, query, queryArgs, CallLog.Calls.DATE + " DESC");
            
            long callDate = 0;
            try 
            {
                if (cursor != null && cursor.moveToFirst()) 
                {
                    int dateIdx = cursor.getColumnIndex(CallLog.Calls.DATE);
                    callDate = cursor.getLong(dateIdx);
                }
            } 
            finally 
            {
                if (cursor != null && !cursor.isClosed())
                {
                	cursor.close();
                }
            }
            
            // The delete matches that exact date, plus the number when one is given. queryArgs
            // still supplies the number for the NUMBER placeholder, and it is null when there is
            // no number.
            query = TextUtils.isEmpty(number) ?
                    String.format("%s='%s'", CallLog.Calls.DATE, callDate) :
                        String.format("%s=? AND %s='%s'", CallLog.Calls.NUMBER, CallLog.Calls.DATE, callDate);
            
            try 
            {
                context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, query, queryArgs);
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Logs the number and a count to PingbackService, stores the call as a "shortring" entry with
     * count 1, then shows the ring notification and sends the block broadcast.
     */
    private void handleShortRing(Context context, String number, long ringTime)
    {       
        PingbackService.getInst().addPingBackContent(
                "r1Rej_NO", number, false);
        PingbackService.getInst().increamentPingBackCount(
                "r1Rej_C");
        recordCall(number, "", ringTime, "shortring", 1);
        showRingNotification(context, number);
        sendBlockedBroadcast(context);
    }
    
    private void showRingNotification(Context context, String number) 
    {
        Notification.Builder builder;
        int smallIcon;
        String title;
        long currentTimeMillis;
        String  dateString;
        String displaynumber;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        currentTimeMillis = System.currentTimeMillis();

        builder = new Notification.Builder(context);
        smallIcon = R.drawable.btn_callblock_checked;
        // The title comes from a string resource; it is not a fixed literal as in
        // showBlockedNotification.
        title = context.getResources().getString(R.string.block_call_ring_title);
        
        Intent intent = new Intent(context, BlockedPhoneActivity.class);
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra(BlockedPhoneActivity.SHOW_BLOCK_LIST_ACTION, BlockedPhoneActivity.CALL_LIST_KEY);
        
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        dateString = new TimeFormatter(currentTimeMillis).format(currentTimeMillis);
        if(!TextUtils.isEmpty(dateString))
        {
            title += "(" + dateString + ")";
        }
        
        displaynumber = number;
        
        String location = PhoneCallHelper2.getNumberCarrier(number);
        if(!TextUtils.isEmpty(location))
        {
        	displaynumber += "  (" + location + ")";
        }

        builder.setTicker(context.getResources().getString(R.string.block_call_bar_title)).setSmallIcon(smallIcon).setWhen(currentTimeMillis)
                .setContentTitle(title)
                .setContentText(displaynumber)
                .setContentIntent(pendingIntent);

        // Uses a different id from the blocked-call notification, so one notification of each kind
        // can be shown at once.
        nm.notify(R.drawable.btn_callblock_checked, NotificationHelper.build(builder));
    }
 
    private void recordCall(String number, String name, long duration,
            String blockType, int count)
    {
        long now = System.currentTimeMillis();
        // The call is stored with the current time and a duration of 0. Only a true result from
        // insertCallIfNew updates the counters and refreshes notifications.
        if (BlockedCallServices.getPhoneState().insertCallIfNew(number, name, now, 0L,
        		blockType, count))
        {
            // "shortring" rows count as short calls; every other block type counts as a blacklist
            // block.
            if (blockType.equals("shortring"))
            {
            	BlockCallStats.getInstance().incrementShortCallCount();
            }
            else
            {
            	BlockCallStats.getInstance().incrementBlackCallCount();
            }

            BlockedCallServices.refreshNotifications();
        }
    }
}
