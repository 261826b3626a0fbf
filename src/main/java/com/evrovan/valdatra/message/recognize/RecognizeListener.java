package com.evrovan.valdatra.message.recognize;

import com.dramelix.bean.MsgNode;

/**
 * Callback for recognition results, either by thread id or with the source node.
 */
public interface RecognizeListener {
	void onRecognized(Object content, long threadId);

	void onRecognizedNode(String content, long timestamp, MsgNode node);
}
