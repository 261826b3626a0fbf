/*
 * Deletes a list of conversation threads on a background thread, removing each thread's related
 * records through SmsDatabaseHelper and MsgDb and then zeroing the in-memory TelNode. One shared
 * instance holds a running flag that cancel() clears to stop the loop before its next node.
 * Progress goes out as an "act_inc_num" broadcast before each node, and an "act_fin_num" broadcast
 * at the end carries how many nodes were processed.
 */
package com.dramelix.ui;

import android.content.Context;
import android.content.Intent;

import com.dramelix.SmsHelper;
import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.util.Logger2;
import com.dramelix.util.MsgDb;

import java.util.ArrayList;

public class BatchDeleteManager {
    /**
     * Cleared by cancel() and tested before each node; volatile so the worker thread sees a change
     * made on another thread.
     */
    private volatile boolean running = true;
    
    private volatile boolean enabled = true;
    
    /**
     * Created when the class loads; getInstance returns this one object, so every caller shares
     * the same running flag.
     */
    private static BatchDeleteManager instance = new BatchDeleteManager();
    
    public static BatchDeleteManager getInstance() {
        return instance;
    }
    
    private BatchDeleteManager(){
        
    }
    
    
    /**
     * Stops the loop before its next node; a node already being deleted is finished first.
     */
    public synchronized void cancel(){
        this.running = false;
    }
    
    
    
    
    
    /**
     * Returns at once while the deletion runs on a new thread, so the caller must not change nodes
     * until the finish broadcast arrives.
     */
    public  void deleteThreads(final ArrayList<TelNode> nodes, final Context ctx) {
        Logger2.error("BatchDeleteManager", "dbDeleteThreads in");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger2.error("BatchDeleteManager", "dbDeleteThreads ++++");
                SmsHelper.clearNodes();
                SmsDatabaseHelper helper = SmsDatabaseHelper.getDefaultInstance();
                // Reset at the start of every run, so cancel() only stops a batch that is already
                // running.
                running = true;

                int i;
                for (i = 0; i < nodes.size() && running; i++) {
                    TelNode node = nodes.get(i);
                    Intent progressIntent = new Intent("act_inc_num");
                    // Carries the zero-based index of the node about to be deleted, sent before
                    // its deletion, so the first broadcast carries 0.
                    progressIntent.putExtra("inc_num", i);
                    ctx.sendBroadcast(progressIntent);
                    
                    int threadId = node.threadId;
                    
                    helper.cancelTodo(threadId);
                    helper.deleteMergeSplitByThread(threadId);
                    helper.deleteThreadAddonsByThread(threadId);
                    
                    MsgDb.deleteThreads(node);
                    
                    // Zeroes threadId among other fields, so it must stay after every call above
                    // that reads node.threadId.
                    clearNodeState(node); 
                }
                
                Intent finishIntent = new Intent("act_fin_num");
                // i is the number of nodes processed: nodes.size() after a full run, or fewer
                // after a cancel, e.g. cancelling during index 2 gives 3.
                finishIntent.putExtra("inc_num", i);
                ctx.sendBroadcast(finishIntent);
                Logger2.error("BatchDeleteManager", "dbDeleteThreads ----");
            }
        }).start();
        Logger2.error("BatchDeleteManager", "dbDeleteThreads out");
    }
    
    /**
     * Resets counts, date, flag, threadId and body on the TelNode object itself, so any other
     * holder of that object sees the empty values.
     */
    private void clearNodeState(TelNode node) {
        
        node.msgCount = 0;
        node.unreadCount = 0;
        node.inboxCount = 0;
        node.sentCount = 0;
        node.draftId = 0;
        node.setErrorCount(0);
        node.date = 0L;
        node.mmsCount = 0;
        node.setFlag(0);
        node.threadId = 0;
        node.body = null;
    }
}
