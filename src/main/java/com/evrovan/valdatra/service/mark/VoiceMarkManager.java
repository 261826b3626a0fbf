package com.evrovan.valdatra.service.mark;

import com.evrovan.valdatra.framework.mark.CallLogListener;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.mark.MarkTag;

/**
 * The mark service as the older mark screens (mark/main, mark/mini, mark/phonelist) use it: the
 * CallLogManager of the newer screens, plus taking a mark back, voice marks and removing a tag.
 * The framework's MarkService does this work: its uploads already send "cancel" and voice marks
 * (mark type 1 with the audio), and it keeps each voice mark's audio.
 */
public interface VoiceMarkManager extends CallLogManager {

	/**
	 * Takes the number's text mark back, on the server and in the store; the listener hears the
	 * outcome as for addRecord (-1 without network, -2 when the request failed).
	 */
	void cancelTag(String number, String tag, boolean missed, CallLogListener listener);

	/** Marks the number with recorded voice (mark type 1), uploading the audio. */
	void markVoice(String number, boolean missed, byte[] voice, CallLogListener listener);

	/** Takes the number's voice mark back and deletes its audio. */
	void cancelVoice(String number, boolean missed, CallLogListener listener);

	/** The audio of the number's voice mark, or null when it has none. */
	byte[] getVoiceData(String number);

	/** Removes a preset or custom tag from the tag list (kept until clear() saves it). */
	void removeTag(MarkTag tag);
}
