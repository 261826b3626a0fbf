/*
 * Holds one call-log load outcome: a list with one record per display number, a map from each
 * display number to all of its records, and the finished, canceled and error state. clone produces
 * the snapshots that CallLogLoadTask publishes while it is still reading.
 */
package com.evrovan.valdatra.app.callrecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通话记录查询结果定义类。
 */
final class CallLogResult implements Serializable {

  public ArrayList<CallRecord2> callLogs;

  public HashMap<String, ArrayList<CallRecord2>> taskMap;

  public boolean finished = false;

  public boolean canceled = false;

  public Throwable error = null;

  public CallLogResult() {
  }

  public CallLogResult(
      ArrayList<CallRecord2> list,
      HashMap<String, ArrayList<CallRecord2>> taskMap,
      boolean finished,
      boolean canceled,
      Throwable error) {
    this.callLogs = list;
    this.taskMap = taskMap;
    this.finished = finished;
    this.canceled = canceled;
    this.error = error;
    
  }

  /**
   * Copies each per-key list into a new list, so later appends to the source do not show in the
   * copy. A null or empty map yields null, not an empty map.
   */
  private HashMap<String, ArrayList<CallRecord2>> copyTaskMap(
      HashMap<String, ArrayList<CallRecord2>> src) {
    HashMap<String, ArrayList<CallRecord2>> dist = null;
    if (src != null && !src.isEmpty()) {
      dist = new HashMap<String, ArrayList<CallRecord2>>(src.keySet().size());
      for (String key : src.keySet()) {
        dist.put(key, new ArrayList<CallRecord2>(src.get(key)));
      }
    }
    return dist;
  }

  @Override
  public String toString() {
    return "[LoadCallResult,list.size():"
        + ((this.callLogs == null) ? 0 : this.callLogs.size())
        + ",taskMap.size:"
        + ((this.taskMap != null) ? this.taskMap.size() : 0) + ",finished:"
        + finished + ",isCanceled:" + this.canceled + "]";
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    // Builds a fresh object rather than calling super.clone, copying the containers while sharing
    // the CallRecord2 elements and the error.
    CallLogResult result = new CallLogResult();
    result.callLogs =
        (this.callLogs == null) ? null : new ArrayList<CallRecord2>(
            this.callLogs);
    
    result.taskMap = (this.taskMap != null) ? copyTaskMap(taskMap) : null;
    result.finished = this.finished;
    result.canceled = this.canceled;
    result.error = this.error;

    return result;
  }
}
