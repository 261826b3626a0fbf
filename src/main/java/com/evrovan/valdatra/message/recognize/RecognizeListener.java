package com.evrovan.valdatra.message.recognize;

import com.dramelix.bean.MsgNode;

/**
 * Callback for a recognition: its result, or the error with the node that was not recognised.
 */
public interface RecognizeListener {
	void onResult(Object result, long startTime);

	void onError(String error, long startTime, MsgNode node);
}
