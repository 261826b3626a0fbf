/*
 * Plain record of an intercepted message's address, body, date, SIM and counters, with a one-line
 * debug string.
 */
package com.dramelix.bean;

public class InterceptRecord {
	public int count;
	public int type;
	public long date;
	public String address;
	public String body;
	public int simId;
	public int read;
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// read is left out. Fields run together with no separator, ending in a newline.
		sb.append("type=").append(type).append("date=").append(date)
				.append("cnt=").append(count).append("addr=").append(address)
				.append("body=").append(body).append("simId=").append(simId)
				.append('\n');
		return sb.toString();
	}
}
