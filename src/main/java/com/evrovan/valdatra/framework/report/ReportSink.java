/*
 * Contract for delivering a typed report: directly, with local saving on failure, or on another
 * thread.
 */
package com.evrovan.valdatra.framework.report;

import java.io.IOException;

public interface ReportSink {
	public boolean send(int type, String content) throws IOException;

	public boolean sendOrSave(int type, String content);
	
	public void sendAsync(int type, String content);
	
	public void sendOrSaveAsync(int type, String content);
}
