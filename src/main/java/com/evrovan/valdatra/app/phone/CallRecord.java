package com.evrovan.valdatra.app.phone;

import java.io.Serializable;

public class CallRecord implements Serializable {
	public String number;
	public int type;
	public long startTime;
	public long endTime;
	public String note;
	/**
	 * Defaults to direction 1 and status -1 unless set.
	 */
	public int direction = 1;
	public int status = -1;
}
