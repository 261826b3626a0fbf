/*
 * One mark row plus the fields MarkService uses to sync it: the audio path, the sync time and the
 * pending sync operation.
 */
package com.evrovan.valdatra.framework.mark;

public class MarkRecord extends CallLogGroup {

	protected long syncTime=0;
	protected String syncOperation="";
	public boolean isPoped = false;
	protected String audioPath;

	public MarkRecord(int marktype, String number, String mark, String labels,
			int blockScore, boolean missed, int markSource, String markTime,
			String markTimes, String markDuration, int pos, String audioPath,long syncTime,String syncOperation,int poped) {
		super(marktype, number, mark, labels, blockScore, missed, markSource,
				markTime, markTimes, markDuration, pos);
		this.audioPath = audioPath;
		this.syncTime=syncTime;
		this.syncOperation=syncOperation;
		// Any non-zero poped value sets isPoped, so 0 gives false and 1 or 2 give true.
		isPoped = poped != 0;
	}

}
